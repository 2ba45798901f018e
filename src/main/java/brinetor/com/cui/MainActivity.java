/*
 * Home screen of the campus app: fourteen image tiles each open one screen, one spinner picks a
 * visual theme, and a second picks a campus. Picking a campus records the campus name, code and
 * two API base URLs through CampusSelection.setDefaults, clears the cached content keys and starts
 * twelve getTask downloads. Each finished download stores its body under a fixed key for the other
 * screens to read. The shared tasks_Counter closes the progress dialog when the twelfth result
 * arrives and then runs the version check, so loadFiles must reset the counter before it queues
 * any task.
 */
package brinetor.com.cui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * themeAdapter holds the two theme labels and dataAdapter the seven campus names; a campus
     * name's position in dataAdapter is the id that loadFiles switches on.
     */
    ArrayAdapter dataAdapter, themeAdapter;
    Spinner spinner, theme_spinner;
    LinearLayout main;
    ImageView events, news, useful_Links, prospectus, why_ciit, departments, contact_us, campuslife, transport, dining, admission, library, studentPortal, notifications;
    Animation animScale, animAlpha;
    /**
     * Holds the progress dialog opened by loadFiles and cancelled by getTask.onPostExecute;
     * showUpdateDialog also assigns this field, which replaces that reference.
     */
    Dialog dialog;
    /**
     * Counts finished getTask results since the last loadFiles call; it is read and incremented
     * only in onPostExecute, which runs on the main thread.
     */
    int tasks_Counter;
    TextView departments_Text;
    View text;
    OkHttpClient client;
    /**
     * Short campus code set by loadFiles; it is also persisted as "campusCode", which
     * setCampusCode and setOldCampusCode read back.
     */
    String campusCode = "";
    /**
     * Written by the OkHttp callback thread in getVersion and read later by the Runnable that
     * callback posts to the main thread.
     */
    String responseData = "";
    /**
     * Version number this build reports; getVersion compares the served version against it.
     */
    private final Integer ciitAppVersion = 4;
    /**
     * Bound to the main looper so the OkHttp callbacks in getVersion can run their follow-up work
     * on the UI thread.
     */
    private Handler mHandler;
    private View tempLayout, mainLayout;
    /**
     * True during the three seconds after the first back press; a second press in that window
     * finishes the activity.
     */
    private Boolean exit = false;

    /**
     * Builds the tile grid and spinners, restores the saved theme and campus, warns when offline,
     * records the installed version, and finally opens whichever screen a stored notification type
     * asks for.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        // Both layouts are inflated, but only mainLayout becomes the content view, so every
        // findViewById call below searches mainLayout.
        tempLayout = inflater.inflate(R.layout.activity_temp, null);
        mainLayout = inflater.inflate(R.layout.activity_main2, null);
        setContentView(mainLayout);

        client = new OkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());

        animScale = AnimationUtils.loadAnimation(this, R.anim.scale);
        animAlpha = AnimationUtils.loadAnimation(this, R.anim.alpha);

        // The casts assume each id in activity_main2 belongs to the matching widget type; a
        // mismatch throws ClassCastException at startup.
        main = (LinearLayout) findViewById(R.id.main_layout);
        events = (ImageView) findViewById(R.id.events);
        news = (ImageView) findViewById(R.id.news);
        useful_Links = (ImageView) findViewById(R.id.useful_Links);
        prospectus = (ImageView) findViewById(R.id.prospectus);
        why_ciit = (ImageView) findViewById(R.id.why_CIIT);
        departments = (ImageView) findViewById(R.id.departments);
        contact_us = (ImageView) findViewById(R.id.contact_us);
        campuslife = (ImageView) findViewById(R.id.campus_life);
        transport = (ImageView) findViewById(R.id.transport);
        dining = (ImageView) findViewById(R.id.dining);
        admission = (ImageView) findViewById(R.id.admission);
        library = (ImageView) findViewById(R.id.library);
        studentPortal = (ImageView) findViewById(R.id.studentPortal);
        notifications = (ImageView) findViewById(R.id.notifications);
        departments_Text = (TextView) findViewById(R.id.departments_Textview);
        text = findViewById(R.id.departments_Textview);

        // Each tile starts one screen and swaps the default transition for the fadein/fadeout
        // pair; every tile listener below follows this same pattern.
        events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Student_Events.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Student_News.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Notifications.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

        useful_Links.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Useful_Links.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

        prospectus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Prospectus.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });
        why_ciit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Why_CIIT.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

        departments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Departments.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

        contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Contact_Us.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

        // The campus life tile opens Photo_Gallery, whose data getTask stores under the
        // "Photo_Gallery" key even though the download is tagged "Campus_Life".
        campuslife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Photo_Gallery.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

        transport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Transport.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

        dining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Dining.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

        admission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Admission.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });
        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Library.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

        // The student portal tile goes to LoginActivity rather than to a content screen.
        studentPortal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

        // Spinner element
        spinner = (Spinner) findViewById(R.id.campusList_Menu);
        theme_spinner = (Spinner) findViewById(R.id.theme_selector_spinner);

        // Spinner Drop down elements
        List<String> themes = new ArrayList<String>();
        themes.add("Theme One");
        themes.add("Theme Two");

        // Both spinners report to this activity; onItemSelected tells them apart by the parent
        // view id.
        theme_spinner.setOnItemSelectedListener(this);
        // Spinner click listener
        spinner.setOnItemSelectedListener(this);

        // Spinner Drop down elements
        List<String> campus_list = new ArrayList<String>();
        // Order matters: index 0 to 6 here is the id loadFiles maps to a campus code, so inserting
        // or reordering names requires matching changes in loadFiles.
        campus_list.add("Islamabad");
        campus_list.add("Lahore");
        campus_list.add("Attock");
        campus_list.add("Sahiwal");
        campus_list.add("Vehari");
        campus_list.add("Wah");
        campus_list.add("Abbottabad");


        // Creating adapter for spinner
        dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, campus_list);
        themeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, themes);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item);
        themeAdapter.setDropDownViewResource(android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item);

        theme_spinner.setAdapter(themeAdapter);
        spinner.setAdapter(dataAdapter);

        // The saved theme is read as "ONE" or "TWO"; any other value, including the "NONE"
        // default, falls back to the first theme at position 0.
        String customTheme = PreferenceManager.getDefaultSharedPreferences(this).getString("CustomTheme", "NONE");
        Log.d("Selected Theme: ", customTheme);
        if (customTheme.equals("ONE")) {
            Log.d("Theme0", "theme0");
            theme_spinner.setSelection(0);
            theme0();
        } else if (customTheme.equals("TWO")) {
            Log.d("Theme1", "theme1");
            theme_spinner.setSelection(1);
            theme1();
        } else {
            Log.d("Theme", "NONE");
            theme_spinner.setSelection(0);
            theme0();
        }
        // Restores the campus spinner to the stored campus name; because a Spinner reports
        // selection changes to onItemSelected, the restored campus can go on to trigger loadFiles
        // when the device is online.
        spinner.setSelection(dataAdapter.getPosition(CampusSelection.getDefaults("Campus", this)));
        // The offline warning is only informational here; onItemSelected separately blocks campus
        // loads while there is no connection.
        if (!isConnected()) {
            Snackbar.make(text, "Please check your internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        // Records the installed version on every launch; checkAppVersion compares it with
        // "Latest_Version", which the App_Version download writes.
        CampusSelection.setDefaults("Current_Version", Config.current_Version, MainActivity.this);

        // A stored notification type of Events, News, Notifications or studentNotification opens
        // the matching screen; comparisons ignore case, so "events" also matches.
        try {
            if (CampusSelection.getDefaults("Notification_Type", getApplication()).equalsIgnoreCase("Events")) {
                startActivity(new Intent(MainActivity.this, Student_Events.class));
            }
            if (CampusSelection.getDefaults("Notification_Type", getApplication()).equalsIgnoreCase("News")) {
                startActivity(new Intent(MainActivity.this, Student_News.class));
            }
            if (CampusSelection.getDefaults("Notification_Type", getApplication()).equalsIgnoreCase("Notifications")) {
                startActivity(new Intent(MainActivity.this, Notifications.class));
            }
            if (CampusSelection.getDefaults("Notification_Type", getApplication()).equalsIgnoreCase("studentNotification")) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }

            // Clearing the type after routing keeps the next launch from reopening the same
            // screen; the catch below clears it too, so a throwing check also leaves the key
            // empty.
            CampusSelection.setDefaults("Notification_Type", "", getApplication());
        } catch (Exception e) {
            CampusSelection.setDefaults("Notification_Type", "", getApplication());
        }
    }

    /**
     * Returns false only when the published version is strictly greater; for example a latest of
     * "5" against a current of "4" gives false and triggers popUpError, while "4" against "4"
     * gives true. Both stored values must parse as integers, because Integer.parseInt throws on
     * anything else.
     */
    private Boolean checkAppVersion() {

        if (Integer.parseInt(CampusSelection.getDefaults("Latest_Version", MainActivity.this)) > Integer.parseInt(CampusSelection.getDefaults("Current_Version", MainActivity.this)))
            return false;
        return true;
    }

    /**
     * Theme choices are applied and saved at once, while a campus choice calls loadFiles only when
     * isConnected reports a live network.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Themes need no network, so only a campus change waits for a connection.
        if (isConnected() || parent.getId() == R.id.theme_selector_spinner) {
            if (parent.getId() == R.id.theme_selector_spinner) {
                // Position 0 is "Theme One" and maps to theme0 saved as "ONE"; position 1 maps to
                // theme1 saved as "TWO", matching the values onCreate restores.
                if (position == 0) {
                    Log.d("Theme0 selected", "theme0");
                    theme0();
                    CampusSelection.setDefaults("CustomTheme", "ONE", this);
                } else if (position == 1) {
                    Log.d("Theme1 selected", "theme1");
                    theme1();
                    CampusSelection.setDefaults("CustomTheme", "TWO", this);
                }

            } else {
                loadFiles(position);
            }
        } else {
            Snackbar.make(text, "Please check your internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            // Offline, the campus spinner snaps back to the stored campus, so the visible choice
            // always matches the campus whose data is cached.
            spinner.setSelection(dataAdapter.getPosition(CampusSelection.getDefaults("Campus", this)));
        }

    }

    /**
     * Modal update prompt: setCancelable(false) means the user must press Download, which opens
     * the stored "App_Url" and finishes this activity.
     */
    private void popUpError() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alert.setTitle("Update");
        alert.setMessage("Please download latest version");
        alert.setCancelable(false);
        alert.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                try {
                    // App_Url comes from the App_Version download; if parsing or launching the URL
                    // throws, the catch shows a toast and calls getCommonFiles again to refetch
                    // the URL and latest version.
                    Uri uri = Uri.parse(CampusSelection.getDefaults("App_Url", MainActivity.this));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "URL not found", Toast.LENGTH_SHORT).show();
                    getCommonFiles();
                }
            }
        });
        alert.show();
    }


    /**
     * Maps a campus spinner position to a campus, stores its name, code and both base URLs, then
     * queues ten campus downloads plus two common ones, twelve tasks in all, which matches the
     * count onPostExecute waits for.
     */
    void loadFiles(int id) {
        // The counter must be zeroed before any task is queued, or results left from an earlier
        // load would close the new progress dialog too early.
        tasks_Counter = 0;
        dialog = ProgressDialog.show(this, "Loading", "Please wait...");
        //Islamabad Url Selected
        if (id == 0) {
            // Order matters: "campusCode" has to be stored before setCampusCode and
            // setOldCampusCode run, because both build the URL suffix from the stored code, not
            // from their argument.
            CampusSelection.setDefaults("Campus", "Islamabad", MainActivity.this);
            campusCode = "ISB";
            CampusSelection.setDefaults("campusCode", campusCode, this);
            CampusSelection.setDefaults("campusURL", setCampusCode(campusCode), MainActivity.this);
            CampusSelection.setDefaults("oldCampusURL", setOldCampusCode(campusCode), MainActivity.this);

            getIslamabadCampusFiles();
        }
        //Lahore URL Selected
        if (id == 1) {
            CampusSelection.setDefaults("Campus", "Lahore", MainActivity.this);
            campusCode = "LHR";
            CampusSelection.setDefaults("campusCode", campusCode, this);
            CampusSelection.setDefaults("campusURL", setCampusCode(campusCode), MainActivity.this);
            CampusSelection.setDefaults("oldCampusURL", setOldCampusCode(campusCode), MainActivity.this);
            getLahoreCampusFiles();
        }
        //Attock URL Selected
        if (id == 2) {
            CampusSelection.setDefaults("Campus", "Attock", MainActivity.this);
            campusCode = "ATK";
            CampusSelection.setDefaults("campusCode", campusCode, this);
            CampusSelection.setDefaults("campusURL", setCampusCode(campusCode), MainActivity.this);
            CampusSelection.setDefaults("oldCampusURL", setOldCampusCode(campusCode), MainActivity.this);
            getAttockCampusFiles();
        }
        //Sahiwal URL Selected
        if (id == 3) {
            CampusSelection.setDefaults("Campus", "Sahiwal", MainActivity.this);
            campusCode = "SWL";
            CampusSelection.setDefaults("campusCode", campusCode, this);
            CampusSelection.setDefaults("campusURL", setCampusCode(campusCode), MainActivity.this);
            CampusSelection.setDefaults("oldCampusURL", setOldCampusCode(campusCode), MainActivity.this);
            getSahiwalCampusFiles();
        }
        //Vehari URL Selected
        if (id == 4) {
            CampusSelection.setDefaults("Campus", "Vehari", MainActivity.this);
            campusCode = "VHR";
            CampusSelection.setDefaults("campusCode", campusCode, this);
            CampusSelection.setDefaults("campusURL", setCampusCode(campusCode), MainActivity.this);
            CampusSelection.setDefaults("oldCampusURL", setOldCampusCode(campusCode), MainActivity.this);
            getVehariCampusFiles();
        }
        //Wah URL Selected
        if (id == 5) {
            CampusSelection.setDefaults("Campus", "Wah", MainActivity.this);
            campusCode = "WAH";
            CampusSelection.setDefaults("campusCode", campusCode, this);
            CampusSelection.setDefaults("campusURL", setCampusCode(campusCode), MainActivity.this);
            CampusSelection.setDefaults("oldCampusURL", setOldCampusCode(campusCode), MainActivity.this);
            getWahCampusFiles();
        }
        //Abbottabad URL Selected
        if (id == 6) {
            CampusSelection.setDefaults("Campus", "Abbottabad", MainActivity.this);
            campusCode = "ATD";
            CampusSelection.setDefaults("campusCode", campusCode, this);
            CampusSelection.setDefaults("campusURL", setCampusCode(campusCode), MainActivity.this);
            CampusSelection.setDefaults("oldCampusURL", setOldCampusCode(campusCode), MainActivity.this);
            getAbbotabadCampusFiles();
        }
        // Runs for every id, so the contacts list and version file are refreshed whichever campus
        // was chosen.
        getCommonFiles();
    }

    public String setCampusCode(String campusCode) {
        String port = Globals.getInstance().port;
        Log.d("Port : ", port);
        String campusURL = "";
        switch (campusCode) {
            case "ISB":
                campusURL = "https://campus1.example:"+ port +"/api/" + CampusSelection.getDefaults("campusCode", this);
                Log.d("Setting Campus URL: ", campusURL);
                break;
            case "LHR":
                campusURL = "https://campus2.example:"+ port +"/api/" + CampusSelection.getDefaults("campusCode", this);
                break;
            case "ATK":
                campusURL = "https://campus3.example:"+ port +"/api/" + CampusSelection.getDefaults("campusCode", this);
                break;
            case "SWL":
                campusURL = "https://campus4.example:"+ port +"/api/" + CampusSelection.getDefaults("campusCode", this);
                break;
            case "VHR":
                campusURL = "https://campus5.example:"+ port +"/api/" + CampusSelection.getDefaults("campusCode", this);
                break;

            case "WAH":
                campusURL = "https://campus6.example:"+ port +"/api/" + CampusSelection.getDefaults("campusCode", this);
                break;
            case "ATD":
                // Abbottabad ignores the Globals port and always uses 8087.
                campusURL = "https://campus7.example:8087/api/" + CampusSelection.getDefaults("campusCode", this);
                break;

        }
        // An unrecognised code matches no case and returns an empty string.
        return campusURL;
    }

    /**
     * Same mapping as setCampusCode but with Globals.oldPort; the result is stored as
     * "oldCampusURL".
     */
    public String setOldCampusCode(String campusCode) {
        String oldPort = Globals.getInstance().oldPort;
        Log.d("Port : ", oldPort);
        String campusURL = "";
        switch (campusCode) {
            case "ISB":
                campusURL = "https://campus1.example:"+oldPort+"/api/" + CampusSelection.getDefaults("campusCode", this);
                break;
            case "LHR":
                campusURL = "https://campus2.example:"+oldPort+"/api/" + CampusSelection.getDefaults("campusCode", this);
                break;
            case "ATK":
                campusURL = "https://campus3.example:"+oldPort+"/api/" + CampusSelection.getDefaults("campusCode", this);
                break;
            case "SWL":
                campusURL = "https://campus4.example:"+oldPort+"/api/" + CampusSelection.getDefaults("campusCode", this);
                break;
            case "VHR":
                campusURL = "https://campus5.example:"+oldPort+"/api/" + CampusSelection.getDefaults("campusCode", this);
                break;

            case "WAH":
                campusURL = "https://campus6.example:"+oldPort+"/api/" + CampusSelection.getDefaults("campusCode", this);
                break;
            case "ATD":
                // Abbottabad again uses the fixed port 8087, and its path is written with a double
                // slash before "api".
                campusURL = "https://campus7.example:8087//api/" + CampusSelection.getDefaults("campusCode", this);
                break;

        }
        return campusURL;
    }

    /**
     * Fetches a version document asynchronously with OkHttp; the caller returns at once and the
     * result is handled in the callbacks below.
     */
    void getVersion(String url) throws IOException {

        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the request off the main thread, so the callbacks cannot touch views
        // directly and post through mHandler instead.
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                e.printStackTrace();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            @Override
            public void onResponse(final Response response) throws IOException {
                if (!response.isSuccessful()) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    // The body is closed before throwing so the connection is released; the
                    // IOException is thrown inside OkHttp's callback, not back to getVersion's
                    // caller.
                    response.body().close();
                    throw new IOException("Unexpected code " + response);

                } else {
                    // The body is read on the callback thread, and only the parsing and the dialog
                    // run on the main thread through the posted Runnable.
                    responseData = response.body().string();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            Type versionType = new TypeToken<Version>() {
                            }.getType();
                            // Gson maps the JSON onto Version; the version field is then logged
                            // with toString, so a response without that field throws
                            // NullPointerException here.
                            Version getRequestVersionData = gson.fromJson(responseData, versionType);
                            Log.d("ResponseDataGetRequest", getRequestVersionData.version.toString());

                            // Any difference from ciitAppVersion shows the update dialog, whether
                            // the served number is higher or lower.
                            if(getRequestVersionData.version != ciitAppVersion){
                                showUpdateDialog();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Non-cancellable dialog whose button opens the store page for the app.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("A New Update is Available");
        builder.setPositiveButton("Update App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The market URI needs an installed store app; when none can handle it,
                    // ActivityNotFoundException switches to the web store page below.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=brinetor.com.ciit")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=brinetor.com.ciit")));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);

        dialog = builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requires two back presses within three seconds to leave: the first press only shows a toast
     * and arms exit.
     */
    @Override
    public void onBackPressed() {
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // After 3 × 1000 = 3000 ms the flag resets, so a second press after that is treated as
            // a first press again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }

    }


    /**
     * Queues the two downloads shared by every campus; the contacts list always comes from the
     * Islamabad folder.
     */
    public void getCommonFiles() {
        //Common for all Campus

        new getTask().execute(Config.base_URL + "Islamabad/Contacts.json", "Contact_Us");
        // The version file is parsed in onPostExecute into "Latest_Version" and "App_Url", which
        // checkAppVersion and popUpError use.
        new getTask().execute(Config.base_URL + "app_version.txt", "App_Version");

    }

    /**
     * Clears cached content, then queues ten downloads tagged with the keys onPostExecute routes
     * on; news, events and notifications come from the same feed host for every campus.
     */
    public void getIslamabadCampusFiles() {
        resetData();
        //Islamabad Files
        new getTask().execute("http://feeds.example:8088/JSON/News.json", "News");
        new getTask().execute("http://feeds.example:8088/JSON/Events.json", "Events");
        // The tag passed as the second argument becomes task_Identifier and decides which key the
        // result is stored under.
        new getTask().execute("http://feeds.example:8088/api/MobileNotifications", "Notifications");
        new getTask().execute(Config.base_URL + "Islamabad/Faculties_Departments.json", "Faculty_Departments");
        new getTask().execute(Config.base_URL + "Islamabad/Undergrad_Programs.json", "UnderGraduate_Programs");
        new getTask().execute(Config.base_URL + "Islamabad/Graduate_Programs.json", "Graduate_Programs");
        new getTask().execute(Config.base_URL + "Islamabad/PHD_Programs.json", "PHD_Programs");
        new getTask().execute(Config.base_URL + "Islamabad/Bus_Routes.json", "Routes");
        new getTask().execute(Config.base_URL + "Islamabad/Campus_Life.json", "Campus_Life");
        new getTask().execute(Config.base_URL + "Islamabad/Dining.json", "Dining");
    }

    /**
     * Same ten downloads as the Islamabad set, with campus files taken from the Lahore folder
     * under Config.base_URL.
     */
    public void getLahoreCampusFiles() {
        resetData();
        //Lahore urls
        new getTask().execute("http://feeds.example:8088/JSON/News.json", "News");
        new getTask().execute("http://feeds.example:8088/JSON/Events.json", "Events");
        new getTask().execute("http://feeds.example:8088/api/MobileNotifications", "Notifications");
        new getTask().execute(Config.base_URL + "Lahore/Faculties_Departments.json", "Faculty_Departments");
        new getTask().execute(Config.base_URL + "Lahore/Undergrad_Programs.json", "UnderGraduate_Programs");
        new getTask().execute(Config.base_URL + "Lahore/Graduate_Programs.json", "Graduate_Programs");
        new getTask().execute(Config.base_URL + "Lahore/PHD_Programs.json", "PHD_Programs");
        new getTask().execute(Config.base_URL + "Lahore/Bus_Routes.json", "Routes");
        new getTask().execute(Config.base_URL + "Lahore/Campus_Life.json", "Campus_Life");
        new getTask().execute(Config.base_URL + "Lahore/Dining.json", "Dining");

    }

    /**
     * Same ten downloads, with campus files from the Attock folder.
     */
    public void getAttockCampusFiles() {
        resetData();
        //Attock Urls
        new getTask().execute("http://feeds.example:8088/JSON/News.json", "News");
        new getTask().execute("http://feeds.example:8088/JSON/Events.json", "Events");
        new getTask().execute("http://feeds.example:8088/api/MobileNotifications", "Notifications");
        new getTask().execute(Config.base_URL + "Attock/Faculties_Departments.json", "Faculty_Departments");
        new getTask().execute(Config.base_URL + "Attock/Undergrad_Programs.json", "UnderGraduate_Programs");
        new getTask().execute(Config.base_URL + "Attock/Graduate_Programs.json", "Graduate_Programs");
        new getTask().execute(Config.base_URL + "Attock/PHD_Programs.json", "PHD_Programs");
        new getTask().execute(Config.base_URL + "Attock/Bus_Routes.json", "Routes");
        new getTask().execute(Config.base_URL + "Attock/Campus_Life.json", "Campus_Life");
        new getTask().execute(Config.base_URL + "Attock/Dining.json", "Dining");

    }

    /**
     * Same ten downloads, with campus files from the Sahiwal folder.
     */
    public void getSahiwalCampusFiles() {
        resetData();
        //Sahiwal urls
        new getTask().execute("http://feeds.example:8088/JSON/News.json", "News");
        new getTask().execute("http://feeds.example:8088/JSON/Events.json", "Events");
        new getTask().execute("http://feeds.example:8088/api/MobileNotifications", "Notifications");
        new getTask().execute(Config.base_URL + "Sahiwal/Faculties_Departments.json", "Faculty_Departments");
        new getTask().execute(Config.base_URL + "Sahiwal/Undergrad_Programs.json", "UnderGraduate_Programs");
        new getTask().execute(Config.base_URL + "Sahiwal/Graduate_Programs.json", "Graduate_Programs");
        new getTask().execute(Config.base_URL + "Sahiwal/PHD_Programs.json", "PHD_Programs");
        new getTask().execute(Config.base_URL + "Sahiwal/Bus_Routes.json", "Routes");
        new getTask().execute(Config.base_URL + "Sahiwal/Campus_Life.json", "Campus_Life");
        new getTask().execute(Config.base_URL + "Sahiwal/Dining.json", "Dining");

    }

    /**
     * Same ten downloads, with campus files from the Vehari folder.
     */
    public void getVehariCampusFiles() {
        resetData();
        //Vehari urls
        new getTask().execute("http://feeds.example:8088/JSON/News.json", "News");
        new getTask().execute("http://feeds.example:8088/JSON/Events.json", "Events");
        new getTask().execute("http://feeds.example:8088/api/MobileNotifications", "Notifications");
        new getTask().execute(Config.base_URL + "Vehari/Faculties_Departments.json", "Faculty_Departments");
        new getTask().execute(Config.base_URL + "Vehari/Undergrad_Programs.json", "UnderGraduate_Programs");
        new getTask().execute(Config.base_URL + "Vehari/Graduate_Programs.json", "Graduate_Programs");
        new getTask().execute(Config.base_URL + "Vehari/PHD_Programs.json", "PHD_Programs");
        new getTask().execute(Config.base_URL + "Vehari/Bus_Routes.json", "Routes");
        new getTask().execute(Config.base_URL + "Vehari/Campus_Life.json", "Campus_Life");
        new getTask().execute(Config.base_URL + "Vehari/Dining.json", "Dining");
    }

    /**
     * Same ten downloads, with campus files from the Wah folder.
     */
    public void getWahCampusFiles() {
        resetData();
        //Wah urls
        new getTask().execute("http://feeds.example:8088/JSON/News.json", "News");
        new getTask().execute("http://feeds.example:8088/JSON/Events.json", "Events");
        new getTask().execute("http://feeds.example:8088/api/MobileNotifications", "Notifications");
        new getTask().execute(Config.base_URL + "Wah/Faculties_Departments.json", "Faculty_Departments");
        new getTask().execute(Config.base_URL + "Wah/Undergrad_Programs.json", "UnderGraduate_Programs");
        new getTask().execute(Config.base_URL + "Wah/Graduate_Programs.json", "Graduate_Programs");
        new getTask().execute(Config.base_URL + "Wah/PHD_Programs.json", "PHD_Programs");
        new getTask().execute(Config.base_URL + "Wah/Bus_Routes.json", "Routes");
        new getTask().execute(Config.base_URL + "Wah/Campus_Life.json", "Campus_Life");
        new getTask().execute(Config.base_URL + "Wah/Dining.json", "Dining");
    }

    /**
     * Same ten downloads, with campus files from the Abbottabad folder.
     */
    public void getAbbotabadCampusFiles() {
        resetData();
        //Abbottabad urls
        new getTask().execute("http://feeds.example:8088/JSON/News.json", "News");
        new getTask().execute("http://feeds.example:8088/JSON/Events.json", "Events");
        new getTask().execute("http://feeds.example:8088/api/MobileNotifications", "Notifications");
        new getTask().execute(Config.base_URL + "Abbottabad/Faculties_Departments.json", "Faculty_Departments");
        new getTask().execute(Config.base_URL + "Abbottabad/Undergrad_Programs.json", "UnderGraduate_Programs");
        new getTask().execute(Config.base_URL + "Abbottabad/Graduate_Programs.json", "Graduate_Programs");
        new getTask().execute(Config.base_URL + "Abbottabad/PHD_Programs.json", "PHD_Programs");
        new getTask().execute(Config.base_URL + "Abbottabad/Bus_Routes.json", "Routes");
        new getTask().execute(Config.base_URL + "Abbottabad/Campus_Life.json", "Campus_Life");
        new getTask().execute(Config.base_URL + "Abbottabad/Dining.json", "Dining");
    }

    /**
     * Empties the ten per-campus keys so a screen never shows the previous campus's data while the
     * new downloads are running; "Contact_Us" is left as it is.
     */
    public void resetData() {
        CampusSelection.setDefaults("News", "", MainActivity.this);
        CampusSelection.setDefaults("Events", "", MainActivity.this);
        CampusSelection.setDefaults("Notifications", "", MainActivity.this);
        CampusSelection.setDefaults("Faculty_Departments", "", MainActivity.this);
        CampusSelection.setDefaults("Graduate_Programs", "", MainActivity.this);
        CampusSelection.setDefaults("UnderGraduate_Programs", "", MainActivity.this);
        CampusSelection.setDefaults("PHD_Programs", "", MainActivity.this);
        CampusSelection.setDefaults("Routes", "", MainActivity.this);
        // Campus life data is cached under "Photo_Gallery", so this is the key that must be
        // cleared, not "Campus_Life".
        CampusSelection.setDefaults("Photo_Gallery", "", MainActivity.this);
        CampusSelection.setDefaults("Dining", "", MainActivity.this);
    }

    /**
     * One GET per instance: execute takes the URL at index 0 and a routing tag at index 1,
     * downloads in the background and stores the body on the main thread.
     */
    private class getTask extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute; the platform runs onPostExecute after
         * doInBackground returns, so the value is in place by then.
         */
        String task_Identifier;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns the whole response body for a 200 reply and an empty string for any other status
         * or exception, so callers cannot tell a failure from an empty file.
         */
        protected String doInBackground(String... urls) {

            task_Identifier = urls[1];
            String stringURL = urls[0];
            Log.d("Check", "DoInbACK");
            String result = "";
            URL url = null;
            try {
                url = new URL(stringURL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");
                // Connect and read each time out after 1000 × 5 = 5000 ms, so a stalled server
                // leaves one task waiting at most about ten seconds.
                urlConnection.setConnectTimeout(1000 * 5);
                urlConnection.setReadTimeout(1000 * 5);
                urlConnection.setDoInput(true);
                Log.d("InputStream", "Connection");
                urlConnection.connect();

                // Only HTTP 200 reads the body; a redirect or error status leaves result empty.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Log.d("InputStream", "200");
                    InputStream in = urlConnection.getInputStream();
                    if (in != null) {
                        result = readStream(in);
                    } else {
                        Log.d("InputStream", "Input Stream is null");
                    }
                } else {
                    Log.d("InputStream", "Response Code not Ok" + Integer.toString(urlConnection.getResponseCode()));
                }
            } catch (ConnectTimeoutException e) {
                // ConnectTimeoutException is the Apache type; HttpURLConnection reports timeouts
                // as SocketTimeoutException, which the next catch handles.
                Toast.makeText(MainActivity.this, "Timeout", Toast.LENGTH_SHORT).show();
            } catch (SocketTimeoutException e) {
                Log.d("InputStream", "SocketTimeout " + e.getMessage());
            } catch (Exception e) {
                Log.d("InputStream", "Exception " + e.getMessage());
            }

            // Still empty unless a 200 body was read.
            return result;
        }

        /**
         * Routes the body to its storage key by tag, then advances the shared counter; it runs on
         * the main thread, so tasks_Counter is never updated by two tasks at once.
         */
        protected void onPostExecute(String result) {
            Log.d("Tasks_Counter", Integer.toString(tasks_Counter));
            // Tags are compared ignoring case, and each tag matches exactly one branch below.
            if (task_Identifier.equalsIgnoreCase("Contact_Us")) {
                Log.d("Response", result);
                CampusSelection.setDefaults("Contact_Us", result, MainActivity.this);
            }
            if (task_Identifier.equalsIgnoreCase("App_Version")) {
                Log.d("Response", result);
                try {
                    // The version file must be a JSON object with string fields "App_Version" and
                    // "URL"; an empty result from a failed download throws JSONException and
                    // stores nothing.
                    JSONObject versionObject = new JSONObject(result);
                    CampusSelection.setDefaults("Latest_Version", versionObject.getString("App_Version"), MainActivity.this);
                    CampusSelection.setDefaults("App_Url", versionObject.getString("URL"), MainActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (task_Identifier.equalsIgnoreCase("News")) {
                Log.d("ResponseNews", result);
                CampusSelection.setDefaults("News", result, MainActivity.this);
            }

            if (task_Identifier.equalsIgnoreCase("Events")) {
                Log.d("Response", result);
                // Events and Notifications skip a result equal to the text "null", leaving
                // whatever is already stored; every other branch stores the result as it is,
                // including an empty string.
                if (!result.equalsIgnoreCase("null")) {
                    CampusSelection.setDefaults("Events", result, MainActivity.this);
                }

            }

            if (task_Identifier.equalsIgnoreCase("Notifications")) {
                Log.d("Response", result);
                if (!result.equalsIgnoreCase("null")) {
                    CampusSelection.setDefaults("Notifications", result, MainActivity.this);
                }

            }

            if (task_Identifier.equalsIgnoreCase("Faculty_Departments")) {
                Log.d("Response", result);
                CampusSelection.setDefaults("Faculty_Departments", result, MainActivity.this);

            }

            if (task_Identifier.equalsIgnoreCase("Graduate_Programs")) {
                Log.d("Response", result);
                CampusSelection.setDefaults("Graduate_Programs", result, MainActivity.this);

            }


            if (task_Identifier.equalsIgnoreCase("UnderGraduate_Programs")) {
                Log.d("Response", result);
                CampusSelection.setDefaults("UnderGraduate_Programs", result, MainActivity.this);

            }
            if (task_Identifier.equalsIgnoreCase("PHD_Programs")) {
                Log.d("Response", result);
                CampusSelection.setDefaults("PHD_Programs", result, MainActivity.this);

            }
            if (task_Identifier.equalsIgnoreCase("Routes")) {
                Log.d("Response", result);
                CampusSelection.setDefaults("Routes", result, MainActivity.this);
            }

            if (task_Identifier.equalsIgnoreCase("Campus_Life")) {
                Log.d("Response", result);
                // The "Campus_Life" download is stored under "Photo_Gallery", the key the campus
                // life screen's data is cleared under in resetData.
                CampusSelection.setDefaults("Photo_Gallery", result, MainActivity.this);
            }

            if (task_Identifier.equalsIgnoreCase("Dining")) {
                Log.d("Response", result);
                CampusSelection.setDefaults("Dining", result, MainActivity.this);
            }


            // Each of the first eleven results raises the counter from 0 up to 11; the twelfth
            // sees 11 and closes the progress dialog. Example: after a loadFiles call queues ten
            // campus tasks plus two common ones, the dialog closes on the last of the twelve,
            // whatever order they finish in.
            if (tasks_Counter == 11) {
                dialog.cancel();
                // The version check runs only after all twelve results, so "Latest_Version" has
                // been written by then, or left as before when the version download failed.
                if (!checkAppVersion()) {
                    popUpError();
                }
            } else
                tasks_Counter++;

        }
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so "a\r\nb" becomes
     * "a\nb\n"; on an IOException the text read so far is returned.
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();

        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e("TAG", "IOException", e);
        } finally {
            try {
                // The finally block closes the stream on both success and failure.
                in.close();
            } catch (IOException e) {
                Log.e("TAG", "IOException", e);
            }
        }
        return sb.toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Online means an active network exists and reports itself connected; with no active network
     * the null check returns false.
     */
    public boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Second theme: swaps the page background and all fourteen tile images; it must run after the
     * views are looked up in onCreate.
     */
    private void theme1() {
        main.setBackgroundResource(R.drawable.background);
        events.setImageResource(R.drawable.events1);
        news.setImageResource(R.drawable.news1);
        notifications.setImageResource(R.drawable.notification2);
        studentPortal.setImageResource(R.drawable.brinetor1);
        transport.setImageResource(R.drawable.transport11);
        dining.setImageResource(R.drawable.dining1);
        prospectus.setImageResource(R.drawable.prospectus1);
        library.setImageResource(R.drawable.library1);
        admission.setImageResource(R.drawable.admission1);
        departments.setImageResource(R.drawable.departments1);
        campuslife.setImageResource(R.drawable.campuslife1);
        contact_us.setImageResource(R.drawable.contactus1);
        why_ciit.setImageResource(R.drawable.whyciit1);
        useful_Links.setImageResource(R.drawable.usefullinks1);
    }

    /**
     * First theme and the default when no valid theme is saved; sets the background and the same
     * fourteen tiles as theme1.
     */
    private void theme0() {
        main.setBackgroundResource(R.drawable.bg2);
        events.setImageResource(R.drawable.new_events);
        news.setImageResource(R.drawable.new_news);
        notifications.setImageResource(R.drawable.new_notifications);
        studentPortal.setImageResource(R.drawable.new_brinetor);
        transport.setImageResource(R.drawable.new_transport);
        dining.setImageResource(R.drawable.new_dining);
        prospectus.setImageResource(R.drawable.new_prospectus);
        library.setImageResource(R.drawable.new_library);
        admission.setImageResource(R.drawable.new_admissions);
        departments.setImageResource(R.drawable.new_departments);
        campuslife.setImageResource(R.drawable.new_campus);
        contact_us.setImageResource(R.drawable.new_contactus);
        why_ciit.setImageResource(R.drawable.new_whyciit);
        useful_Links.setImageResource(R.drawable.new_usefullinks);
    }

}
