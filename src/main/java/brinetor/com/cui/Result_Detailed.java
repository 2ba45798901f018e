/*
 * Shows one course's marks as a list of expandable cards. On creation the activity POSTs a JSON
 * body built from the courseMarksScheme and selectedOCID extras plus the stored registration
 * number and user token. It sends this to a session-marks URL with OkHttp. The reply arrives on a
 * background thread and is handed to the main thread through a main-looper Handler, which closes
 * the progress dialog, checks that the text is a JSON object and builds the adapter.
 * marksManagement flattens four mark groups into Results_Object rows and switches between the list
 * and a message view. ResultsAdapter binds each row and toggles its description, keeping the open
 * or closed state on the row object so that it survives view recycling.
 */
package brinetor.com.cui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Result_Detailed extends AppCompatActivity {


    TextView message_TextView;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    TextView Title;
    int icon;
    ImageView back;
    String selected_Department;
    ImageView image;
    TextView toolbar_Title;
    ImageView toolbar_Icon;
    private View progressBar;
    private View view_ListView;
    OkHttpClient client;
    /**
     * Bound to the main looper, so runnables posted from OkHttp's background callbacks run on the
     * UI thread, where the dialog, toasts and RecyclerView may be touched.
     */
    private Handler mHandler;
    /**
     * Created and shown in getMarksFromServer and cancelled on each path back from the request: a
     * network failure, a non-success status, or a received body.
     */
    ProgressDialog progress;
    Course course;

    Boolean flag=false;
    List myCourses=new ArrayList<>();
    String resultData = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_detailed);

        // instantiate our json client and our handler instance
        client = new OkHttpClient();

        mHandler = new Handler(Looper.getMainLooper());

        back = (ImageView) findViewById(R.id.detailed_back);
        message_TextView = (TextView) findViewById(R.id.result_Detailed_Message);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });


        view_ListView = findViewById(R.id.result_Detailed_RecyclerView);

        mRecyclerView = (RecyclerView) findViewById(R.id.result_Detailed_RecyclerView);
        // Tells RecyclerView that adapter content changes will not change its own size, so it can
        // skip re-measuring itself on such changes.
        mRecyclerView.setHasFixedSize(true);

        // Only builds and enqueues the request. The adapter is attached later by a runnable posted
        // to the main looper, which cannot run before onCreate returns, so the layout manager set
        // below is already in place by then.
        getMarksFromServer();

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }


    private void getMarksFromServer() {

        // Requires the launching intent to carry extras; without any, getExtras() returns null and
        // this line throws.
        String course_Marks_Scheme = getIntent().getExtras().getString("courseMarksScheme");
        String oc_id = getIntent().getExtras().getString("selectedOCID");


        String UserToken = CampusSelection.getDefaults("UserToken", Result_Detailed.this);
        String RegNo = CampusSelection.getDefaults("RegNo", Result_Detailed.this);

        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Please wait...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();


        //make url and json body
        JSONObject jsonBody = new JSONObject();
        try {

            // accumulate on a key not yet present acts like put, so all four keys end up as plain
            // values rather than arrays. In Android's org.json a null value removes the key, so a
            // missing extra or stored default is left out of the body.
            jsonBody.accumulate("regNumber", CIIT.getInstance().getDefaults("RegNo", Result_Detailed.this));
            jsonBody.put("selectedOCID", oc_id);
            jsonBody.accumulate("UserToken", CampusSelection.getDefaults("UserToken", Result_Detailed.this));
            jsonBody.put("courseMarksScheme", course_Marks_Scheme);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //send the post request
        try {

            // Exceptions raised while building or enqueueing the request, such as an unparseable
            // URL, land in the catch below; failures of the call itself arrive through the
            // callback instead.
            doPostRequest(CIIT.getInstance().getSessionMarksURL(this), jsonBody.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends json as an application/json UTF-8 POST body and returns at once. OkHttp runs the call
     * on its own thread and invokes one of the two callback methods there, which is why every UI
     * change below is posted to mHandler.
     */
    void doPostRequest(String url, String json) throws IOException {
        // POST request json type
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, json);

        //creating a request object using built in request builder object
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        //now make the asynchronous call
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                // String.valueOf turns a null exception message into the text "null" before it is
                // logged.
                Log.d("Error getting data", String.valueOf(e.getLocalizedMessage()));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.cancel();

                        Toast.makeText(Result_Detailed.this, "Server Timeout" , Toast.LENGTH_SHORT ).show();


                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Any status outside 200 to 299 counts as failure. The dialog is cancelled through
                // the handler, and the body is closed before throwing because string() is not
                // reached on this path, so nothing else would release it.
                if (!response.isSuccessful()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.cancel();
                        }
                    });
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }

                // string() reads the whole body into memory on the callback thread, keeping the
                // read off the UI thread; only the finished text crosses to the main thread.
                final String responseText = response.body().string();
                Log.d("Marks Response", responseText);
                Log.d("Response",responseText);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.cancel();
                        try {
                            // Parses only to check that the text is a JSON object. If it is not,
                            // the toast is shown and loadMarks is skipped, so no adapter is set.
                            // marksManagement then parses the same text a second time.
                            new JSONObject(responseText);

                            loadMarks(responseText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Result_Detailed.this, "Failed" , Toast.LENGTH_SHORT ).show();
                        }

                    }
                });
            }

        });

    }


    private void loadMarks(String response) {

        // marksManagement also brings either the list or the message into view, so this call
        // updates visibility as well as rows.
        mAdapter = new ResultsAdapter(marksManagement(response));

        mRecyclerView.setAdapter(mAdapter);

    }


    /**
     * Flattens four groups into one list in a fixed order: quiz, assignment, first sessional,
     * second sessional. Each group is read as a string and reparsed as a JSON array. Every entry
     * copies five string fields as given and starts expanded. For example, 2 quiz entries, 1
     * assignment and empty sessional arrays give 3 rows, with the quizzes first.
     */
    private List marksManagement(String response) {
        List myMarks=new ArrayList<>();
        Boolean hasMarks=false;
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // getString throws instead of returning null when the key is absent, so a missing
            // group jumps straight to the catch. A JSON null reads as the text "null", which new
            // JSONArray also rejects.
            if (jsonResponse.getString("QuizMarks") != null) {
                JSONArray jsonQuizMarks = new JSONArray(jsonResponse.getString("QuizMarks"));
                for (int i = 0; i < jsonQuizMarks.length(); i++) {
                    hasMarks=true;
                    JSONObject marks = jsonQuizMarks.getJSONObject(i);
                    Results_Object res=new Results_Object();
                    // Each entry needs all five keys present; a missing one throws and abandons
                    // the rest of the parse the same way a missing group does.
                    res.setId(marks.getString("id"));
                    res.setTotal_Marks(marks.getString("Total_Marks"));
                    res.setObtained_Marks(marks.getString("marks"));
                    res.setDate_Time(marks.getString("Date_Time"));
                    res.setTopic(marks.getString("Q_A_Topic"));
                    res.setInvisibleDescription(false);
                    myMarks.add(res);
                }
            }
            if (jsonResponse.getString("AssignMarks") != null) {
                JSONArray jsonAssignMarks = new JSONArray(jsonResponse.getString("AssignMarks"));
                for (int i = 0; i < jsonAssignMarks.length(); i++) {
                    hasMarks=true;
                    JSONObject marks = jsonAssignMarks.getJSONObject(i);
                    Results_Object res=new Results_Object();
                    res.setId(marks.getString("id"));
                    res.setTotal_Marks(marks.getString("Total_Marks"));
                    res.setObtained_Marks(marks.getString("marks"));
                    res.setDate_Time(marks.getString("Date_Time"));
                    res.setTopic(marks.getString("Q_A_Topic"));
                    res.setInvisibleDescription(false);
                    myMarks.add(res);
                }
            }
            if ((jsonResponse.getString("Sessional1Marks") != null)) {
                JSONArray jsonSessional1Marks = new JSONArray(jsonResponse.getString("Sessional1Marks"));
                for (int i = 0; i < jsonSessional1Marks.length(); i++) {
                    hasMarks=true;
                    JSONObject marks = jsonSessional1Marks.getJSONObject(i);
                    Results_Object res=new Results_Object();
                    res.setId(marks.getString("id"));
                    res.setTotal_Marks(marks.getString("Total_Marks"));
                    res.setObtained_Marks(marks.getString("marks"));
                    res.setDate_Time(marks.getString("Date_Time"));
                    res.setTopic(marks.getString("Q_A_Topic"));
                    res.setInvisibleDescription(false);
                    myMarks.add(res);
                }
            }
            if ((jsonResponse.getString("Sessional2Marks") != null)) {
                JSONArray jsonSessional2Marks = new JSONArray(jsonResponse.getString("Sessional2Marks"));
                for (int i = 0; i < jsonSessional2Marks.length(); i++) {
                    hasMarks=true;
                    JSONObject marks = jsonSessional2Marks.getJSONObject(i);
                    Results_Object res=new Results_Object();
                    res.setId(marks.getString("id"));
                    res.setTotal_Marks(marks.getString("Total_Marks"));
                    res.setObtained_Marks(marks.getString("marks"));
                    res.setDate_Time(marks.getString("Date_Time"));
                    res.setTopic(marks.getString("Q_A_Topic"));
                    res.setInvisibleDescription(false);
                    myMarks.add(res);
                }
            }
            // hasMarks is set only when some group had at least one entry. With all groups empty,
            // the message is shown in place of the list.
            if (hasMarks){
                mRecyclerView.setVisibility(View.VISIBLE);
                message_TextView.setVisibility(View.GONE);
            }else {
                mRecyclerView.setVisibility(View.GONE);
                message_TextView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // On any parse error the returned list holds only the entries read before the failure,
            // and the list and message views keep whatever visibility they already had.
            e.printStackTrace();
        }
        return myMarks;
    }

    /**
     * Concatenates the asset's lines with no separator, since readLine strips line endings: a file
     * holding "ab" then "cd" on two lines gives "abcd". Bytes are decoded with the platform
     * default charset.
     */
    public static String readFromAssets(Context context, String fileName) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
        StringBuilder sb = new StringBuilder();

        String line = reader.readLine();
        while (line != null) {
            sb.append(line);
            line = reader.readLine();
        }

        reader.close();
        return sb.toString();
    }





    /////////////----------------------------------     Resultts_Object Class      ---------------------------/////////////////////




    public class Results_Object{
        protected  String id;
        protected String obtained_Marks;
        protected String total_Marks;
        protected String date_Time;

        protected String Topic;
        /**
         * Whether the card's description is collapsed. It is kept on the row so the state survives
         * recycling. The adapter unboxes it, so it must be set before binding: the no-argument
         * constructor leaves it null, while marksManagement sets it to false for every row.
         */
        protected Boolean invisibleDescription;

        public  Results_Object() {

        }

        public Results_Object(String id, String obtained_Marks, String total_Marks, String date_Time, String topic, Boolean invisibleDescription) {
            this.id = id;
            this.obtained_Marks = obtained_Marks;
            this.total_Marks = total_Marks;
            this.date_Time = date_Time;
            Topic = topic;
            this.invisibleDescription = invisibleDescription;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getObtained_Marks() {
            return obtained_Marks;
        }

        public void setObtained_Marks(String obtained_Marks) {
            this.obtained_Marks = obtained_Marks;
        }

        public String getTotal_Marks() {
            return total_Marks;
        }

        public void setTotal_Marks(String total_Marks) {
            this.total_Marks = total_Marks;
        }

        public String getDate_Time() {
            return date_Time;
        }

        public void setDate_Time(String date_Time) {
            this.date_Time = date_Time;
        }

        public String getTopic() {
            return Topic;
        }

        public void setTopic(String topic) {
            Topic = topic;
        }

        public Boolean getInvisibleDescription() {
            return invisibleDescription;
        }

        public void setInvisibleDescription(Boolean invisibleDescription) {
            this.invisibleDescription = invisibleDescription;
        }
    }


    ///////////////////////------------------------ RESULT ADAPTER -- RECYCLER VIEW ----------------------///////////////////////////


    public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultsViewHolder> {
        /**
         * Holds the caller's list by reference, not a copy; getItemCount and onBindViewHolder read
         * it directly.
         */
        private List<Results_Object> ResultsList;

        /**
         * Looks up the card's views once per inflated card, so each bind only sets text,
         * visibility and icons.
         */
        public class ResultsViewHolder extends RecyclerView.ViewHolder {
            protected TextView marks_Title;
            protected TextView total_Marks;
            protected TextView obtained_Marks;
            protected TextView date_Time;
            protected ImageView hideInfo;
            protected  View info_CardView;
            protected View descriptionView;
            protected View titleView;



            public ResultsViewHolder(View view) {
                super(view);
                marks_Title = (TextView) view.findViewById(R.id.result_Detailed_marks_Title);
                total_Marks = (TextView) view.findViewById(R.id.result_Detailed_Total_Marks);
                obtained_Marks = (TextView) view.findViewById(R.id.result_Detailed_Obtained_Marks);
                date_Time = (TextView) view.findViewById(R.id.result_Detailed_Date);

                hideInfo =  (ImageView) view.findViewById(R.id.result_Detailed_PlusButton);

                descriptionView =  view.findViewById(R.id.result_Detailed_DescriptionLayout);
                
                titleView =  view.findViewById(R.id.result_Detailed_TitleLayout);
            }
        }


        public ResultsAdapter(List<Results_Object> resultsList) {
            this.ResultsList = resultsList;
        }

        @Override
        public int getItemCount() {
            return ResultsList.size();
        }

        @Override
        public void onBindViewHolder(ResultsViewHolder holder, int i) {
            // Final so that the click listener below can read and flip the flag on this same row
            // object.
            final Results_Object markEntry = ResultsList.get(i);

            holder.marks_Title.setText(markEntry.getTopic());
            holder.total_Marks.setText(markEntry.getTotal_Marks());
            holder.obtained_Marks.setText(markEntry.obtained_Marks);
            holder.date_Time.setText(markEntry.getDate_Time());
            // Both flag states are applied explicitly because a recycled holder still shows
            // whatever expanded or collapsed state its previous row left.
            if (!markEntry.invisibleDescription){
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_minus_blue, null));
            }
            if (markEntry.invisibleDescription){
                holder.descriptionView.setVisibility(View.GONE);
                holder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_plus_blue, null));
            }
            // A new listener replaces the old one on every bind, so a recycled card always toggles
            // the row currently bound to it. Writing the flag back to the row lets the state
            // return when the row scrolls into view again.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // toggle the description of this item
                    if (markEntry.invisibleDescription){
                        holder.descriptionView.setVisibility(View.VISIBLE);
                        holder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_minus_blue, null));
                        markEntry.invisibleDescription=false;
                    }else{
                        holder.descriptionView.setVisibility(View.GONE);
                        holder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_plus_blue, null));
                        markEntry.invisibleDescription=true;
                    }

                }
            });

        }

        @Override
        public ResultsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the card gets matching layout params. attachToRoot is false
        // because RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.result_detailed_card, viewGroup, false);
        return new ResultsViewHolder(view);

        }
    }

    /**
     * Back navigation here, including through the toolbar back image, finishes the activity with
     * the fade transition.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
