/*
 * Shows dining menus for the campus saved under "Campus". For Islamabad, when a network is
 * available, it fetches a JSON menu file asynchronously with OkHttp and stores the body under the
 * "Dining" key through CampusSelection. It then posts loadDining to the main thread, which reads
 * that stored text, or the bundled asset dining.txt when the stored text is empty, and hands it to
 * loadMenu. loadMenu fills two parallel row lists and gives them to the adapter. For the other
 * named campuses the list is hidden and a placeholder image is shown. mHandler and client must be
 * set up in onCreate before any request is made.
 */
package brinetor.com.cui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dining extends AppCompatActivity {

    /**
     * comingSoon is the placeholder image shown instead of the list for campuses that have no
     * menu.
     */
    ImageView back, comingSoon;
    public RecyclerView recyclerview;
    OkHttpClient client;
    /**
     * Holds the last JSON text chosen by loadDining or invalidJson; loadMenu compares against it
     * to decide whether to retry with the fallback.
     */
    String diningData ="";
    /**
     * data and myMenu are never cleared on success, so each loadMenu call appends to them; the
     * adapter receives these same list objects.
     */
    List<ExpandableListAdapter.Item> data = new ArrayList<>();
    List<Dining_Object> myMenu = new ArrayList<>();
    /**
     * Bound to the main looper because OkHttp callbacks run on a background thread, and toasts and
     * view updates must be posted back through it.
     */
    private Handler mHandler;
    /**
     * Written on the OkHttp thread, then read by the Runnable posted to the main thread.
     */
    String responseData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dining);
        back = (ImageView) findViewById(R.id.back_Button);
        comingSoon = (ImageView)findViewById(R.id.dining_Imageview);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        client = new OkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());

            // Each check reads the stored campus again; it must be non-null, because
            // equalsIgnoreCase is called on it.
            if (CampusSelection.getDefaults("Campus",Dining.this).equalsIgnoreCase("Islamabad")) {
                // When offline no request is made, so the list is made visible but gets no
                // adapter; only the snackbar appears.
                if (isConnected()) {
                    getDiningFromServer();
                }else {
                    Snackbar.make(recyclerview, "Please check your internet connection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                recyclerview.setVisibility(View.VISIBLE);
                comingSoon.setVisibility(View.GONE);
            }
            // A campus that matches none of these names leaves both views at their layout
            // defaults.
            if (CampusSelection.getDefaults("Campus",Dining.this).equalsIgnoreCase("Lahore")) {
                recyclerview.setVisibility(View.GONE);
                comingSoon.setVisibility(View.VISIBLE);
            }
            if (CampusSelection.getDefaults("Campus",Dining.this).equalsIgnoreCase("Attock")) {
                recyclerview.setVisibility(View.GONE);
                comingSoon.setVisibility(View.VISIBLE);
            }
            if (CampusSelection.getDefaults("Campus",Dining.this).equalsIgnoreCase("Sahiwal")) {
                recyclerview.setVisibility(View.GONE);
                comingSoon.setVisibility(View.VISIBLE);
            }
            if (CampusSelection.getDefaults("Campus",Dining.this).equalsIgnoreCase("Vehari")) {
                recyclerview.setVisibility(View.GONE);
                comingSoon.setVisibility(View.VISIBLE);
            }
            if (CampusSelection.getDefaults("Campus",Dining.this).equalsIgnoreCase("Wah")) {
                recyclerview.setVisibility(View.GONE);
                comingSoon.setVisibility(View.VISIBLE);
            }
            if (CampusSelection.getDefaults("Campus",Dining.this).equalsIgnoreCase("Abbottabad")) {
                recyclerview.setVisibility(View.GONE);
                comingSoon.setVisibility(View.VISIBLE);
            }
            // Set whatever campus was matched, including none.
            Config.dining =true;
    }

    public boolean isConnected(){
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network, for example with no connection at all, counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void getDiningFromServer(){
        try {
            // Returns at once; the result arrives later through the callbacks set up in
            // doGetRequest.
            doGetRequest(Config.base_URL+"Islamabad/Dining.json","Dining");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the asset into diningData and returns it; if reading fails, the previous diningData is
     * returned unchanged.
     */
    private String invalidJson(){
        try {
            diningData = readFromAssets(Dining.this, "dining.txt");
            Log.d("DataLoadedFrom=","Default File");
            Toast.makeText(Dining.this,"Default File Loaded",Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return diningData;
    }

    /**
     * identifier is sent as the Authorization header value; getDiningFromServer passes "Dining".
     */
    void doGetRequest(String url,String identifier) throws IOException {
        Request request = new Request.Builder()
                .header("Authorization",identifier)
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                // onFailure runs off the main thread, so the toast is posted through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Dining.this,"Server Timeout", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    // The body is closed before the throw; nothing is stored or loaded for a
                    // non-2xx reply.
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                else {
                    // string() reads the whole body. It is saved to defaults before posting so
                    // that loadDining can read it back from there.
                    responseData = response.body().string();
                    CampusSelection.setDefaults("Dining", responseData, Dining.this);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("ResponseDataGetRequest", responseData);
                            // Runs on the main thread because loadMenu sets the adapter on the
                            // RecyclerView.
                            loadDining();

                        }
                    });
                }
            }
        });
    }

    private void loadDining(){
        // An empty stored value, for example from an empty response body, selects the bundled
        // asset instead.
        if (CampusSelection.getDefaults("Dining", this).isEmpty()){
            Toast.makeText(this,"Default File Loaded",Toast.LENGTH_SHORT).show();
            try {
                diningData = readFromAssets(Dining.this, "dining.txt");
                Log.d("DataLoadedFrom=","Default File");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            diningData = CampusSelection.getDefaults("Dining", this);
            Log.d("DataLoadedFrom=","From Url");
        }
        loadMenu(diningData);
    }

    /**
     * Builds two parallel lists that the adapter reads by the same position: data holds rows (0 =
     * section header, 1 = cafe) and myMenu holds matching objects. Each header row gets a
     * placeholder object named "Header" so both lists keep equal length. Calls append to the lists
     * without clearing them; only the rows of a pass that fails are dropped before the fallback.
     */
    private void loadMenu(String diningData){
        // index of the entry being parsed, shown when parsing fails
        int i = 0;
        try {
            // The top level must be a JSON array; an object or malformed text throws here and goes
            // to the fallback.
            JSONArray menuArray = new JSONArray(diningData);
            Dining_Object header = new Dining_Object();
            header.setName("Header");
            header.setMenuString("");
            header.setType("");
            myMenu.add(header);
            data.add(new ExpandableListAdapter.Item(ExpandableListAdapter.HEADER,"Student Cafe"));
            // First pass, over the whole array: it keeps only entries whose Type is Student_Cafe,
            // ignoring case. Every entry must have a "Type" string, or the pass throws.
            for (i = 0; i < menuArray.length(); i++) {
                JSONObject object = menuArray.getJSONObject(i);
                Dining_Object menu = new Dining_Object();
                if(object.getString("Type").equalsIgnoreCase("Student_Cafe")){
                    menu.setName(object.getString("Name"));
                    menu.setMenuString(object.getString("Menu"));
                    menu.setType(object.getString("Type"));
                    // Row type 1 marks a cafe row; it is added together with myMenu.add so that
                    // positions stay aligned.
                    data.add(new ExpandableListAdapter.Item(1, menu.getName()));
                    myMenu.add(menu);
                }
            }
            header = new Dining_Object();
            header.setName("Header");
            header.setMenuString("");
            header.setType("");
            myMenu.add(header);
            data.add(new ExpandableListAdapter.Item(ExpandableListAdapter.HEADER,"Faculty Cafe"));
            // Second pass over the same array, for Faculty_Cafe. An entry with any other Type
            // appears in neither section.
            for (i = 0; i < menuArray.length(); i++) {
                JSONObject object = menuArray.getJSONObject(i);
                Dining_Object menu = new Dining_Object();
                if(object.getString("Type").equalsIgnoreCase("Faculty_Cafe")){
                    menu.setName(object.getString("Name"));
                    // "Old Staff Cafe" takes Menu as one string. Any other faculty cafe name apart
                    // from the two checked here keeps a null menuString.
                    if (object.getString("Name").equalsIgnoreCase("Old Staff Cafe")){
                        menu.setMenuString(object.getString("Menu"));
                    }
                    if (object.getString("Name").equalsIgnoreCase("Faculty Cafe")){
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Monday to Friday map
                        // to Menu indices 0 to 4; for example, Wednesday is 4, which reads
                        // getString(2). On a weekday, Menu must be an array with at least five
                        // strings, or the JSONException sends the whole load to the fallback.
                        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                        switch (day){
                            case 2: {
                                menu.setMenuString(object.getJSONArray("Menu").getString(0));
                                break;
                            }
                            case 3: {
                                menu.setMenuString(object.getJSONArray("Menu").getString(1));
                                break;
                            }
                            case 4: {
                                menu.setMenuString(object.getJSONArray("Menu").getString(2));
                                break;
                            }
                            case 5: {
                                menu.setMenuString(object.getJSONArray("Menu").getString(3));
                                break;
                            }
                            case 6: {
                                menu.setMenuString(object.getJSONArray("Menu").getString(4));
                                break;
                            }
                            case 7: {
                                menu.setMenuString("Saturday is off");
                                break;
                            }
                            case 1: {
                                menu.setMenuString("Sunday is off");
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    menu.setType(object.getString("Type"));
                    data.add(new ExpandableListAdapter.Item(1, menu.getName()));
                    myMenu.add(menu);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // i is the index reached in the pass that threw, or 0 if the array itself failed to
            // parse; for example, the toast reads "Invalid JSON3".
            Toast.makeText(this,"Invalid JSON"+Integer.toString(i),Toast.LENGTH_SHORT).show();
            // The rows of the failed pass are dropped, and the fallback is read only once.
            data.clear();
            myMenu.clear();
            String fallback = invalidJson();
            // Limits the retry to one. If the asset text is itself invalid, the inner call gets
            // the same string back from invalidJson, the strings compare equal, and it stops.
            if (!diningData.equals(fallback)) loadMenu(fallback);
        }

        // Runs on both the success and failure paths, so after a fallback the adapter is set
        // twice, each time with the same lists.
        recyclerview.setAdapter(new ExpandableListAdapter(data,myMenu));
    }

    /**
     * Joins lines with no separator, so line breaks are dropped; this is harmless for JSON but
     * joins the last and first words of adjacent lines in plain text.
     */
    public static String readFromAssets(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

        StringBuilder sb = new StringBuilder();
        String line = reader.readLine();
        while (line != null) {
            sb.append(line);
            line = reader.readLine();
        }
        reader.close();
        return sb.toString();
    }

    public void onBackPressed(){
        super.onBackPressed();
        // Replaces the default exit animation with a fade.
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }

    /**
     * A non-static inner class, so each instance needs an enclosing Dining; loadMenu creates every
     * one. Header placeholders carry empty type and menuString.
     */
    public class Dining_Object {
        protected String name;
        protected String type;
        protected String menuString;
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName(){
            return name;
        }
        public void setName(String name){
            this.name = name;
        }
        public String getMenuString(){
            return menuString;
        }

        public void setMenuString(String menuString) {
            this.menuString = menuString;
        }
    }
    public void popUpMenu(){
        Toast.makeText(Dining.this,"Hey",Toast.LENGTH_SHORT).show();
    }

}
