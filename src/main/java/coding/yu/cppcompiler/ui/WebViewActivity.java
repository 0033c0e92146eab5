/*
 * Displays a web page whose address comes from the launching intent's data URI, and copies each
 * page title reported to the WebChromeClient into the toolbar. The intent must carry a data URI.
 * The page load starts before the client is attached.
 */
package coding.yu.cppcompiler.ui;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import coding.yu.cppcompiler.R;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webview);
        toolbar = findViewById(R.id.toolbar);

        Uri uri = this.getIntent().getData();
        webView.loadUrl(uri.toString());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title is skipped, so the toolbar keeps its previous text.
                if (title != null) {
                    toolbar.setTitle(title);
                }
            }
        });
    }
}
