/*
 * A horizontal row for one prompt entry, holding a monospace title and a smaller code text. Its
 * background turns translucent gray while pressed. setTitle colors the leading part of the title,
 * and setCodeText shows the code in quotes after a space.
 */
package coding.yu.cppcompiler.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import coding.yu.cppcompiler.R;

public class PromptItemLayout extends LinearLayout {
    private TextView titleView;
    private TextView contentView;

    public PromptItemLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        titleView = new TextView(getContext());
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.MONOSPACE);
        titleView.setTextColor(getResources().getColor(R.color.prompt_item_title));
        contentView = new TextView(getContext());
        contentView.setTextColor(getResources().getColor(R.color.prompt_item_code));
        contentView.setTextSize(13);
        setOrientation(LinearLayout.HORIZONTAL);
        addView(titleView);
        addView(contentView);
        initBackground();
    }

    /**
     * The pressed state is added before the empty state set. A StateListDrawable picks the first
     * matching entry, and the empty set matches every state.
     */
    private void initBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        ColorDrawable normal = new ColorDrawable(0);
        ColorDrawable pressed = new ColorDrawable(0xaadddddd);
        stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, pressed);
        stateListDrawable.addState(new int[]{}, normal);
        setBackgroundDrawable(stateListDrawable);
    }

    /**
     * Shows suffix as the title and colors its first prefix.length() characters. For example,
     * prefix "pr" and suffix "printf" colors "pr". A prefix longer than suffix makes setSpan
     * throw.
     */
    public void setTitle(CharSequence prefix, CharSequence suffix){
        SpannableString spannableString = new SpannableString(suffix);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.prompt_item_prefix)),
                0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);
    }

    public void setCodeText(CharSequence code){
        // For example, code abc is shown as a space followed by "abc" in double quotes.
        contentView.setText(" \"" + code + "\"");
    }
}
