package coding.yu.cppcompiler.widget;

import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

public class DroidSansMonoTextView extends AppCompatTextView {
    static {
        // Falls back to MONOSPACE if the font file cannot be loaded; the exception is only
        // printed.
        Typeface mono = Typeface.MONOSPACE;
        try {
            mono = Typeface.createFromFile("/system/fonts/DroidSansMono.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected DroidSansMonoTextView() {
        super(null);
    }
}
