/*
 * Shows two swipeable pages of code-helper keys in a ViewPager. Each page is a CodeGridLayout
 * built from one of two static two-by-seven key tables. Two indicator views are recolored to mark
 * the current page. A tapped key arrives with its label, cursor offset and key code. A key code of
 * 0 is forwarded as a text key through onKeyClick, and any other code as a function key through
 * onFunctionKeyClick. The listener is read at tap time, so it may be set after construction.
 */
package coding.yu.cppcompiler.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import coding.yu.cppcompiler.R;

public class CodeHelperLayout2 extends FrameLayout {
    /**
     * These are page 0's keys. The static block fills both tables completely, two rows of seven
     * each.
     */
    private static final KeyItem[][] primaryKeys = new KeyItem[2][7];
    /**
     * These are page 1's keys, shown when the pager is at position 1.
     */
    private static final KeyItem[][] secondaryKeys = new KeyItem[2][7];
    private ViewPager pager;
    private OnCodeHelperActionListener actionListener;
    /**
     * Both colors are read once in initView and applied by setCurrentIndicatorIndex.
     */
    private int highlightColor;
    private int normalColor;

    static {
        // Tab inserts four spaces. Keys with offset -1 insert a pair. Applied as insert position
        // plus text length plus offset, that leaves the cursor between the two characters.
        primaryKeys[0][0] = new KeyItem("Tab", "    ", 0);
        primaryKeys[0][1] = new KeyItem("{}", "{}", -1);
        primaryKeys[0][2] = new KeyItem("\u201C\u201D", "\"\"", -1);
        primaryKeys[0][3] = new KeyItem(";", ";", 0);
        // Four-argument keys carry a nonzero key code and an empty insert string. The grid
        // listener routes them to onFunctionKeyClick instead of inserting text.
        primaryKeys[0][4] = new KeyItem("\u21ba", "", 0, 21);
        primaryKeys[0][5] = new KeyItem("\u21e7", "", 0, 11);
        primaryKeys[0][6] = new KeyItem("\u21bb", "", 0, 22);


        primaryKeys[1][0] = new KeyItem("=", "=", 0);
        primaryKeys[1][1] = new KeyItem("\\", "\\", 0);
        primaryKeys[1][2] = new KeyItem("&", "&", 0);
        primaryKeys[1][3] = new KeyItem(",", ",", 0);
        primaryKeys[1][4] = new KeyItem("\u21e6", "", 0, 13);
        primaryKeys[1][5] = new KeyItem("\u21e9", "", 0, 12);
        primaryKeys[1][6] = new KeyItem("\u21e8", "", 0, 14);

        secondaryKeys[0][0] = new KeyItem("+", "+", 0);
        secondaryKeys[0][1] = new KeyItem("-", "-", 0);
        secondaryKeys[0][2] = new KeyItem("!", "!", 0);
        secondaryKeys[0][3] = new KeyItem("$", "$", 0);
        secondaryKeys[0][4] = new KeyItem("[]", "[]", -1);
        secondaryKeys[0][5] = new KeyItem("\u2018\u2019", "''", -1);
        secondaryKeys[0][6] = new KeyItem("()", "()", -1);

        secondaryKeys[1][0] = new KeyItem("|", "|", 0);
        secondaryKeys[1][1] = new KeyItem("^", "^", 0);
        secondaryKeys[1][2] = new KeyItem(".", ".", 0);
        secondaryKeys[1][3] = new KeyItem("#", "#", 0);
        secondaryKeys[1][4] = new KeyItem("/", "/", 0);
        secondaryKeys[1][5] = new KeyItem("<", "<", 0);
        secondaryKeys[1][6] = new KeyItem(">", ">", 0);
    }

    /**
     * Layout inflation calls the two-argument constructor, so the whole view is assembled in
     * initView from here.
     */
    public CodeHelperLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The colors must be loaded before the setCurrentIndicatorIndex call at the end of this
        // method, which paints with them.
        highlightColor = getContext().getResources().getColor(R.color.code_helper_page_highlight);
        normalColor = getContext().getResources().getColor(R.color.code_helper_page_normal);
        // This inflates into this view itself, so the pager and both indicator views become
        // children that findViewById can reach.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_code_helper, this);
        pager = findViewById(R.id.pager_code_helper);
        pager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The page object is the grid view itself, so removing it undoes the addView in
                // instantiateItem.
                container.removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A fresh grid is built on each instantiation. Whenever the pager recreates a
                // page, the listener and key table are attached again.
                CodeGridLayout gridLayout = new CodeGridLayout(container.getContext());
                gridLayout.setGridItemClickListener(new CodeGridLayout.OnGridItemClickListener() {
                    @Override
                    public void onItemClick(View view, String label, int cursorOffset, int keyCode) {
                        // Taps that arrive before any listener is set are dropped.
                        if (actionListener != null) {
                            // Key code 0 is what the three-argument KeyItem constructor assigns,
                            // so it marks plain text keys.
                            if (keyCode == 0) {
                                actionListener.onKeyClick(view, label, cursorOffset);
                            } else {
                                actionListener.onFunctionKeyClick(view, keyCode);
                            }
                        }
                    }
                });
                // Only positions 0 and 1 exist, because getCount returns 2. Any other position
                // would get no key table.
                if (position == 0) {
                    gridLayout.setup(primaryKeys);
                }
                if (position == 1) {
                    gridLayout.setup(secondaryKeys);
                }
                container.addView(gridLayout);
                return gridLayout;
            }

            @Override
            public int getCount() {
                // This count must stay in step with the two key tables and the two indicator
                // views.
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // This holds because instantiateItem returns the very view it adds to the
                // container.
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with the page the pager selects.
                setCurrentIndicatorIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Paints the indicator for the starting page before any selection event arrives.
        setCurrentIndicatorIndex(pager.getCurrentItem());
    }

    /**
     * Resets both indicators to the normal color, then highlights the one for the index. For
     * example, index 1 leaves the first normal and highlights the second. An index other than 0 or
     * 1 leaves both normal.
     */
    private void setCurrentIndicatorIndex(int index) {
        View first = findViewById(R.id.code_helper_page1);
        View second = findViewById(R.id.code_helper_page2);
        first.setBackgroundColor(normalColor);
        second.setBackgroundColor(normalColor);
        if (index == 0) {
            first.setBackgroundColor(highlightColor);
        } else if (index == 1) {
            second.setBackgroundColor(highlightColor);
        }
    }

    public void setOnCodeHelperClickListener(OnCodeHelperActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * A key with keyCode 0 is treated as a text key. Every other value marks a function key.
     */
    static class KeyItem {
        public int keyCode = 0;
        public String label;
        public String insertText;
        public int cursorOffset;

        public KeyItem(String label, String insertText, int cursorOffset) {
            this(label, insertText, cursorOffset, 0);
        }

        public KeyItem(String label, String insertText, int cursorOffset, int keyCode) {
            this.label = label;
            this.insertText = insertText;
            this.cursorOffset = cursorOffset;
            this.keyCode = keyCode;
        }
    }

    /**
     * onKeyClick receives text keys, those with key code 0. onFunctionKeyClick receives all other
     * keys, with only their key code.
     */
    public interface OnCodeHelperActionListener {
        void onKeyClick(View view, String insertText, int cursorOffset);

        void onFunctionKeyClick(View view, int keyCode);
    }
}
