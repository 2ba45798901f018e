/*
 * Loads the address from the "websiteURL" extra into a WebView with JavaScript enabled, after
 * checking for an active network. When offline it shows a Snackbar and loads nothing. The back
 * image and the back key close the screen with a fade.
 */
package brinetor.com.cui;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class Web_View extends AppCompatActivity {

    /////////////////////////////////////////////////////////////////////
    private ImageView back;
    String webURL;
    private WebView webView;
    /////////////////////////////////////////////////////////////////////

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        // getExtras() must be non-null and must carry "websiteURL"; the value is used unchanged.
        webURL = getIntent().getExtras().getString("websiteURL");
        back = (ImageView) findViewById(R.id.back);
        /////////////////////////////////////////////////////////////////////////////////////////////////
        webView = (WebView) findViewById(R.id.webview);
        if (isConnected()) {
            // A plain WebViewClient keeps link clicks inside this WebView instead of handing them
            // to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(webURL);
        } else {
            // The Snackbar is anchored to the WebView, which stays blank in this case.
            Snackbar.make(webView, "Please check your internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        ////////////////////////////////////////////////////////////////////////////////////////////////
    }

    /**
     * Same check as in UnderGraduate: true only for a non-null active network that reports itself
     * connected.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

}
