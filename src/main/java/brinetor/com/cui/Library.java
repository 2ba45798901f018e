/*
 * Opens the stored campus's library web portal inside an in-app WebView. onCreate checks for a
 * network first. When one is present, it picks the address from the campus name read through
 * CampusSelection.getDefaults and loads it; otherwise it shows a Snackbar and leaves the page
 * blank. The back button and the system back action both finish with a fade transition.
 */
package brinetor.com.cui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class Library extends AppCompatActivity
{
    private ImageView back;
    /**
     * Default address, used when the stored campus matches none of the names below.
     */
    String libraryURL="http://portal-one.example/";
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library);
        back=findViewById(R.id.back_Button);
        webView = findViewById(R.id.webview);
        if(isConnected()){
            // A plain WebViewClient keeps followed links inside this WebView instead of passing
            // them to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // Every test runs, but the names are distinct, so at most one assignment applies.
            // Islamabad and Attock both use the default address.
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Islamabad")){
                libraryURL="http://portal-one.example/";
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Lahore")){
                libraryURL="http://portal-two.example/";
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Attock")){
                libraryURL="http://portal-one.example/";
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Sahiwal")){
                libraryURL="http://portal-three.example/lims/Forms/Default.aspx";
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Vehari")){
                libraryURL="https://portal-four.example:8090/Forms/Default.aspx";
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Wah")){
                libraryURL="http://portal-five.example/lib/index.html";
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Abbottabad")){
                libraryURL="https://portal-six.example/Forms/Default.aspx#";
            }
            webView.loadUrl(libraryURL);
        }else{
            // No page is loaded offline and onCreate does not retry, so the page stays blank until
            // the screen is opened again.
            Snackbar.make(webView, "Please check your internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so that the fade transition below also plays for
                // this button.
                Library.this.onBackPressed();
            }
        });
    }
    public boolean isConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, so both checks are
        // needed, as in Faculty_Departments.
        return (activeNetInfo != null && activeNetInfo.isConnected());
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
