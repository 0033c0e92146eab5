/*
 * Tracks simple taps on a ScrollView while passing every event on to normal scrolling. On touch
 * down it records the point and schedules the long-press task. A gesture is marked as moved once
 * it travels more than 20 pixels on either axis. A release with no move and no long press posts
 * the click task. That release also calls the listener if the previous such release came less than
 * 500 ms earlier.
 */
package coding.yu.cppcompiler.widget;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CodeScrollView extends ScrollView {
    private Runnable longPressTask;
    private Runnable clickTask;
    private int downX;
    private int downY;
    private boolean longPressed;
    private boolean moved;
    private int tapCount;
    private long lastClickTime;
    private OnSimpleTouchListener listener;

    protected CodeScrollView() {
        super(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                tapCount ++;
                longPressed = false;
                moved = false;
                // The long-press task runs after the system long-press timeout measured from touch
                // down.
                postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
                // a second tap within 500 ms counts as a double tap
                if( !moved && !longPressed) {
                    post(clickTask);
                    if(System.currentTimeMillis() - lastClickTime < 500){
                        listener.onSimpleTouch();
                    }
                    // This is updated on every clean tap, so three quick taps give two listener
                    // calls.
                    lastClickTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if( !moved) {
                    // The distance is measured from the down point in view pixels. Once moved is
                    // set it stays true until the next touch down.
                    if (Math.abs(downX - x) > 20
                            || Math.abs(downY - y) > 20)
                        moved = true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnSimpleTouchListener(OnSimpleTouchListener listener) {
        this.listener = listener;
    }

    public interface OnSimpleTouchListener {
        void onSimpleTouch();
    }
}
