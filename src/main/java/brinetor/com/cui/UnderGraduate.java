/*
 * Shows a list of expandable program or route cards chosen by the "FileName" extra. onCreate
 * checks connectivity and calls getProgramsFromServer, which picks the JSON address for that name
 * and passes it to doGetRequest. The OkHttp callback stores the body through CampusSelection under
 * the same name, then posts loadPrograms to the main thread. loadPrograms reads the stored string
 * back, or a bundled asset when it is empty, parses it with undergraduateProgramsManagement and
 * installs a ProgramsAdapter. Each card keeps its expanded or collapsed state in its own
 * Programs_Object, so recycled views do not lose it.
 */
package brinetor.com.cui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnderGraduate extends AppCompatActivity {

    /*****************Class Variables ************************/
    private RecyclerView mRecyclerView;
    private View recyclerView;
    private View progressBar;
    private View view_ListView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    Boolean flag = false;
    TextView toolbar_Title;
    ImageView back;
    List myPrograms = new ArrayList();
    OkHttpClient client;
    /**
     * Bound to the main looper so callbacks arriving on OkHttp's worker thread can post UI work
     * back to the main thread.
     */
    private Handler mHandler;
    /**
     * Written on the OkHttp worker thread in onResponse and read in the posted Runnable, which
     * runs after that write.
     */
    String responseData = "";
    String programsData = "";
    /**
     * Serves as the key for stored data, as the asset name (plus ".txt") and as the choice of
     * request address.
     */
    String file_Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.undergraduate);

        // Both extras must be present. Only "UnderGraduate_Programs", "Graduate_Programs",
        // "PHD_Programs" and "Routes" match a branch in getProgramsFromServer; any other name sends no request.
        file_Name = getIntent().getExtras().getString("FileName");
        back = (ImageView) findViewById(R.id.back);
        toolbar_Title = (TextView) findViewById(R.id.undergraduate_Toolbar_Title);
        // The toolbar text comes straight from the "Title" extra.
        toolbar_Title.setText(getIntent().getExtras().getString("Title"));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        view_ListView = findViewById(R.id.undergraduate_RecyclerView);
        mRecyclerView = (RecyclerView) findViewById(R.id.undergraduate_RecyclerView);
        mRecyclerView.setHasFixedSize(true);
        client = new OkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());

        // When offline no request is sent, so loadPrograms is not reached from here and the list
        // gets no adapter; only the Snackbar appears.
        if (isConnected()) {
            getProgramsFromServer();
        } else {
            Snackbar.make(view_ListView, "Please check your internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        // Setting the layout manager after the request is enqueued still works, because the
        // adapter is attached later, when loadPrograms runs on the main thread.
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null
     * NetworkInfo gives false.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * contentEquals compares the whole name, so at most one branch matches; a name that differs
     * only in case matches none.
     */
    private void getProgramsFromServer() {

        try {
            // Each name maps to a JSON file under Config.base_URL + "Islamabad/", and "Routes" to the
            // stored campus's folder. The same name is sent as the Authorization header value.
            if (file_Name.contentEquals("UnderGraduate_Programs")) {
                doGetRequest(Config.base_URL + "Islamabad/Undergrad_Programs.json", "UnderGraduate_Programs");
            }
            if (file_Name.contentEquals("Graduate_Programs")) {
                doGetRequest(Config.base_URL + "Islamabad/Graduate_Programs.json", "Graduate_Programs");
            }
            if (file_Name.contentEquals("PHD_Programs")) {
                doGetRequest(Config.base_URL + "Islamabad/PHD_Programs.json", "PHD_Programs");
            }
            if (file_Name.contentEquals("Routes")) {
                doGetRequest(Config.base_URL + CampusSelection.getDefaults("Campus", this) + "/Bus_Routes.json", "Routes");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * enqueue runs the call on OkHttp's own thread and returns at once, so both callbacks below
     * run off the main thread and must post any UI work through mHandler.
     */
    void doGetRequest(String url, String authorization) throws IOException {
        Request request = new Request.Builder()
                .header("Authorization", authorization)
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                //Handle Timeout
                e.printStackTrace();
                // A Toast needs a Looper thread, so it is posted to the main handler; this path
                // does not call loadPrograms.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UnderGraduate.this, "Server Timeout", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Any status outside 200–299 closes the body and throws, so nothing is stored and
                // loadPrograms is not posted.
                if (!response.isSuccessful()) {
                    //Handle Unsuccessful Call
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                // string() reads the whole body and closes it, so the body can be consumed only
                // once.
                responseData = response.body().string();
                // Each branch stores under a key equal to file_Name, which is the key loadPrograms
                // reads back; a successful fetch replaces whatever was stored before.
                if (file_Name.contentEquals("UnderGraduate_Programs")) {
                    CampusSelection.setDefaults("UnderGraduate_Programs", responseData, UnderGraduate.this);
                }
                if (file_Name.contentEquals("Graduate_Programs")) {
                    CampusSelection.setDefaults("Graduate_Programs", responseData, UnderGraduate.this);
                }
                if (file_Name.contentEquals("PHD_Programs")) {
                    CampusSelection.setDefaults("PHD_Programs", responseData, UnderGraduate.this);
                }
                if (file_Name.contentEquals("Routes")) {
                    CampusSelection.setDefaults("Routes", responseData, UnderGraduate.this);
                }
                // Parsing and adapter setup touch views, so they are posted to the main thread
                // after the body is stored.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ResponseDataGetRequest", responseData);
                        //Fill the list on the main thread
                        loadPrograms();
                    }
                });
            }
        });
    }

    /**
     * Falls back to assets only when the stored string is empty: for example, with file_Name
     * "Routes" and an empty stored value it reads "Routes.txt". Any exception while reading stored
     * data shows "Please check server" and leaves programsData as it was. The parse below then
     * uses that value, and an empty string gives no items.
     */
    private void loadPrograms() {

        try {
            String checkDefaults = CampusSelection.getDefaults(file_Name, UnderGraduate.this);
            if (checkDefaults.isEmpty()) {
                Toast.makeText(UnderGraduate.this, "Default File Loaded", Toast.LENGTH_SHORT).show();
                try {
                    programsData = readFromAssets(UnderGraduate.this, file_Name + ".txt");
                    Log.d("DataLoadedFrom=", "Default File");
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(UnderGraduate.this, "Cannot load default file", Toast.LENGTH_SHORT).show();
                }
            } else {
                programsData = CampusSelection.getDefaults(file_Name, UnderGraduate.this);
                Log.d("DataLoadedFrom=", "From Url");
            }
        } catch (Exception e) {
            Toast.makeText(UnderGraduate.this, "Please check server", Toast.LENGTH_SHORT).show();
        }
        // Each run builds a new adapter that replaces any earlier one.
        mAdapter = new ProgramsAdapter(undergraduateProgramsManagement(programsData));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Expects a JSON array of objects that have "Title" and "Description" strings. Items are added
     * one at a time, so a JSONException partway through keeps the items parsed before it. Empty or
     * unparsable input yields an empty list.
     */
    private List undergraduateProgramsManagement(String undergraduateObject) {
        List undergraduateList = new ArrayList();

        try {
            JSONArray jsonArray = new JSONArray(undergraduateObject);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Programs_Object programs_object = new Programs_Object();
                programs_object.setTitle(jsonObject.getString("Title"));
                // Turns each char back into one Latin-1 byte and decodes the bytes again as UTF-8,
                // so "Ã©" (U+00C3, U+00A9) becomes bytes C3 A9 and then "é"; chars above U+00FF
                // turn into '?' bytes first.
                programs_object.setDescription(new String(jsonObject.getString("Description").getBytes("ISO-8859-1"), "UTF-8"));
                // New cards start collapsed.
                programs_object.setInvisibleDescription(true);
                undergraduateList.add(programs_object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return undergraduateList;
    }

    /**
     * Lines are joined with no separator, so a file split as "[{" and "}]" yields "[{}]"; this
     * suits JSON, where line breaks between tokens carry no meaning. The reader uses the platform
     * default charset.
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

    /*****************Inner Classes *************************/
    public class ProgramsAdapter extends RecyclerView.Adapter<ProgramsAdapter.ProgramsViewHolder> {
        /**
         * Keeps the reference it was given and reads items from it by index.
         */
        private List<Programs_Object> ProgramsList;

        public ProgramsAdapter(List<Programs_Object> programsList) {
            ProgramsList = programsList;
        }

        @Override
        public int getItemCount() {
            return ProgramsList.size();
        }

        @Override
        public void onBindViewHolder(final ProgramsViewHolder programViewHolder, int i) {
            // Declared final so the click listener below can read and update this item's state.
            final Programs_Object currentProgram = ProgramsList.get(i);
            programViewHolder.title.setText(currentProgram.getTitle());
            programViewHolder.description.setText(Html.fromHtml(currentProgram.getDescription()));

            // Visibility and icon are both set from the item's flag on every bind, because a
            // recycled holder may still show another item's state.
            if (currentProgram.invisibleDescription == false) {
                programViewHolder.descriptionView.setVisibility(View.VISIBLE);
                programViewHolder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_minus_blue, null));
            }
            if (currentProgram.invisibleDescription == true) {
                programViewHolder.descriptionView.setVisibility(View.GONE);
                programViewHolder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_plus_blue, null));
            }

            // Each bind sets a new listener in place of the old one, so a click always toggles the
            // item currently bound to this holder.
            programViewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentProgram.invisibleDescription == true) {
                        programViewHolder.descriptionView.setVisibility(View.VISIBLE);
                        programViewHolder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_minus_blue, null));
                        currentProgram.invisibleDescription = false;
                    } else {
                        programViewHolder.descriptionView.setVisibility(View.GONE);
                        programViewHolder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_plus_blue, null));
                        currentProgram.invisibleDescription = true;
                    }
                }
            });
        }

        @Override
        public ProgramsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.undergraduate_card, viewGroup, false);
            return new ProgramsViewHolder(itemView);
        }

        public class ProgramsViewHolder extends RecyclerView.ViewHolder {
            protected TextView title;
            protected TextView description;
            protected ImageView hideInfo;
            protected View descriptionView;
            protected View titleView;

            public ProgramsViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.undergraduate_Card_Title);
                description = (TextView) itemView.findViewById(R.id.undergraduate_Card_Description);
                hideInfo = (ImageView) itemView.findViewById(R.id.undergraduate_Card_PlusButton);
                descriptionView = itemView.findViewById(R.id.undergraduate_Card_DescriptionLayout);
                titleView = itemView.findViewById(R.id.undergraduate_Card_TitleLayout);
            }
        }
    }

    /**
     * Non-static inner class, so each instance holds a reference to the activity.
     * invisibleDescription true means the card is collapsed, and every item built in this file
     * sets it before binding.
     */
    public class Programs_Object {
        protected String title;
        protected String description;
        protected Boolean invisibleDescription;

        public Boolean getInvisibleDescription() {
            return invisibleDescription;
        }

        public void setInvisibleDescription(Boolean invisibleDescription) {
            this.invisibleDescription = invisibleDescription;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

    }
    /*****************Inner Classes *************************/

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a fade.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

}
