/*
 * Provides a code editor text field that colours syntax and tracks lines for a paired
 * BaseIndicator. After each batch edit, highlightSyntax tokenizes the whole text, removes every
 * ForegroundColorSpan and adds one span per highlighted token. refreshIndicator splits the text
 * into the lines list and updates lineCount. It then maps the selection start onto a line index,
 * which onDraw paints as a background band and which is pushed to the indicator. The input
 * connection is wrapped so that empty composing updates from one specific input method package are
 * ignored.
 */
package coding.yu.cppcompiler.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import syntax.SyntaxHighlighter;
import syntax.Token;
import syntax.TokenType;

import coding.yu.cppcompiler.R;

import java.util.ArrayList;
import java.util.List;

public class CodeEditText extends AppCompatEditText {
    /**
     * Text from the last highlighting pass. highlightSyntax compares against it to skip
     * re-tokenizing when the content has not changed.
     */
    private String lastText = "";
    private SyntaxHighlighter highlighter = new SyntaxHighlighter();
    private List<Token> tokens = new ArrayList<>();
    private static Typeface codeTypeface = Typeface.MONOSPACE;

    static {
        try {
            // If loading the font file throws, the MONOSPACE default assigned above stays in use.
            codeTypeface = Typeface.createFromFile("/system/fonts/DroidSansMono.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by callers through setFromSetContent. The next onEndBatchEdit then refreshes the
     * indicator once and clears the flag.
     */
    private boolean fromSetContent;

    private BaseIndicator indicator;
    private List<String> lines = new ArrayList<String>();
    private int lineCount;      // lines.size()有时不等于实际的行数
    private int cursorLine;

    private int keyword2Color, keywordColor,
            typeColor, stringColor, commentColor, defaultColor;
    // 绘制当前行背景的画笔
    private Paint indicatorPaint;
    /**
     * Gap between the font's top and ascent, computed in setIndicator. It stays 0 until an
     * indicator is attached, and drawCursorLine adds it to both edges of the band.
     */
    private int baselineOffset;

    // 当前使用的输入法包名
    private String inputMethodPackage;

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorPaint = new Paint();

        initColors();
    }

    public static String getDefaultInputMethod(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (!TextUtils.isEmpty(id)) {
            // The stored default is a flattened component name of the form package/class, so only
            // the part before the first slash is kept. A null or empty setting returns null.
            return id.split("/")[0];
        }
        return null;
    }

    private void initColors() {
        setTypeface(codeTypeface);

        Resources res = getResources();
        keyword2Color = res.getColor(R.color.code_keyword2_color);
        keywordColor = res.getColor(R.color.code_keyword_color);
        typeColor = res.getColor(R.color.code_type_color);
        stringColor = res.getColor(R.color.code_string_color);
        commentColor = res.getColor(R.color.code_comment_color);
        defaultColor = res.getColor(R.color.code_default_color);

        indicatorPaint.setColor(res.getColor(R.color.code_line_indicator_color));

        // Read once when the view is constructed. CodeInputConnection compares against this cached
        // package name.
        inputMethodPackage = getDefaultInputMethod(getContext());
    }

    private int colorForType(TokenType type) {
        if (type == TokenType.KEYWORD2) {
            return keyword2Color;
        }
        if (type == TokenType.KEYWORD) {
            return keywordColor;
        }
        if (type == TokenType.TYPE) {
            return typeColor;
        }
        if (type == TokenType.STRING) {
            return stringColor;
        }
        if (type == TokenType.COMMENT) {
            return commentColor;
        }
        return defaultColor;
    }

    /**
     * Lists the five token types that receive a colour span. Tokens of any other type get no span
     * and render in the widget's normal text colour.
     */
    private boolean isHighlightedType(TokenType type) {
        return type == TokenType.KEYWORD2
                || type == TokenType.KEYWORD
                || type == TokenType.TYPE
                || type == TokenType.STRING
                || type == TokenType.COMMENT;
    }

    public void highlightSyntax() {
        // 如果输入结束的后的文本和上次调用相同，则不进行刷新
        if (TextUtils.equals(lastText, getText())) {
            return;
        }
        lastText = getText().toString();

        tokens.clear();
        try {
            // Any failure while tokenizing is swallowed. Spans are then rebuilt from whatever
            // tokens were collected before the failure, possibly none.
            highlighter.tokenize(getText().toString(), tokens);
        } catch (Throwable ignored) {
        }

        // 获取文本中所有的 class ForegroundColorSpan 的Span对象
        Editable span = getText();
        // Every existing colour span is removed first, so colours left on edited or deleted text
        // do not survive into the new pass.
        ForegroundColorSpan[] spans = span.getSpans(0, getText().length(), ForegroundColorSpan.class);
        for (int i = 0; i < spans.length; i++) {
            getText().removeSpan(spans[i]);
        }

        // 对所有的token根据不同类型进行着色
        for (int i = 0; i < tokens.size(); i++) {
            Token token = tokens.get(i);

            if (isHighlightedType(token.type)) {
                int color = colorForType(token.type);
                // Exclusive on both ends, so characters typed right at a token's edge do not take
                // on its colour before the next pass.
                getText().setSpan(new ForegroundColorSpan(color), token.start, token.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void drawCursorLine(Canvas canvas, int cursorIndex) {
        canvas.drawRect(
                0, cursorIndex * getLineHeight() + getPaddingTop() + baselineOffset,
                Integer.MAX_VALUE, (cursorIndex + 1) * getLineHeight() + getPaddingTop() + baselineOffset,
                indicatorPaint);
    }

    // 统计当前的文本数组lines的数量，判断是否需要刷新indicator
    private void updateLineCount() {
        // Each entry keeps its trailing '\n'. For "a\nb\n" the loop yields "a\n" and "b\n". Then
        // start equals end, so no extra entry is added, and the closing '\n' raises lineCount to 3
        // while lines.size() stays 2. Empty text gives 0.
        lines.clear();
        String text = getText().toString();
        int start = 0;
        int end = 0;
        for (int i = 0; i < text.length(); i++) {
            end++;
            // 以'\n'字符作为结尾切分一行
            if (text.charAt(i) == '\n') {
                lines.add(text.subSequence(start, end).toString());
                start = end;
            }
        }
        // '\n'分割只能最后最末行文本呢，此处将最末行文本单独存入
        if (!(start == end)) {
            lines.add(text.subSequence(start, end).toString());
        }

        int lineCount = lines.size();
        if (this.lines.size() > 0 && this.lines.get(this.lines.size() - 1).endsWith("\n")) {
            ++lineCount;
        }
        // The indicator is notified only when the count actually changes.
        if (lineCount != this.lineCount) {
            this.lineCount = lineCount;
            if (indicator != null) {
                indicator.setLineCount(lineCount);
            }
        }
    }

    // 根据光标所在位置，更新高亮显示的行
    public void updateCursorLine() {
        int start = Selection.getSelectionStart(getText());
        int length = 0;
        for (int i = 0; i < lines.size(); i++) {
            length += lines.get(i).length();
            if (start < length) {
                // cursorLine, and so the band drawn in onDraw, changes in this branch only while
                // an indicator is attached.
                if (indicator != null && cursorLine != i) {
                    cursorLine = i;
                    indicator.setCursorLine(i);
                    invalidate();
                }
                return;
            }
        }

        // 如果当前start正好是length长度，那么需要进行特殊判断
        if (length == start) {
            if (TextUtils.isEmpty(getText())) {
                if (indicator != null) {
                    cursorLine = 0;
                    indicator.setCursorLine(0);
                }
                return;
            }
            // 判断最后一个字符是否为\n
            if (getText().charAt(start - 1) == '\n') {
                // 如果最末尾的字符是\n，则光标肯定位于下一行上，故此时的操作为在最后加一行
                start = lines.size();
            } else {
                // Without a trailing '\n', a cursor at the very end sits on the last stored line,
                // for example index 1 for "a\nb".
                start = lines.size() - 1;
            }
            if (indicator != null) {
                if (start != cursorLine) {
                    cursorLine = start;
                    indicator.setCursorLine(start);
                }
            }
            // Always redraws in the end-of-text case, even when the line index did not change.
            invalidate();
        }
    }

    public void setIndicator(BaseIndicator indicator) {
        this.indicator = indicator;
        if (this.indicator != null) {
            final Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
            // Both values come from the paint's integer font metrics. The same offset is handed to
            // the indicator so its rows line up with the band drawn here.
            baselineOffset = Math.abs(fm.top - fm.ascent);
            this.indicator.setMetrics(getPaint().getTextSize(), getLineHeight(), baselineOffset);
            this.indicator.setIndicatorColor(indicatorPaint.getColor());
            // Pushes the current line count and cursor line right away, so a newly attached
            // indicator matches the existing text.
            refreshIndicator();
        }
    }

    public int getCursorLineIndex() {
        return cursorLine;
    }

    public String getLine(int lineIndex) {
        String line = "";
        // An index outside the lines list returns an empty string instead of throwing.
        if (lineIndex >= 0 && lineIndex < lines.size()) {
            line = lines.get(lineIndex);
        }
        return line;
    }

    // 文本输入结束或光标移动时调用
    public void refreshIndicator() {
        updateLineCount();
        updateCursorLine();
    }

    class CodeInputConnection extends InputConnectionWrapper {

        public CodeInputConnection(InputConnection target) {
            // The wrapper is created as mutable, wrapping the connection produced by the
            // superclass.
            super(target, true);
        }

        private boolean isSogouInput() {
            return "com.sohu.inputmethod.sogou".equals(inputMethodPackage);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            // 搜狗输入法发送的空 setComposingText("", 0) 直接忽略
            if (TextUtils.isEmpty(text) && newCursorPosition == 0) {
                if (isSogouInput()) {
                    return true;
                }
            }
            return super.setComposingText(text, newCursorPosition);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // 主动创建 InputConnection
        return new CodeInputConnection(super.onCreateInputConnection(outAttrs));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The band is painted before super.onDraw, so the text renders on top of it.
        drawCursorLine(canvas, cursorLine);

        try {
            // Exceptions from the superclass drawing are swallowed, so that frame shows the band
            // without text.
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    @Override
    public void onEndBatchEdit() {
        super.onEndBatchEdit();
        // Highlighting runs after every batch edit. The indicator is refreshed here only when the
        // flag was set. Ordinary cursor movement refreshes it through onSelectionChanged.
        highlightSyntax();
        if (fromSetContent) {
            fromSetContent = false;
            refreshIndicator();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (indicator != null) {
            // Forwards the scroll offsets so the indicator can scroll its rows together with the
            // text.
            indicator.onScrolled(l, t);
        }
    }

    @Override
    protected void onSelectionChanged(int l, int r) {
        super.onSelectionChanged(l, r);
        // 在onCreate()中调用时候，并没有创建lines
        if (lines == null || tokens == null || lastText == null) {
            return;
        }
        refreshIndicator();
    }

    public void setFromSetContent(boolean flag) {
        fromSetContent = flag;
    }

}
