/*
 * Shows the splash layout, records which kind of notification opened the app, then after one
 * second replaces itself with CampusSelection. The "Type" extra of the launching intent is matched
 * against four kinds without regard to case. The matching fixed spelling is saved as
 * Notification_Type through CampusSelection.setDefaults.
 */
package brinetor.com.cui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class Splash extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);


        try {
            // Only a launch with extras is checked, so a plain launcher start stores nothing here.
            // If extras exist but hold no "Type", getString returns null and the first
            // equalsIgnoreCase throws, which sends control to the catch.
            if (getIntent().getExtras() != null){

                if (getIntent().getExtras().getString("Type").equalsIgnoreCase("Events")){
                    CampusSelection.setDefaults("Notification_Type","Events",this);
                    Log.d("NotificationType",getIntent().getExtras().getString("Type"));
                }
                if (getIntent().getExtras().getString("Type").equalsIgnoreCase("News")){
                    CampusSelection.setDefaults("Notification_Type","News",this);
                    Log.d("NotificationType",getIntent().getExtras().getString("Type"));

                }if (getIntent().getExtras().getString("Type").equalsIgnoreCase("Notifications")){
                    CampusSelection.setDefaults("Notification_Type","Notifications",this);
                    Log.d("NotificationType",getIntent().getExtras().getString("Type"));
                }if (getIntent().getExtras().getString("Type").equalsIgnoreCase("studentNotification")){
                    CampusSelection.setDefaults("Notification_Type","studentNotification",this);
                    Log.d("NotificationType",getIntent().getExtras().getString("Type"));


                }
            }
        }catch (Exception e){
            Log.d("Exception","Splash Exception");
            // Any failure in the checks above sets Notification_Type to an empty value.
            CampusSelection.setDefaults("Notification_Type","",this);
        }


        // The Handler is created on the main thread, so run() executes there about 1000 ms later.
        // finish() removes the splash, so Back from CampusSelection does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Splash.this, CampusSelection.class));
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                Splash.this.finish();
            }
        },1000);
    }
}
