/*
 * Draws a column of line numbers, one per editor line, each centered horizontally, with a tinted
 * band behind the cursor's line. The editor side supplies the metrics (text size, line height,
 * baseline offset), the line count and the cursor line. The width follows the digit count of the
 * line count but never drops below the width of two digits plus padding. The height covers every
 * line, and onScrolled moves the column vertically with the editor.
 */
package coding.yu.cppcompiler.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class LineNumIndicator extends BaseIndicator{
    private int lineCount = 1;
    /**
     * Zero-based, matching the loop index in onDraw.
     */
    private int currentLine;
    private Paint textPaint;
    private Paint highlightPaint;
    private Rect highlightRect;
    private float textOffset;
    private float lineHeight;
    /**
     * Computed in onMeasure and reused by onDraw as the width of the highlight.
     */
    private float numberWidth = 0;
    private float minWidth = 0;

    public LineNumIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint();
        highlightPaint = new Paint();
        highlightRect = new Rect();
        initPaints();
    }

    private void initPaints() {
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xff999999);
        textPaint.setTextSize(20);
        textPaint.setTypeface(Typeface.MONOSPACE);
        highlightPaint.setColor(0x10333333);
    }

    private int getTextRowHeight() {
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        return metrics.bottom - metrics.top;
    }

    @Override
    public void setCursorLine(int position) {
        currentLine = position;
        invalidate();
    }

    @Override
    public void onScrolled(int offset, int scrolledY) {
        // Only the vertical scroll is applied, and the offset argument is ignored.
        scrollTo(0, scrolledY);
    }

    @Override
    public void setIndicatorColor(int color) {
        highlightPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
        requestLayout();
    }

    @Override
    public void setMetrics(float textSize, float lineHeight, float baselineOffset) {
        textOffset = baselineOffset;
        // Numbers are drawn 10 smaller than the editor text, so an editor size of 40 gives 30.
        textSize = textSize -10;
        textPaint.setTextSize(textSize);
        this.lineHeight = lineHeight;
        // This width is the floor. With the monospace paint, any line count from 1 to 99 therefore
        // keeps the same column width.
        minWidth = textPaint.measureText(String.valueOf(99))
                + getPaddingLeft() + getPaddingRight();
        requestLayout();
    }

    public int getLineY(int line){
        Paint.FontMetricsInt metrics ;
        metrics = textPaint.getFontMetricsInt();
        int textRowHeight = getTextRowHeight();
        float horizontalLineOffset = (lineHeight - textRowHeight)/2;
        return (int) (line * lineHeight + horizontalLineOffset - metrics.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every line is drawn on each pass. The view is as tall as all the lines and scrolls as a
        // whole.
        for (int i = 0; i < lineCount; i++) {
            String lineNum = String.valueOf(i+1);
            float textWidth = textPaint.measureText(lineNum);
            // Centers the number inside the padded width. For example, width 60, padding 5 on each
            // side and text width 20 give 5 + (60 - 10 - 20) / 2 = 20.
            int startX = (int) (getPaddingLeft() + (getWidth() - getPaddingLeft()
                    - getPaddingRight() - textWidth) / 2);
            int startY = getLineY(i) + getPaddingTop();
            if(i == currentLine){
                // Highlight spans the whole measured width for the current line only, offset by
                // the baseline offset like the text.
                int top = (int) (i * lineHeight + getPaddingTop() + textOffset);
                highlightRect.set(0, top , (int) (0 + numberWidth), (int)(top + lineHeight));
                canvas.drawRect(highlightRect, highlightPaint);
            }
            canvas.drawText(lineNum, startX , startY + textOffset, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量位数以设置宽度
        String lineNum = String.valueOf(lineCount);
        // The width comes from the digit count of the line count, so 100 lines measures three
        // digits.
        float textWidth = textPaint.measureText(lineNum);
        numberWidth =  textWidth + getPaddingLeft() + getPaddingRight();
        numberWidth = Math.max(numberWidth, minWidth);
        // Height covers every line plus padding and the baseline offset.
        float height = lineHeight * lineCount + getPaddingTop()
                 + getPaddingBottom() + textOffset;
        setMeasuredDimension((int)numberWidth, (int)height);
    }
}
