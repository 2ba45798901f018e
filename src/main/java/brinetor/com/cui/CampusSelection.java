/*
 * Runs at first launch to let the user pick a campus. It saves that campus's code and two derived
 * API base URLs into the default shared preferences, then hands off to LoginActivity. A separate
 * private preferences file holds only the first-launch flag; once that flag is cleared, onCreate
 * skips the list and goes straight to login with a fade. The URL builders read the campus code
 * back from preferences, so the click handler must store campusCode before calling them. The class
 * also carries an asynchronous OkHttp version check that parses the JSON reply with Gson on the
 * main thread and can show a non-cancelable update prompt.
 */
package brinetor.com.cui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class CampusSelection extends AppCompatActivity {

    /**
     * Holds the update prompt that showUpdateDialog creates.
     */
    Dialog dialog;
    OkHttpClient client;
    /**
     * Written on OkHttp's background thread in getVersion and read later inside the Runnable that
     * getVersion posts to the main thread.
     */
    String responseData = "";
    /**
     * getVersion compares the server's reported version with this value to decide whether to show
     * the update prompt.
     */
    private final Integer ciitAppVersion = 4;
    /**
     * Bound to the main looper so work from OkHttp callbacks, which run off the UI thread, can be
     * posted back to it.
     */
    private Handler mHandler;
    ListView list;
    /**
     * The click handler maps list positions 0 to 6 onto these names by index, so reordering this
     * array changes which campus each row saves.
     */
    String[] campusArray = { "Islamabad", "Lahore", "Attock", "Sahiwal", "Vehari",
            "Wah" ,"Abbottabad"};

    /**
     * Filled by the click handler and saved under "Campus" once a usable campus is chosen.
     */
    String selected_Campus = "";
    String campusCode = "";
    SharedPreferences settings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = new OkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());

        // Restore preferences
        settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        // The flag defaults to true when the key is absent, so a fresh install takes the selection
        // branch.
        boolean my_first_time = settings.getBoolean("my_first_time", true);

        if (my_first_time) {
            Log.d("Comments", "First time");
            // Stores a default theme value on the first run only; later launches leave the saved
            // value as it is.
            setDefaults("CustomTheme", "ONE", this);
            setContentView(R.layout.campus_selection);
            list = (ListView) findViewById(R.id.campus_selection_list);
            list.setAdapter(new CampusNameAdapter(this,campusArray));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Example: tapping the first row sets "ISB", saves it, then saves the ISB
                    // new-port URL and the old-port URL, both ending in "/api/ISB".
                    if(position == 0){
                        selected_Campus = "Islamabad";
                        campusCode = "ISB";
                        // This call must come before the URL builders, because both append
                        // getDefaults("campusCode") rather than their argument; without it the URL
                        // would end in a previously saved code, or in "null" on a fresh install.
                        setDefaults("campusCode",campusCode,CampusSelection.this);
                        Log.d("Campus URL: ",setCampusCode(campusCode));
                        setDefaults("campusURL",setCampusCode(campusCode),CampusSelection.this);
                        setDefaults("oldCampusURL",setOldCampusCode(campusCode),CampusSelection.this);
                    }
                    if(position == 1){
                        selected_Campus = "Lahore";
                        campusCode = "LHR";
                        setDefaults("campusCode",campusCode,CampusSelection.this);
                        setDefaults("campusURL",setCampusCode(campusCode),CampusSelection.this);
                        setDefaults("oldCampusURL",setOldCampusCode(campusCode),CampusSelection.this);
                    }if(position == 2){
                        selected_Campus = "Attock";
                        campusCode = "ATK";
                        setDefaults("campusCode",campusCode,CampusSelection.this);
                        setDefaults("campusURL",setCampusCode(campusCode),CampusSelection.this);
                        setDefaults("oldCampusURL",setOldCampusCode(campusCode),CampusSelection.this);
                    }
                    if(position == 3){
                        selected_Campus = "Sahiwal";
                        campusCode = "SWL";
                        setDefaults("campusCode",campusCode,CampusSelection.this);
                        setDefaults("campusURL",setCampusCode(campusCode),CampusSelection.this);
                        setDefaults("oldCampusURL",setOldCampusCode(campusCode),CampusSelection.this);
                    }
                    if(position == 4){
                        selected_Campus = "Vehari";
                        campusCode = "VHR";
                        setDefaults("campusCode",campusCode,CampusSelection.this);
                        setDefaults("campusURL",setCampusCode(campusCode),CampusSelection.this);
                        setDefaults("oldCampusURL",setOldCampusCode(campusCode),CampusSelection.this);
                    }
                    if(position == 5){
                        selected_Campus = "Wah";
                        campusCode = "WAH";
                        setDefaults("campusCode",campusCode,CampusSelection.this);
                        setDefaults("campusURL",setCampusCode(campusCode),CampusSelection.this);
                        setDefaults("oldCampusURL",setOldCampusCode(campusCode),CampusSelection.this);
                    }
                    // This position only shows a toast. Nothing is saved and the first-launch flag
                    // stays true, so the picker remains available for another choice.
                    if(position == 6){
                        Toast.makeText(CampusSelection.this,"Campus Unavailable",Toast.LENGTH_SHORT).show();
                    }

                    // For positions 0 to 5 this resets the version and notification keys, saves
                    // the campus, clears the first-launch flag and moves to login.
                    if (position!= 6){
                        setDefaults("Current_Version","1",CampusSelection.this);
                        setDefaults("Latest_Version","1",CampusSelection.this);
                        setDefaults("Notification_Type","",CampusSelection.this);
                        setDefaults("Campus", selected_Campus,CampusSelection.this);
                        setDefaults("campusCode", campusCode,CampusSelection.this);
                        // This flag lives in "MyPrefsFile", not in the default preferences that
                        // setDefaults writes, so onCreate's first-launch check reads a different
                        // store from the campus data.
                        settings.edit().putBoolean("my_first_time", false).commit();
                        startActivity(new Intent(CampusSelection.this,LoginActivity.class));
                        // finish removes the picker, so pressing Back from login does not return
                        // to it.
                        finish();
                    }

                }
            });

        }else{
            // Returning users never see the list; the fade animations replace the default activity
            // transition.
            startActivity(new Intent(CampusSelection.this, LoginActivity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        }
    }

    /**
     * Builds the new API base URL from a fixed host and port per campus code, plus "/api/" and the
     * saved campusCode. An unrecognised code returns the empty string, and Globals.port is only
     * logged. Example: for "LHR", with "LHR" already saved, the result is the Lahore host on port
     * 8098 ending in "/api/LHR".
     */
    public String setCampusCode(String campusCode){
        Log.d("Port : ",Globals.getInstance().port);
        String campusUrl = "";
        switch (campusCode){
            case "ISB":
                campusUrl = "https://portal-one.example:8088/api/"+getDefaults("campusCode",CampusSelection.this);
                Log.d("Setting Campus URL: ",campusUrl);
                break;
            case "LHR":
                campusUrl="https://portal-two.example:8098/api/"+getDefaults("campusCode",CampusSelection.this);
                break;
            case "ATK":
                campusUrl="https://portal-three.example:8098/api/"+getDefaults("campusCode",CampusSelection.this);
                break;

            case "SWL":
                campusUrl="https://www.portal-four.example:8098/api/"+getDefaults("campusCode",CampusSelection.this);
                break;
            case "VHR":
                campusUrl="https://portal-five.example:8098/api/"+getDefaults("campusCode",CampusSelection.this);
                break;
            case "WAH":
                campusUrl="https://portal-six.example:8098/api/"+getDefaults("campusCode",CampusSelection.this);
                break;
            case "ATD":
                campusUrl="https://portal-seven.example:8087/api/"+getDefaults("campusCode",CampusSelection.this);
                break;
        }
        return campusUrl;
    }


    /**
     * Uses the same code-to-host mapping, but the port comes from Globals.oldPort for every code
     * except ATD, which keeps a fixed port. An unrecognised code returns the empty string.
     */
    public String setOldCampusCode(String campusCode){
        String old_port = Globals.getInstance().oldPort;
        Log.d("Port : ",old_port);
        String campusUrl = "";
        switch (campusCode){
            case "ISB":
                campusUrl="https://portal-one.example:"+old_port+"/api/"+getDefaults("campusCode",CampusSelection.this);
                break;
            case "LHR":
                campusUrl="https://portal-two.example:"+old_port+"/api/"+getDefaults("campusCode",CampusSelection.this);
                break;
            case "ATK":
                campusUrl="https://portal-three.example:"+old_port+"/api/"+getDefaults("campusCode",CampusSelection.this);
                break;
            case "SWL":
                campusUrl="https://www.portal-four.example:"+old_port+"/api/"+getDefaults("campusCode",CampusSelection.this);
                break;
            case "VHR":
                campusUrl="https://portal-five.example:"+old_port+"/api/"+getDefaults("campusCode",CampusSelection.this);
                break;
            case "WAH":
                campusUrl="https://portal-six.example:"+old_port+"/api/"+getDefaults("campusCode",CampusSelection.this);
                break;
            case "ATD":
                campusUrl="https://portal-seven.example:8087//api/"+getDefaults("campusCode",CampusSelection.this);
                break;
        }
        return campusUrl;
    }

    /**
     * Writes to the app's default SharedPreferences, not to "MyPrefsFile". commit writes
     * synchronously, and its boolean result is ignored.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key has never been saved.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, null);
    }


    /**
     * ArrayAdapter over campusArray that uses the campus list-item layout for each row.
     */
    private class MyListAdapter extends ArrayAdapter<String>{

        public MyListAdapter(){
            super(CampusSelection.this,R.layout.campus_selection_listitem,campusArray);
            Log.d("Check","OkList");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row when the ListView supplies one and inflates a new row only
            // otherwise.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.campus_selection_listitem,null);
            }

            TextView textView = (TextView)convertView.findViewById(R.id.label);

            // Only the first row's text is set to black. Binding any other row calls
            // setClickable(false) on the whole ListView, not on that row.
            if(position == 0)
                textView.setTextColor(Color.BLACK);
            else
                list.setClickable(false);

            textView.setText(campusArray[position]);

            return convertView;
        }


    }

    /**
     * Sends the request asynchronously and returns at once; the outcome arrives later through the
     * callback on an OkHttp thread.
     */
    void getVersion(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {


            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure only prints the stack trace; the posted Runnable is empty, so
                // the UI does not change.
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // For a status outside 200–299, the body is closed before throwing so the
                // connection is released.
                if (!response.isSuccessful()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }

                // string() reads the whole body on this background thread, and the body can be
                // consumed only once.
                responseData = response.body().string();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs on the main thread, so showUpdateDialog can be called
                        // directly. It expects a JSON object whose version field maps onto
                        // Version.
                        Gson gson = new Gson();
                        Type versionType = new TypeToken<Version>() {
                        }.getType();

                        Version version = gson.fromJson(responseData, versionType);

                        Log.d("ResponseDataGetRequest", version.version.toString());

                        if (version.version != ciitAppVersion) {
                            showUpdateDialog();
                        }

                    }
                });


            }
        });
    }


    /**
     * Builds a titled prompt whose only action opens the app's store listing.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CampusSelection.this);

        builder.setTitle("A New Update is Available");

        builder.setPositiveButton("Update App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Tries the store app through a market: URI first. If no activity can handle it,
                // ActivityNotFoundException falls back to the store's web page.
                try {
                    startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=brinetor.com.cui")
                            )
                    );
                } catch (ActivityNotFoundException ex) {
                    startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=brinetor.com.cui")
                            )
                    );
                }
                dialog.dismiss();
            }
        });

        // Back presses and outside touches cannot dismiss the prompt; only the button closes it.
        builder.setCancelable(false);

        dialog = builder.show();

    }

}
