/*
 * Offers keyword completions for C and C++ source in a popup placed next to the cursor.
 * requestPrompt waits 300 ms and then sends the text and cursor to a background HandlerThread.
 * There matchPrompts takes the token before the cursor, collects up to five keyword entries whose
 * key starts with it, and records that token in currentToken. The result goes back to the main
 * thread, which shows, updates or hides the popup. Clicking a row gives the listener the typed
 * token, the snippet and its cursor offset. The keyword map stays empty until reloadKeywords has
 * run and the worker has processed its refill message.
 */
package app.editor;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import coding.yu.cppcompiler.R;
import coding.yu.cppcompiler.widget.PromptItemLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 代码自动补全
 */

public class PromptPopup implements View.OnClickListener {
    private static PromptPopup instance;

    /**
     * The first caller's context is used only for its application context, and later calls ignore
     * their argument until release clears the instance.
     */
    public static PromptPopup getInstance(Context context) {
        if (instance == null) {
            instance = new PromptPopup(context);
        }
        return instance;
    }

    /**
     * index is both the map key that the typed token is prefix-matched against and the row title;
     * code is the snippet that is inserted.
     */
    class PromptInfo {

        public String index;
        public String code;
        /**
         * 插入代码之后从尾部向前退多少个字符.应该放到代码括号中
         */
        public int moveCount;

        /**
         * Higher levels sort first in the popup; entries built with the three-argument constructor
         * get level 0.
         */
        public int level;

        public PromptInfo(String index, String code, int moveCount) {
            this(index, code, moveCount, 0);
        }

        public PromptInfo(String index, String code, int moveCount, int level) {
            this.index = index;
            this.code = code;
            this.moveCount = moveCount;
            this.level = level;
        }

        @Override
        public String toString() {
            return "PromptInfo{" +
                    "index='" + index + '\'' +
                    ", code='" + code + '\'' +
                    ", moveCount=" + moveCount +
                    ", level=" + level +
                    '}';
        }
    }

    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout container;
    private TextView measureView;
    private HashMap<String, PromptInfo> prompts = new HashMap<>();

    /**
     * Written by the worker thread in matchPrompts and read on the main thread to measure,
     * highlight and report the token being replaced.
     */
    private String currentToken = "";
    private Handler workerHandler;
    private Handler uiHandler;
    private HandlerThread thread = new HandlerThread("PromptThread");

    /**
     * The worker thread starts here and lives until release quits it; results always return
     * through a handler on the main Looper, where the popup views are touched.
     */
    private PromptPopup(Context context) {
        this.context = context.getApplicationContext();
        thread.start();
        workerHandler = new WorkerHandler(thread.getLooper());
        uiHandler = new ResultHandler(Looper.getMainLooper());

        // This view is never shown. Its monospace 16-size paint is used only to measure the typed
        // token's width when the popup is positioned.
        measureView = new TextView(this.context);
        measureView.setTypeface(Typeface.MONOSPACE);
        measureView.setTextSize(16);
    }

    /**
     * Example: text "int x; co" with start 9 splits on the delimiters, which are kept as tokens,
     * into "int", " ", "x", ";", " ", "co". Here "co" is the last token. If the text before the
     * cursor ends in a space or bracket, that delimiter becomes the token, no key starts with it,
     * and an empty list comes back.
     */
    private List<PromptInfo> matchPrompts(CharSequence text, int start) {
        String find = text.toString().substring(0, start);
        List<String> tmpTokens = new ArrayList<>();
        StringTokenizer tokenizer = new StringTokenizer(find, " <>();\t\n\r\f", true);
        while (tokenizer.hasMoreElements()) {
            String token = tokenizer.nextToken();
            tmpTokens.add(token);
        }

        List<PromptInfo> result = new ArrayList<>();
        currentToken = tmpTokens.get(tmpTokens.size() - 1);
        List<String> keys = new ArrayList<>(prompts.keySet());
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (key.startsWith(currentToken)) {
                result.add(prompts.get(key));
            }
        }

        // The sort is descending by level and stable, so level-1 entries such as cout and cin come
        // before plain keywords; within a level the HashMap order stays.
        Collections.sort(result, new Comparator<PromptInfo>() {
            @Override
            public int compare(PromptInfo o1, PromptInfo o2) {
                return o2.level - o1.level;
            }
        });

