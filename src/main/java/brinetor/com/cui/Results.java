/*
 * Fetches a student's semester results from a server and shows each semester as a card in a list.
 * onCreate calls getMarksFromServer, which shows a blocking progress dialog and hands a JSON body
 * of token and registration number to doPostRequest. doPostRequest sends it without blocking, and
 * OkHttp's callbacks hop back to the main thread through mHandler. On a good reply, loadResults
 * has resultsManagement turn the JSON into Results_Object rows and show either the list or the
 * message view, then installs a ResultsAdapter that fills up to six course rows per card. The
 * progress dialog is shared state that each reply path must cancel.
 */
package brinetor.com.cui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.squareup.okhttp.Callback;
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

public class Results extends AppCompatActivity {

    ImageView back;
    /**
     * One client per activity instance; doPostRequest enqueues its single call on it.
     */
    OkHttpClient client;
    /**
     * Created and shown in getMarksFromServer; because it is not cancelable, it stays on screen
     * until a callback path in doPostRequest or loadResults cancels it.
     */
    ProgressDialog progress;
    /**
     * Bound to the main looper, so OkHttp callbacks, which run on a background thread, can post
     * view and dialog updates back to the UI thread.
     */
    private Handler mHandler;

    /**
     * Shown in place of the RecyclerView when resultsManagement finds no semesters.
     */
    TextView message_TextView;

    private View view_ListView;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    ImageView image;
    TextView Title;
    int icon;
    ImageView toolbar_Icon;
    TextView toolbar_Title;
    String selected_Department;


    Boolean flag = false;
    List myCourses = new ArrayList();

