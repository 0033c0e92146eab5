/*
 * Defines the contract for a side indicator view driven by CodeEditText. The editor passes font
 * metrics and a colour once when the indicator is attached, then pushes the line count, the cursor
 * line and scroll offsets as they change.
 */
package coding.yu.cppcompiler.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseIndicator extends View {

    public BaseIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setMetrics(float fontSize, float lineHeight, float baselineOffset);

    public abstract void onScrolled(int x, int y);

    public abstract void setIndicatorColor(int color);

    public abstract void setLineCount(int count);

    public abstract void setCursorLine(int line);

}
