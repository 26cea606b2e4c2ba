/*
 * Shows one of two fixed web pages inside a WebView, chosen by the ACTION string extra of the
 * launching intent. onCreate wires the views, installs PinkWebClient and tunes the settings before
 * it loads the URL. PinkWebClient keeps all link navigation inside this WebView, and it hides the
 * WebView behind the progress bar from the start of a page load until the new page first draws. It
 * answers certificate errors with a dialog whose only button cancels the load. The back key steps
 * back through WebView history before it falls back to the normal activity behaviour.
 */
package altelix.app.battery.charge.notification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.battery.support.ThemedVibrateActivity;

import java.util.Objects;

public class PinkWebActivity extends ThemedVibrateActivity {
    public WebView webView;
    public WebSettings webSettings;
    public ProgressBar progressBar;
    public TextView titleText;

    /**
     * Click handler bound from the layout; it closes the screen whatever the WebView history
     * holds.
     */
    public void onBtnBackClicked(View view) { finish(); }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String toOpenUrl = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pink_webview);
        webView = findViewById(R.id.webView);

        progressBar= (ProgressBar) findViewById(R.id.progress1);
        titleText = findViewById(R.id.title_text);
        webView.setWebViewClient(new PinkWebClient());

        webView.setWebChromeClient(new WebChromeClient());

        webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true); // 로컬 스토리지를 사용할 수 있도록 설정
        webView.getSettings().setJavaScriptEnabled(true); // 자바스크립트 사용가능
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true); // 전체 화면

        webSettings.setUseWideViewPort(true); // 전체 화면
        webSettings.setSupportZoom(false);

        Intent passedIntent = getIntent();
        if(passedIntent != null) {
            String actionStr = passedIntent.getStringExtra("ACTION");
            // A launching intent without an ACTION extra throws NullPointerException here, and
            // onCreate stops before any URL is loaded.
            actionStr = Objects.requireNonNull(actionStr);
            // Only HELP and PRIVACY assign a URL, and only PRIVACY changes the title label, so
            // HELP keeps the layout's title.
            if(actionStr.equals("HELP")){
                toOpenUrl = "https://blog.example/187";
            }else if(actionStr.equals("PRIVACY")) {
                titleText.setText("Privacy Policy");
                toOpenUrl = "https://blog.example/169";
            }
        }

        webView.loadUrl(toOpenUrl);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event){ // 디바이스의 Back 버튼을 누를 시 이벤트 처리
        // Back consumes one history step while the WebView can go back. For example, after
        // following two links, two presses return to the first page and a third press reaches
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { // webView 뒤로가기 기능 동작 시, goBack
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event); // 위의 상황이 아닌 보통의 경우 앱 종료
    }

    public final class PinkWebClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps every link inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            // The WebView stays invisible until onPageCommitVisible, so content that is only
            // partly drawn stays hidden behind the progress bar.
            webView.setVisibility(View.INVISIBLE);
        }

        @Override
        public final void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(PinkWebActivity.this);
            String message = "SSL Certificate error.";
            // Error codes not listed below keep the generic message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            final CancelClickListener listeners2 = new CancelClickListener(handler);

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);

            // Cancel is the only button offered, and choosing it drops the failing load.
            builder.setNegativeButton("cancel", listeners2);
            final Dialog dialog = builder.create();

            // The isFinishing check avoids attaching a dialog to a window that is being torn down.
            if (!PinkWebActivity.this.isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }
}