    String resultData = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results);

        client = new OkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());

        back = (ImageView) findViewById(R.id.backbutton);
        message_TextView = (TextView) findViewById(R.id.results_Message);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        view_ListView = findViewById(R.id.results_RecyclerView);
        mRecyclerView = (RecyclerView) findViewById(R.id.results_RecyclerView);
        mRecyclerView.setHasFixedSize(true);

        // The request starts before the layout manager is set below. That is fine because the
        // reply reaches the views only through mHandler on the main thread, and that cannot run
        // until onCreate has returned.
        getMarksFromServer();

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);



    }

    /**
     * Reads the stored token and registration number through CampusSelection.getDefaults and puts
     * them into a JSON body. It then posts that body to the marks URL from CIIT, and the result
     * arrives later through doPostRequest's callbacks.
     */
    private void getMarksFromServer() {
        //HERE WE WILL REQUEST MARKS FROM THE SERVER.


        String token = CampusSelection.getDefaults("UserToken", this);
        String username = CampusSelection.getDefaults("RegNo", this);

        // Not cancelable, so the user cannot dismiss it while the request is pending.
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.show();

        //POST BODY TO HOLD USER TOKEN AND REGISTRATION NUMBER
        JSONObject postbody = new JSONObject();

        try {
            // On a fresh object accumulate acts as a plain put, giving a body such as
            // {"UserToken":"...","regNumber":"..."}.
            postbody.accumulate("UserToken", token);
            postbody.accumulate("regNumber", username);

            Log.d("JSONBody", postbody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Exceptions thrown while building or enqueueing the request are only printed here;
            // the reply itself is handled later in the callbacks.
            doPostRequest(CIIT.getInstance().getMarksURL(this), postbody.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends json as a POST body typed application/json in UTF-8. enqueue returns at once, and
     * exactly one of the two callbacks below runs later on an OkHttp worker thread.
     */
    void doPostRequest(String url, String json) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
          .url(url)
          .post(body)
          .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Reached when no HTTP response arrived at all, for example on a connection error
                // or timeout.
                e.printStackTrace();

                mHandler.post(new Runnable() {
                    //code to cancel dialog goes here
                    @Override
                    public void run() {
                        progress.cancel();
                        Toast.makeText(Results.this, "Server Timeout", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // For a non-2xx status, the dialog is cancelled on the main thread and the body is
                // closed to release the connection. An IOException is then thrown, so this
                // callback ends without parsing anything.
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

                // The body is read here on the worker thread, because string() does blocking I/O
                // and consumes the body. The text is captured in a final variable for the
                // runnable.
                final String responseString = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("Response:", responseString);
                            // This parse is only a check: a reply that is not a JSON object goes
                            // to the catch and shows "Failed" instead of reaching loadResults,
                            // which parses the text again.
                            new JSONObject(responseString);
                            loadResults(responseString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.cancel();
                            Toast.makeText(Results.this, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread. It closes the dialog and then sets a new adapter over a freshly
     * parsed list, so each reply replaces the whole list.
     */
    private void loadResults(String json) {
        progress.cancel();
        mAdapter = new ResultsAdapter(resultsManagement(json));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Turns the reply into one Results_Object per element of the StudentSemestersResult array. As
     * a side effect it switches between the list and the message view.
     */
    private List resultsManagement(String json) {
        List results = new ArrayList();
        Boolean invisible = false;
        Boolean hasResults = false;

        try {
            JSONObject jsonResponse = new JSONObject(json);

            //SEMESTER RESULTS
            if(jsonResponse.getString("StudentSemestersResult") != null){

                JSONArray students_Sem_Results = new JSONArray(jsonResponse.getString("StudentSemestersResult"));
                for (int i = 0; i < students_Sem_Results.length(); i++) {

                    JSONObject semester = students_Sem_Results.getJSONObject(i);
                    Results_Object add_row = new Results_Object();

                    add_row.setSessionName(semester.getString("SessionName"));
                    add_row.setCGPA(semester.getString("CGPA"));
                    add_row.setStatus(semester.getString("ScholisticStatus"));
                    // Courses are kept as raw JSON array text and are parsed only when a card is
                    // bound.
                    add_row.setStudentCoursesResult(semester.getString("StudentCoursesResult"));

                    // invisible never changes, so every row gets false.
                    add_row.setInvisibleDescription(invisible);
                    results.add(add_row);
                    hasResults = true;
                }
            }


            // Example: an array of 3 semesters gives 3 rows and the list is shown. An empty array
            // [] skips the loop, leaves hasResults false and shows the message instead.
            if(hasResults) {
                mRecyclerView.setVisibility(View.VISIBLE);
                message_TextView.setVisibility(View.GONE);
            }
            else {
                mRecyclerView.setVisibility(View.GONE);
                message_TextView.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // If a semester fails to parse, the rows added before it are still returned and
            // visibility is left unchanged.
            e.printStackTrace();
        }


        return results;
    }



    /**
     * readLine strips line terminators and the lines are appended with nothing between them, so an
     * asset holding "a\nb" comes back as "ab". open throws IOException when no asset has that
     * name.
     */
    public static String readFromAssets(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

        // read line by line until end of file
        StringBuilder sb = new StringBuilder();
        String mLine = reader.readLine();
        while (mLine != null) {
            //process line
            sb.append(mLine);
            mLine = reader.readLine();
        }
        reader.close();

        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    //CLASSES
    //RESULT OBJECT CLASS
    public class Results_Object {

        /**
         * Data for one semester card, kept as the strings from the reply; studentCoursesResult
         * holds a JSON array as text.
         */
        protected String sessionName;
        protected String CGPA;
        protected String status;
        protected String studentCoursesResult;
        /**
         * Only resultsManagement sets this, always to false, and onBindViewHolder does not read
         * it.
         */
        protected Boolean invisibleDescription;

        public Results_Object(){

        }

        public Results_Object(String sessionName, String CGPA, String status, String studentCoursesResult, Boolean invisibleDescription){
            this.sessionName = sessionName;
            this.CGPA = CGPA;
            this.status = status;
            this.studentCoursesResult = studentCoursesResult;
            this.invisibleDescription = invisibleDescription;
        }

        public String getSessionName() {
            return sessionName;
        }

        public void setSessionName(String sessionName) {
            this.sessionName = sessionName;
        }

        public String getCGPA() {
            return CGPA;
        }

        public void setCGPA(String CGPA) {
            this.CGPA = CGPA;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStudentCoursesResult() {
            return studentCoursesResult;
        }

        public void setStudentCoursesResult(String studentCoursesResult) {
            this.studentCoursesResult = studentCoursesResult;
        }

        public Boolean getInvisibleDescription() {
            return invisibleDescription;
        }

        public void setInvisibleDescription(Boolean invisibleDescription) {
            this.invisibleDescription = invisibleDescription;
        }
    }

    //ADAPTER
    public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultsViewHolder> {
        /**
         * Holds the list reference passed in; loadResults builds a new adapter for each reply
         * rather than changing this list.
         */
        private List<Results_Object> ResultsList;

        public ResultsAdapter(List<Results_Object> ResultsList) {
            this.ResultsList = ResultsList;
        }

        @Override
        public int getItemCount() {
            // Logs on every call, and RecyclerView calls this often during layout.
            Log.d("results count: ", Integer.toString(ResultsList.size()));
            return ResultsList.size();
        }

        /**
         * Course rows are filled strictly by index 0 to 5. A semester with fewer than six courses
         * is padded with empty courses, so a recycled card shows blank rows rather than another
         * semester's. Courses beyond the sixth are not shown.
         */
        @Override
        public void onBindViewHolder(final ResultsViewHolder holder, final int position) {
            // Example: a semester with 4 courses gets 2 placeholder objects at indices 4 and 5, so
            // rows 5 and 6 show empty text. With 8 courses the padding loop does not run and
            // indices 6 and 7 are never read.
            final Results_Object semester = ResultsList.get(position);
            holder.result_Title.setText(semester.getSessionName());
            holder.result_CGPA.setText("CGPA: "+semester.getCGPA());
            holder.result_Status.setText("Scholistic Status: "+semester.getStatus());

            try {
                JSONArray courses = new JSONArray(semester.getStudentCoursesResult());
                // The placeholder text uses unquoted keys and single quotes, which org.json's
                // lenient parser accepts. Each pass appends a new, separate object.
                while (courses.length() < 6) {
                    courses.put(new JSONObject("{Course_No: '', Title: '', Credits: '', Marks: '', LG: '', GP: ''}"));
                }

                // Each getJSONObject or getString throws when an element is not an object or lacks
                // the key, which jumps to the catch. Text views set before that call show the new
                // values; the rest keep what the recycled card showed last.
                holder.courseNo_Row1.setText(courses.getJSONObject(0).getString("Course_No"));
                holder.courseTitle_Row1.setText(courses.getJSONObject(0).getString("Title"));
                holder.Credit_Row1.setText(courses.getJSONObject(0).getString("Credits"));
                holder.Marks_Row1.setText(courses.getJSONObject(0).getString("Marks"));
                holder.LG_Row1.setText(courses.getJSONObject(0).getString("LG"));
                holder.GP_Row1.setText(courses.getJSONObject(0).getString("GP"));

                holder.courseNo_Row2.setText(courses.getJSONObject(1).getString("Course_No"));
                holder.courseTitle_Row2.setText(courses.getJSONObject(1).getString("Title"));
                holder.Credit_Row2.setText(courses.getJSONObject(1).getString("Credits"));
                holder.Marks_Row2.setText(courses.getJSONObject(1).getString("Marks"));
                holder.LG_Row2.setText(courses.getJSONObject(1).getString("LG"));
                holder.GP_Row2.setText(courses.getJSONObject(1).getString("GP"));

                holder.courseNo_Row3.setText(courses.getJSONObject(2).getString("Course_No"));
                holder.courseTitle_Row3.setText(courses.getJSONObject(2).getString("Title"));
                holder.Credit_Row3.setText(courses.getJSONObject(2).getString("Credits"));
                holder.Marks_Row3.setText(courses.getJSONObject(2).getString("Marks"));
                holder.LG_Row3.setText(courses.getJSONObject(2).getString("LG"));
                holder.GP_Row3.setText(courses.getJSONObject(2).getString("GP"));

                holder.courseNo_Row4.setText(courses.getJSONObject(3).getString("Course_No"));
                holder.courseTitle_Row4.setText(courses.getJSONObject(3).getString("Title"));
                holder.Credit_Row4.setText(courses.getJSONObject(3).getString("Credits"));
                holder.Marks_Row4.setText(courses.getJSONObject(3).getString("Marks"));
                holder.LG_Row4.setText(courses.getJSONObject(3).getString("LG"));
                holder.GP_Row4.setText(courses.getJSONObject(3).getString("GP"));

                holder.courseNo_Row5.setText(courses.getJSONObject(4).getString("Course_No"));
                holder.courseTitle_Row5.setText(courses.getJSONObject(4).getString("Title"));
                holder.Credit_Row5.setText(courses.getJSONObject(4).getString("Credits"));
                holder.Marks_Row5.setText(courses.getJSONObject(4).getString("Marks"));
                holder.LG_Row5.setText(courses.getJSONObject(4).getString("LG"));
                holder.GP_Row5.setText(courses.getJSONObject(4).getString("GP"));

                holder.courseNo_Row6.setText(courses.getJSONObject(5).getString("Course_No"));
                holder.courseTitle_Row6.setText(courses.getJSONObject(5).getString("Title"));
                holder.Credit_Row6.setText(courses.getJSONObject(5).getString("Credits"));
                holder.Marks_Row6.setText(courses.getJSONObject(5).getString("Marks"));
                holder.LG_Row6.setText(courses.getJSONObject(5).getString("LG"));
                holder.GP_Row6.setText(courses.getJSONObject(5).getString("GP"));


            } catch (JSONException e) {
                // The error is only logged; the card is still displayed.
                e.printStackTrace();
            }
        }

        @Override
        public ResultsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.results_card, viewGroup, false);
            return new ResultsViewHolder(itemView);
        }

        //HOLDER CLASS
        public class ResultsViewHolder extends RecyclerView.ViewHolder {

            protected View info_CardView;
            protected View descriptionView;
            protected View titleView;

            protected TextView result_Title;
            protected TextView result_CGPA;
            protected TextView result_Status;

            //Row1
            protected TextView courseNo_Row1;
            protected TextView courseTitle_Row1;
            protected TextView Credit_Row1;
            protected TextView Marks_Row1;
            protected TextView LG_Row1;
            protected TextView GP_Row1;

            //Row2
            protected TextView courseNo_Row2;
            protected TextView courseTitle_Row2;
            protected TextView Credit_Row2;
            protected TextView Marks_Row2;
            protected TextView LG_Row2;
            protected TextView GP_Row2;

            //Row3
            protected TextView courseNo_Row3;
            protected TextView courseTitle_Row3;
            protected TextView Credit_Row3;
            protected TextView Marks_Row3;
            protected TextView LG_Row3;
            protected TextView GP_Row3;

            //Row4
            protected TextView courseNo_Row4;
            protected TextView courseTitle_Row4;
            protected TextView Credit_Row4;
            protected TextView Marks_Row4;
            protected TextView LG_Row4;
            protected TextView GP_Row4;

            //Row5
            protected TextView courseNo_Row5;
            protected TextView courseTitle_Row5;
            protected TextView Credit_Row5;
            protected TextView Marks_Row5;
            protected TextView LG_Row5;
            protected TextView GP_Row5;

            //Row6
            protected TextView courseNo_Row6;
            protected TextView courseTitle_Row6;
            protected TextView Credit_Row6;
            protected TextView Marks_Row6;
            protected TextView LG_Row6;
            protected TextView GP_Row6;

            protected ImageView hideInfo;

            protected TextView date_Time;
            protected TextView obtained_Marks;
            protected TextView total_Marks;

            /**
             * Finds every text view once per inflated card, so binding only sets text. Ids follow
             * results_Card_<field>_Row<n> for n from 1 to 6, matching course indices 0 to 5 in
             * onBindViewHolder.
             */
            public ResultsViewHolder(View resultsView) {
                super(resultsView);

                result_Title = (TextView) resultsView.findViewById(R.id.results_Card_Title);
                result_CGPA = (TextView) resultsView.findViewById(R.id.results_Card_CGPA);
                result_Status = (TextView) resultsView.findViewById(R.id.results_Card_Status);

                //Row1
                courseNo_Row1 = (TextView) resultsView.findViewById(R.id.results_Card_CourseNo_Row1);
                courseTitle_Row1 = (TextView) resultsView.findViewById(R.id.results_Card_CourseTitle_Row1);
                Credit_Row1 = (TextView) resultsView.findViewById(R.id.results_Card_Credit_Row1);
                Marks_Row1 = (TextView) resultsView.findViewById(R.id.results_Card_Marks_Row1);
                LG_Row1 = (TextView) resultsView.findViewById(R.id.results_Card_LG_Row1);
                GP_Row1 = (TextView) resultsView.findViewById(R.id.results_Card_GP_Row1);

                //Row2
                courseNo_Row2 = (TextView) resultsView.findViewById(R.id.results_Card_CourseNo_Row2);
                courseTitle_Row2 = (TextView) resultsView.findViewById(R.id.results_Card_CourseTitle_Row2);
                Credit_Row2 = (TextView) resultsView.findViewById(R.id.results_Card_Credit_Row2);
                Marks_Row2 = (TextView) resultsView.findViewById(R.id.results_Card_Marks_Row2);
                LG_Row2 = (TextView) resultsView.findViewById(R.id.results_Card_LG_Row2);
                GP_Row2 = (TextView) resultsView.findViewById(R.id.results_Card_GP_Row2);

                //Row3
                courseNo_Row3 = (TextView) resultsView.findViewById(R.id.results_Card_CourseNo_Row3);
                courseTitle_Row3 = (TextView) resultsView.findViewById(R.id.results_Card_CourseTitle_Row3);
                Credit_Row3 = (TextView) resultsView.findViewById(R.id.results_Card_Credit_Row3);
                Marks_Row3 = (TextView) resultsView.findViewById(R.id.results_Card_Marks_Row3);
                LG_Row3 = (TextView) resultsView.findViewById(R.id.results_Card_LG_Row3);
                GP_Row3 = (TextView) resultsView.findViewById(R.id.results_Card_GP_Row3);

                //Row4
                courseNo_Row4 = (TextView) resultsView.findViewById(R.id.results_Card_CourseNo_Row4);
                courseTitle_Row4 = (TextView) resultsView.findViewById(R.id.results_Card_CourseTitle_Row4);
                Credit_Row4 = (TextView) resultsView.findViewById(R.id.results_Card_Credit_Row4);
                Marks_Row4 = (TextView) resultsView.findViewById(R.id.results_Card_Marks_Row4);
                LG_Row4 = (TextView) resultsView.findViewById(R.id.results_Card_LG_Row4);
                GP_Row4 = (TextView) resultsView.findViewById(R.id.results_Card_GP_Row4);

                //Row5
                courseNo_Row5 = (TextView) resultsView.findViewById(R.id.results_Card_CourseNo_Row5);
                courseTitle_Row5 = (TextView) resultsView.findViewById(R.id.results_Card_CourseTitle_Row5);
                Credit_Row5 = (TextView) resultsView.findViewById(R.id.results_Card_Credit_Row5);
                Marks_Row5 = (TextView) resultsView.findViewById(R.id.results_Card_Marks_Row5);
                LG_Row5 = (TextView) resultsView.findViewById(R.id.results_Card_LG_Row5);
                GP_Row5 = (TextView) resultsView.findViewById(R.id.results_Card_GP_Row5);

                //Row6
                courseNo_Row6 = (TextView) resultsView.findViewById(R.id.results_Card_CourseNo_Row6);
                courseTitle_Row6 = (TextView) resultsView.findViewById(R.id.results_Card_CourseTitle_Row6);
                Credit_Row6 = (TextView) resultsView.findViewById(R.id.results_Card_Credit_Row6);
                Marks_Row6 = (TextView) resultsView.findViewById(R.id.results_Card_Marks_Row6);
                LG_Row6 = (TextView) resultsView.findViewById(R.id.results_Card_LG_Row6);
                GP_Row6 = (TextView) resultsView.findViewById(R.id.results_Card_GP_Row6);

                // onBindViewHolder does not touch these three views.
                hideInfo = (ImageView) resultsView.findViewById(R.id.results_Card_PlusButton);

                descriptionView = resultsView.findViewById(R.id.results_Card_DescriptionLayout);
                titleView = resultsView.findViewById(R.id.results_Card_TitleLayout);

            }
        }

    }
}
