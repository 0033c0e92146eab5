/*
 * A text view that uses a font loaded once, at class load, from the system fonts directory. If
 * loading throws, it falls back to the platform monospace typeface.
 */
package coding.yu.cppcompiler.widget;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

public class DroidSansMonoTextView extends AppCompatTextView {
    private static Typeface mono = Typeface.MONOSPACE;

    static {
        try {
            mono = Typeface.createFromFile("/system/fonts/DroidSansMono.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected DroidSansMonoTextView(Context context) {
        super(context);
        setTypeface(mono);
    }
}