        // The cap of five matches the five rows built in initPopup, which updateItems fills by
        // index.
        return result.size() == 0 ? result : result.subList(0, result.size() > 5 ? 5 : result.size());
    }

    /**
     * The container holds exactly five rows, hidden or shown by updateItems; each row sends its
     * click to onClick, which reads the PromptInfo from the row's tag.
     */
    private void initPopup() {
        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        container = new LinearLayout(context);
        container.setBackgroundColor(context.getResources().getColor(R.color.greenSea));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setMinimumWidth(350);
        popupWindow.setContentView(container);
        PromptItemLayout layout1 = new PromptItemLayout(context);
        PromptItemLayout layout2 = new PromptItemLayout(context);
        PromptItemLayout layout3 = new PromptItemLayout(context);
        PromptItemLayout layout4 = new PromptItemLayout(context);
        PromptItemLayout layout5 = new PromptItemLayout(context);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        layout5.setOnClickListener(this);
        container.addView(layout1);
        container.addView(layout2);
        container.addView(layout3);
        container.addView(layout4);
        container.addView(layout5);
    }

    /**
     * Runs on the worker thread when message 200 arrives. Entries with the same key replace
     * earlier ones.
     */
    private void fillKeywords() {
        prompts.put("int", new PromptInfo("int", "int", 0));
        prompts.put("short", new PromptInfo("short", "short", 0));
        prompts.put("long", new PromptInfo("long", "long", 0));
        prompts.put("bool", new PromptInfo("bool", "bool", 0));
        prompts.put("float", new PromptInfo("float", "float", 0));
        prompts.put("double", new PromptInfo("double", "double", 0));
        prompts.put("enum", new PromptInfo("enum", "enum", 0));
        prompts.put("void", new PromptInfo("void", "void", 0));
        prompts.put("struct", new PromptInfo("struct", "struct", 0));
        prompts.put("union", new PromptInfo("union", "union", 0));
        prompts.put("return", new PromptInfo("return", "return", 0));
        prompts.put("continue", new PromptInfo("continue", "continue;", 0));
        prompts.put("break", new PromptInfo("break", "break;", 0));
        prompts.put("goto", new PromptInfo("goto", "goto", 0));
        // moveCount -1 on "if()" is meant to leave the cursor between the parentheses.
        prompts.put("if", new PromptInfo("if", "if()", -1));
        prompts.put("else", new PromptInfo("else", "else", 0));
        prompts.put("switch", new PromptInfo("switch", "switch", 0));
        prompts.put("case", new PromptInfo("case", "case", 0));
        prompts.put("default", new PromptInfo("default", "default", 0));
        prompts.put("for", new PromptInfo("for", "for()", -1));
        prompts.put("do", new PromptInfo("do", "do", 0));
        prompts.put("while", new PromptInfo("while", "while()", -1));
        prompts.put("static", new PromptInfo("static", "static", 0));
        prompts.put("extern", new PromptInfo("extern", "extern", 0));
        prompts.put("const", new PromptInfo("const", "const", 0));
        prompts.put("auto", new PromptInfo("auto", "auto", 0));
        prompts.put("volatile", new PromptInfo("volatile", "volatile", 0));
        prompts.put("register", new PromptInfo("register", "register", 0));
        prompts.put("class", new PromptInfo("class", "class", 0));
        prompts.put("public", new PromptInfo("public", "public", 0));
        prompts.put("protected", new PromptInfo("protected", "protected", 0));
        prompts.put("private", new PromptInfo("private", "private", 0));
        prompts.put("namespace", new PromptInfo("namespace", "namespace", 0));
        prompts.put("this", new PromptInfo("this", "this", 0));
        prompts.put("throw", new PromptInfo("throw", "throw", 0));

        prompts.put("true", new PromptInfo("true", "true", 0));
        prompts.put("false", new PromptInfo("false", "false", 0));

        // In the 19-character snippet, counting 10 back from the end reaches index 9, between the
        // two quotes.
        prompts.put("cout", new PromptInfo("cout", "cout << \"\" << endl;", -10, 1));
        prompts.put("cin", new PromptInfo("cin", "cin >> ;", -1, 1));
        prompts.put("cin.get", new PromptInfo("cin.get", "cin.get();", -2, 1));

        prompts.put("NULL", new PromptInfo("NULL", "NULL", 0, 1));
        prompts.put("EOF", new PromptInfo("EOF", "EOF", 0, 1));
    }

    /**
     * updateItems runs before the null-parent check, so a missing anchor fails only after the rows
     * are filled.
     */
    private void showPopup(View parent, int x, int y, List<PromptInfo> info) {
        if (popupWindow == null) {
            initPopup();
        }

        updateItems(info);

        if (parent == null) {
            throw new RuntimeException("parent is null, Did you forget invoke attachParentView?");
        }

        Rect bounds = new Rect();
        TextPaint paint = measureView.getPaint();
        paint.getTextBounds(currentToken, 0, currentToken.length(), bounds);
        // The x position is moved left by the typed token's measured width plus 3, so the popup
        // lines up with the start of the word. A token 20 px wide at x = 100 gives a left edge of
        // 77.
        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP,
                x - bounds.width() - 3, y);
    }

    /**
     * Rows past info.size() stay GONE, so a shorter result hides the rows from the last one.
     */
    private void updateItems(List<PromptInfo> info) {
        //先隐藏全部条目
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            container.getChildAt(i).setVisibility(View.GONE);
        }

        // The index lookup relies on matchPrompts capping the list at the row count; each row's
        // tag holds its PromptInfo for onClick.
        for (int i = 0; i < info.size(); i++) {
            PromptInfo prompt = info.get(i);
            PromptItemLayout view = (PromptItemLayout) container.getChildAt(i);
            view.setTag(prompt);
            view.setVisibility(View.VISIBLE);
            view.setTitle(currentToken, prompt.index);
            view.setCodeText(prompt.code);
        }
    }

    /**
     * Must be set before the first non-empty result reaches the main thread, or showPopup throws.
     */
    private View anchorView;

    public void setAnchor(View editor) {
        this.anchorView = editor;
    }

    /**
     * Clears the static instance so the next getInstance builds a fresh popup, and quits its
     * HandlerThread.
     */
    public void release() {
        thread.quit();
        anchorView = null;
        context = null;
        listener = null;
        instance = null;
    }

    public void hidePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * x and y are passed through unchanged as the popup position, and the cursor is the end index
     * of the text used for matching.
     */
    public void requestPrompt(int x, int y, String code, int cursor) {
        if (TextUtils.isEmpty(code)) {
            return;
        }

        if (cursor == 0) {
            return;
        }

        // Clearing the worker queue drops any earlier request not yet handled, so only the last
        // call within 300 ms is matched.
        workerHandler.removeCallbacksAndMessages(null);
        Bundle extras = new Bundle();
        extras.putInt("KEY_CURSOR", cursor);
        // The message carries x, y and the text in arg1, arg2 and obj; the cursor travels in the
        // Bundle.
        Message message = workerHandler.obtainMessage(100, x, y, code);
        message.setData(extras);
        workerHandler.sendMessageDelayed(message, 300);
    }

    /**
     * Refills the keyword map asynchronously on the worker thread. It also rebuilds the popup,
     * dismissing a shown window first.
     */
    public void reloadKeywords() {
        // The map is refilled later on the worker, but the popup is rebuilt at once. The old
        // window is dismissed first because initPopup replaces the popupWindow reference.
        workerHandler.obtainMessage(200).sendToTarget();
        hidePopup();
        initPopup();
    }

    @Override
    public void onClick(View v) {
        // Because of the truncating flag, the listener gets currentToken so it can replace the
        // typed prefix with the full snippet.
        PromptInfo info = (PromptInfo) v.getTag();
        if (listener != null) {
            listener.onPromptClick(currentToken, info.code, info.moveCount);
        }
    }

    public interface PromptListener {
        void onPromptClick(String currentToken, String code, int moveDist);
    }

    private PromptListener listener;

    public void setPromptListener(PromptListener listener) {
        this.listener = listener;
    }

    class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // what 100 is a match request from requestPrompt, and what 200 is the keyword refill
            // from reloadKeywords.
            if (100 == msg.what) {
                Bundle bundle = msg.getData();
                int cursor = bundle.getInt("KEY_CURSOR", 0);
                String codeText = (String) msg.obj;
                int x = msg.arg1;
                int y = msg.arg2;
                List<PromptInfo> infos = matchPrompts(codeText, cursor);
                // matchPrompts always returns a list, possibly empty, and an empty list is still
                // sent so the main thread can hide the popup.
                if (infos != null) {
                    uiHandler.obtainMessage(100, x, y, infos)
                            .sendToTarget();
                }
            }

            if (200 == msg.what) {
                fillKeywords();
            }
        }
    }

    class ResultHandler extends Handler {
        ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (100 == msg.what) {
                int x = msg.arg1;
                int y = msg.arg2;
                List<PromptInfo> infos = (List<PromptInfo>) msg.obj;

                // A non-empty result opens the popup if it is not showing, or refreshes its rows
                // if it is. An empty result hides it.
                if (infos.size() != 0 && (popupWindow == null || !popupWindow.isShowing())) {
                    showPopup(anchorView, x, y, infos);
                } else if (popupWindow != null && popupWindow.isShowing() && infos.size() != 0) {
                    updateItems(infos);
                } else {
                    hidePopup();
                }
            }
        }
    }
}
