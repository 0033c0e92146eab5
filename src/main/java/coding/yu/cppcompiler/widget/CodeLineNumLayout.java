/*
 * A linear layout that consumes every touch event it receives, so touches on it go no further.
 */
package coding.yu.cppcompiler.widget;

import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CodeLineNumLayout extends LinearLayout {
    protected CodeLineNumLayout() {
        super(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //消费掉事件
        return true;
    }
}
