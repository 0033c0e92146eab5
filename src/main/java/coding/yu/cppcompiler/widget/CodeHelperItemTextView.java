/*
 * Shows a centered monospace label for one helper-key cell and changes its text colour while it is
 * touched: the pressed colour on ACTION_DOWN and the normal colour on ACTION_UP or ACTION_CANCEL.
 * initView only reads the two colours, so the text keeps the default colour until the first
 * release.
 */
package coding.yu.cppcompiler.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import coding.yu.cppcompiler.R;

public class CodeHelperItemTextView extends AppCompatTextView {

    private static Typeface itemTypeface = Typeface.MONOSPACE;

    static {
        try {
            // If loading the font file throws, the MONOSPACE default assigned above stays in use.
            itemTypeface = Typeface.createFromFile("/system/fonts/DroidSansMono.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int normalColor;
    private int pressedColor;

    public CodeHelperItemTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // 居中显示
        setGravity(Gravity.CENTER);

        // 设置字符样式
        setTypeface(itemTypeface);
        // 设置文字大小
        setTextSize(16);

        // 设置颜色
        normalColor = getContext().getResources().getColor(R.color.code_char_btn_text_normal);
        pressedColor = getContext().getResources().getColor(R.color.code_char_btn_text_pressed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setTextColor(pressedColor);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setTextColor(normalColor);
        }
        // Passing the event on to the superclass keeps normal click handling, so listeners set by
        // CodeGridLayout still fire.
        return super.onTouchEvent(event);
    }
}
