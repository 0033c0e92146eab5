/*
 * Builds a grid of key buttons from a two-dimensional array of KeyItem, with one
 * CodeHelperItemTextView per cell. Taps are reported through OnGridItemClickListener with the
 * item's insert text, cursor offset and key code. Cell sizes come from weighted row and column
 * specs. Key codes 11 to 14 get a larger top margin and bold text, and key codes 21 and 22 get
 * larger text.
 */
package coding.yu.cppcompiler.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.gridlayout.widget.GridLayout;

public class CodeGridLayout extends GridLayout {
    private OnGridItemClickListener clickListener;
    private static int itemMargin = 3;

    interface OnGridItemClickListener {
        void onItemClick(View v, String insertText, int offset, int keyCode);
    }

    public CodeGridLayout(Context context) {
        super(context);
    }

    public void setGridItemClickListener(OnGridItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setup(final CodeHelperLayout2.KeyItem[][] keys) {
        for (int row = 0; row < keys.length; row++) {
            // The column count is taken from the first row, so every row must be at least that
            // long. An empty array adds nothing, because the outer loop never reaches keys[0].
            for (int column = 0; column < keys[0].length; column++) {
                final CodeHelperLayout2.KeyItem item = keys[row][column];


                CodeHelperItemTextView tv = new CodeHelperItemTextView(getContext());
                tv.setText(item.label);
                tv.setTextSize(13);

                // A weight of 1.0 on both axes, combined with a width and height of 0, makes all
                // rows and all columns share the available space equally.
                Spec specRow = GridLayout.spec(row, 1.0F);
                Spec specCol = GridLayout.spec(column, 1.0F);
                LayoutParams lp = new LayoutParams(specRow, specCol);

                // 不通过在xml中配置，需要通过 margin 属性直接设定
                lp.height = 0;
                lp.width = 0;
                lp.topMargin = itemMargin;
                // The first column gets no left margin, so the 3-pixel gaps fall only between
                // cells.
                if (column != 0) {
                    lp.leftMargin = itemMargin;
                }

                if (item.keyCode == 11
                        || item.keyCode == 12
                        || item.keyCode == 13
                        || item.keyCode == 14) {
                    lp.topMargin = 10;
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }

                if (item.keyCode == 21 || item.keyCode == 22) {
                    tv.setTextSize(19);
                }
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at tap time, so setGridItemClickListener may be
                        // called before or after setup.
                        if (clickListener != null) {
                            clickListener.onItemClick(v, item.insertText, item.cursorOffset, item.keyCode);
                        }
                    }
                });
                addView(tv, lp);
            }
        }
    }
}
