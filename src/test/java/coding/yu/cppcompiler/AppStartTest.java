/*
 * Follows a first start from the manifest's launcher activity to the editor and prints the text of
 * each screen. After the launcher is built and given time, the privacy popup must appear. Pressing
 * agree with the box unticked only shows a toast; ticking it and agreeing finishes the launcher
 * and stores KEY_USER_AGREE_PRIVACY. The activity started next must hold the default program, the
 * app name as toolbar title, a run menu item and two pages of helper keys, one of which shows Tab.
 */
package coding.yu.cppcompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the manifest's launcher activity, followed through the splash and the privacy
 * agreement to the editor, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstStartShowsAgreementThenEditor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher class comes from the package manager's launch intent, not a fixed class, so
        // the test follows whatever the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + launcher.getSimpleName() + "\n" + Screens.text(splash.getWindow().getDecorView()));

        // The agreement popup is looked up only after this idle step of 1200.
        Screens.idle(1200);
        // The application shadow keeps the most recently shown popup, which is null if none has
        // been shown.
        PopupWindow agreement = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the privacy agreement shows on a first start", agreement);
        View content = agreement.getContentView();
        System.out.println("== privacy agreement\n" + Screens.text(content));

        content.findViewById(R.id.agreeBtn).performClick();
        // Without the tick the launcher must still be running.
        assertFalse("agree without the box ticked stays", splash.isFinishing());
        Screens.idle(100);
        // The toast's text is read through its message view, with the expected wording taken from
        // tips_agree_or_not.
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.tips_agree_or_not), tip.getText().toString());
        // Clicking check_area ticks the box, so the second agree finishes the splash and stores
        // the flag.
        content.findViewById(R.id.check_area).performClick();
        content.findViewById(R.id.agreeBtn).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(XApp.getPreferences().getBoolean("KEY_USER_AGREE_PRIVACY", false));

        // Screens.next(splash) supplies the activity that the splash started.
        Activity main = Screens.next(splash);
        Screens.idle(1000);
        System.out.println("== " + main.getClass().getSimpleName() + "\n" + Screens.text(main.getWindow().getDecorView()));
        String code = ((EditText) main.findViewById(R.id.edit_text_code)).getText().toString();
        assertTrue(code.startsWith("#include<iostream>") && code.contains("Hello,World!"));
        assertEquals(app.getString(R.string.app_name), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.code_menu_item_run));
        ViewPager keys = main.findViewById(R.id.pager_code_helper);
        // The helper pager holds two pages.
        assertEquals(2, keys.getAdapter().getCount());
        assertTrue(Screens.text(keys).contains("Tab"));
    }
}
