/*
 * Shows a full-screen privacy agreement popup, stores the user's consent in preferences, and opens
 * the policy pages. showAgreementDialog wires the agree button to save the flag, start
 * MainActivity and finish the activity, but only when the checkbox is ticked. The disagree button
 * ends the process. The policy and agreement titles inside the tip texts become AgreementSpan
 * links. isAgreed reads the same preference key that the agree button writes. Each span opens
 * WebViewActivity with an asset page URI.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import coding.yu.cppcompiler.R;
import coding.yu.cppcompiler.XApp;
import coding.yu.cppcompiler.ui.MainActivity;
import coding.yu.cppcompiler.ui.WebViewActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.AppUtils;

public class PrivacyAgreement{
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile PrivacyAgreement instance;
    private PrivacyAgreement(){

    }
    public static PrivacyAgreement getInstance(){
        if(instance == null) {
            synchronized (PrivacyAgreement.class) {
                if(instance == null){
                    instance = new PrivacyAgreement();
                }
            }
        }
        return instance;
    }

    /**
     * Link type 1 opens the privacy policy and type 2 the user agreement; any other value makes
     * the click do nothing.
     */
    public static class AgreementSpan extends ClickableSpan {
        private int color = 0;
        private int linkType = 0;
        public AgreementSpan(int color, int type) {
            this.color = color;
            this.linkType = type;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if(linkType == 1) {
                openPrivacyPolicy(widget.getContext());
            } else if (linkType == 2) {
                openUserAgreement(widget.getContext());
            }
        }

        /**
         * Sets only the text color; super is not called, so ClickableSpan's default underline is
         * not applied.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(this.color);
        }
    }

    /**
     * The span covers the whole title; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
     * outside the link.
     */
    public static CharSequence createLinkSpan(Activity activity, String title, int type) {
        SpannableString span = new SpannableString(title);
        Resources resources = activity.getResources();
        int linkColor = resources.getColor(R.color.xColorPrimary);
        span.setSpan(new AgreementSpan(linkColor, type), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static void openPrivacyPolicy(Context context){
        Intent intent = new Intent(context, WebViewActivity.class);
        String channelId = "_32bit_vivo";
        Uri uri = null;
        if(TextUtils.equals(channelId, "_32bit_vivo")){
            uri = Uri.parse("file:///android_asset/PrivacyPolicy-vivo.html");
        } else {
            uri = Uri.parse("file:///android_asset/PrivacyPolicy.html");
        }
        // The asset page is passed as the intent's data URI.
        intent.setData(uri);
        context.startActivity(intent);
    }
    public static void openUserAgreement(Context context){
        Intent intent = new Intent(context, WebViewActivity.class);
        Uri uri = Uri.parse("file:///android_asset/UserAgreement.html");
        intent.setData(uri);
        context.startActivity(intent);
    }
    /**
     * Returns false until the agree button has stored true.
     */
    public boolean isAgreed(){
        return XApp.getPreferences().getBoolean("KEY_USER_AGREE_PRIVACY", false);
    }

    public void showAgreementDialog(Activity activity){
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_privacy_agreement, null);
        PopupWindow pw = new PopupWindow(activity);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        pw.setAnimationStyle(R.style.EnterExitAnimation);
        pw.setContentView(contentView);

        final CheckBox cb = contentView.findViewById(R.id.checkBox);
        TextView bt = contentView.findViewById(R.id.agreeBtn);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is recorded only when the checkbox is ticked; otherwise a toast asks the
                // user to choose.
                if(cb.isChecked()){
                    // The flag is saved before onPrivacyAgreed runs and MainActivity starts; apply
                    // writes to disk asynchronously.
                    XApp.getPreferences().edit().putBoolean("KEY_USER_AGREE_PRIVACY", true).apply();
                    XApp.onPrivacyAgreed();
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    pw.dismiss();
                    activity.finish();
                } else {
                    ToastUtils.showShort(R.string.tips_agree_or_not);
                }
            }
        });
        TextView disBtn = contentView.findViewById(R.id.disagreeBtn);
        disBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }
        });

        String version = AppUtils.getAppVersionName();
        String tip1 = activity.getResources().getString(R.string.privacy_policy_title, version);
        TextView tv1 = contentView.findViewById(R.id.tv1);
        tv1.setText(tip1);

        TextView tv2 = contentView.findViewById(R.id.tv2);
        String appName = activity.getResources().getString(R.string.app_name);
        String privacyPolicy = activity.getResources().getString(R.string.privacy_policy);
        String userAgreement = activity.getResources().getString(R.string.user_agreement);
        // The tip template is filled with the app name in two places.
        String tip = activity.getResources().getString(R.string.privacy_policy_tip, appName, appName);
        SpannableStringBuilder ss = new SpannableStringBuilder(tip);
        // The first and last occurrences of each title are linked. Every replacement inserts a
        // span with the same text, so string length and later indexes stay unchanged. If a title
        // occurs only once, both searches find the same spot and it is simply linked again.
        int index = ss.toString().indexOf(privacyPolicy);
        ss.replace(index, index+privacyPolicy.length(), createLinkSpan(activity, privacyPolicy, 1));
        int index1 = ss.toString().lastIndexOf(privacyPolicy);
        ss.replace(index1, index1+privacyPolicy.length(), createLinkSpan(activity, privacyPolicy, 1));
        int index2 = ss.toString().indexOf(userAgreement);
        ss.replace(index2, index2+userAgreement.length(), createLinkSpan(activity, userAgreement, 2));
        int index3 = ss.toString().lastIndexOf(userAgreement);
        ss.replace(index3, index3+userAgreement.length(), createLinkSpan(activity, userAgreement, 2));
        // LinkMovementMethod is needed for taps on the ClickableSpans to reach onClick.
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
        tv2.setText(ss);


        View agreeArea = contentView.findViewById(R.id.check_area);


        TextView tv3 = contentView.findViewById(R.id.tv3);
        // Only the first occurrence of each title is linked in this second tip.
        String tipvivo = activity.getResources().getString(R.string.vivo_agreement_tip, appName);
        SpannableStringBuilder ssvivo = new SpannableStringBuilder(tipvivo);
        int indexvivo = ssvivo.toString().indexOf(privacyPolicy);
        ssvivo.replace(indexvivo, indexvivo+privacyPolicy.length(), createLinkSpan(activity, privacyPolicy, 1));
        int index2vivo = ssvivo.toString().indexOf(userAgreement);
        ssvivo.replace(index2vivo, index2vivo+userAgreement.length(), createLinkSpan(activity, userAgreement, 2));
        tv3.setMovementMethod(LinkMovementMethod.getInstance());
        tv3.setText(ssvivo);

        // Tapping anywhere in the check area toggles the checkbox through performClick.
        agreeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.performClick();
            }
        });

        // Anchored to the activity's content view at 0,0; with MATCH_PARENT size it covers the
        // whole screen.
        pw.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, 0);
    }
}
