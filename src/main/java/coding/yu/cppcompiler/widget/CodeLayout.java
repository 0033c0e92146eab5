/*
 * Combines a CodeEditText and its line indicator, inflated from a layout, behind one editing API.
 * The API inserts text at the cursor with an offset, replaces all content, runs undo and redo,
 * simulates key presses and reports the cursor's screen position. A TextWatcher on the editor does
 * two jobs. During each change it copies leading indentation onto a freshly typed newline. After
 * each change it sends the full text to the content listener, but only when the view is attached
 * and the text differs from the last text it sent. A touch-before listener is called on every
 * touch down before children receive the event.
 */
package coding.yu.cppcompiler.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import coding.yu.cppcompiler.R;

public class CodeLayout extends FrameLayout {
    private Context context;
    private CodeEditText editor;
    private BaseIndicator indicator;
    private OnCodeContentChangedListener contentListener;
    private TouchBeforeListener touchBeforeListener;
    /**
     * Set just before autoIndent inserts indentation, so the change caused by that insertion is
     * not handled as a newline. That next change clears it again.
     */
    boolean skipAutoIndent;

    public CodeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void autoIndent(CharSequence s, int start, int before, int count) {
        if (skipAutoIndent) {
            skipAutoIndent = false;
            return;
        }
        // This is the text inserted by the current change. Only a lone newline qualifies, so
        // pasting several lines at once adds no indentation.
        String newLine = s.subSequence(start, count + start).toString();
        if ("\n".equals(newLine)) {
            // Indentation is copied from the line that getCursorLineIndex reports at this point of
            // the change.
            int index = editor.getCursorLineIndex();
            String line = editor.getLine(index);
            // Checks run from widest to narrowest. A line with 10 leading spaces gets 8, one with
            // 5 gets 4, and one with fewer than 4 gets none.
            if (line.startsWith("            ")) {
                skipAutoIndent = true;
                // Inserting text re-enters this watcher synchronously. The flag set just above
                // makes that nested call return at once.
                insertText("            ");
                return;
            }
            if (line.startsWith("        ")) {
                skipAutoIndent = true;
                insertText("        ");
                return;
            }
            if (line.startsWith("    ")) {
                skipAutoIndent = true;
                insertText("    ");
                return;
            }
        }
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_code, this);
        editor = findViewById(R.id.edit_text_code);
        editor.setHorizontallyScrolling(true);
        indicator = findViewById(R.id.widget_indicator);
        editor.setTextSize(16);
        // setCodeTextSize repeats this same pair, so the indicator is handed over again after
        // every size change.
        editor.setIndicator(indicator);
        editor.addTextChangedListener(new TextWatcher() {
            // Holds the last text sent to the content listener, so identical content is not
            // reported twice.
            private String lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                autoIndent(s, start, before, count);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (contentListener != null) {
                    // Changes made while detached are neither reported nor stored in lastText. The
                    // first change after attach is therefore compared against the last text
                    // actually reported.
                    if (ViewCompat.isAttachedToWindow(CodeLayout.this)) {
                        if (!TextUtils.equals(s, lastText)) {
                            lastText = s.toString();
                            contentListener.onContentChanged(s.toString());
                        }

                    }
                }
            }
        });
    }

    public void pressKey(int keyCode) {
        // Sends a down event and then an up event, so the editor sees one complete key press.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Runs before any child sees the press.
            touchBeforeListener.onBeforeTouch();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void insertText(String text) {
        insertTextWithOffset(text, 0);
    }

    /**
     * Inserts at the selection start and moves the cursor to start plus text length plus offset.
     * For example, inserting "()" with offset -1 at position 10 puts the cursor at 11, between the
     * brackets. Only the selection start is used, and selected text is not replaced.
     */
    public void insertTextWithOffset(String text, int offset) {
        int start = editor.getSelectionStart();
        editor.getText().insert(start, text);
        int newPosition = start + text.length() + offset;
        editor.setSelection(newPosition);
        editor.onEndBatchEdit();
    }

    public String getCode() {
        return editor.getText().toString();
    }

    /**
     * x is the cursor's horizontal position minus the horizontal scroll. y is the line top
     * (baseline plus the negative ascent) minus the vertical scroll, plus one line height, so it
     * points just below the cursor's line. Both are then shifted by the top-left corner of this
     * view's global visible rect. Returns null while the editor has no layout.
     */
    public Point getCursorPosition() {
        int position = editor.getSelectionStart();
        Layout layout = editor.getLayout();
        if (layout == null) return null;
        final int line = layout.getLineForOffset(position);
        final int baseline = layout.getLineBaseline(line);
        final int ascent = layout.getLineAscent(line);
        final float x = layout.getPrimaryHorizontal(position) - editor.getScrollX();
        final float y = baseline + ascent - editor.getScrollY() + editor.getLineHeight();
        final Point point = new Point((int) x, (int) y);
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        point.offset(rect.left, rect.top);

        return point;
    }

    public int getSelectionStart() {
        return editor.getSelectionStart();
    }

    public void redo() {
        // Redo goes through the editor's text context menu handler, using the platform redo id on
        // API level M and above.
        int id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                android.R.id.redo : 0;
        editor.onTextContextMenuItem(id);
    }

    public void undo() {
        int id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                android.R.id.undo : 0;
        editor.onTextContextMenuItem(id);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change, including the first layout, gives the editor focus.
        editor.requestFocus();
    }

    /**
     * Replaces all text on the existing Editable and places the cursor at the end. The text
     * watcher runs for this edit, so the content listener may be notified. The from-set-content
     * flag is set only after the watcher callbacks for the replace have already run.
     */
    public void setCodeContent(CharSequence content) {
        editor.getText().replace(0, editor.getText().length(), content);
        editor.setSelection(editor.getText().length());
        editor.setFromSetContent(true);
        editor.onEndBatchEdit();
    }

    public void setCodeTextSize(int size) {
        editor.setTextSize(size);
        editor.setIndicator(indicator);
    }

    public void setOnCodeContentChangedListener(OnCodeContentChangedListener listener) {
        this.contentListener = listener;
    }

    public void setTouchEventBeforeHandle(TouchBeforeListener listener) {
        this.touchBeforeListener = listener;
    }

    public interface OnCodeContentChangedListener {
        void onContentChanged(String code);
    }

    public interface TouchBeforeListener {
        void onBeforeTouch();
    }
}
