/*
 * Lists the student's courses as cards and opens Result_Detailed for the one tapped. loadCourses
 * reads the string stored under StudentLoginData, coursesDataManagement parses its
 * lstCourseDetails array into Course_Object items, and CoursesAdapter shows each course's title
 * and number. When that parse fails, invalidJson reloads from the course_portal.txt asset and
 * parses again. Pull-to-refresh repeats loadCourses only while a network is connected. The back
 * control and the back key both end in onBackPressed, which adds a fade transition.
 */
package brinetor.com.cui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course_Portal extends AppCompatActivity {
    ImageView back;
    Toolbar toolbar;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    SwipeRefreshLayout mSwipeRefreshLayout;
    AsyncTask asyncTask;
    Boolean flag = false;
    private View progressBar, recyclerView, view_ListView;
    List myCourses = new ArrayList();
    String coursesData = "";
    ImageLoaderTask obj_Image = new ImageLoaderTask();
    MainActivity http=new MainActivity();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_portal);

        // Routes through the onBackPressed override below, so this tap also gets the fade
        // transition.
        back = (ImageView) findViewById(R.id.decoration_Image);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar = (Toolbar) findViewById(R.id.course_Portal_Toolbar);
        setSupportActionBar(toolbar);
        // The swipe layout wraps the list. Its spinner is cleared in the refresh listener set at
        // the end of onCreate.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.course_Portal_SwipeRefresh);
        view_ListView = this.findViewById(R.id.course_Portal_RecyclerView);
        mRecyclerView = (RecyclerView) findViewById(R.id.course_Portal_RecyclerView);
        // setHasFixedSize(true) lets RecyclerView skip measuring itself again when the adapter's
        // contents change.
        mRecyclerView.setHasFixedSize(true);

        // Courses are parsed before the image loader is configured. CoursesAdapter loads no
        // images, so this order does not affect binding.
        loadCourses();
        //Image Loader Object
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // This uses the same singleton as the other screens. Universal Image Loader keeps
        // whichever configuration arrived first and only warns on later init calls.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

        // Placeholder on loading and on failure, 2-byte RGB_565 bitmaps, and a disk-only cache. No
        // row in this adapter uses these options.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading( R.drawable.img_placeholder )
                .showImageOnFail( R.drawable.img_placeholder )
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();
        // Without a layout manager the RecyclerView lays out no rows, so the adapter set in
        // loadCourses stays invisible until this line.
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The connection check gates only the reload. loadCourses re-reads the
                        // string stored under StudentLoginData and replaces the adapter.
                        if (isConnected()){
                            loadCourses();
                        }
                        else {
                            // setAction with a null listener hides the action button, so the
                            // Snackbar shows only the message.
                            Snackbar.make(view_ListView, "Please check your internet connection", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                        // Runs in both branches. loadCourses works synchronously on the UI thread,
                        // so the spinner is cleared only after the new adapter is set.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }
    /**
     * Precondition: course_portal.txt must parse as a courses object. A parse failure there, or an
     * IOException that leaves the unparsable stored string in coursesData, calls back into this
     * method through coursesDataManagement with no limit.
     */
    private List invalidJson(){
        try {
            coursesData=readFromAssets(this,"course_portal.txt");
            Log.d("DataLoadedFrom=", "Default File");
            // Tells the user that the list now comes from the bundled asset instead of their
            // stored data.
            Toast.makeText(this,"Default File Loaded",Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return coursesDataManagement(coursesData);
    }
    private void loadCourses(){
        // An empty stored string makes new JSONObject throw a JSONException, so the parse falls
        // back to the course_portal.txt asset.
        coursesData = CampusSelection.getDefaults("StudentLoginData", this);
            // Every call builds a fresh adapter, so a refresh replaces the whole list instead of
            // updating rows in place.
            mAdapter = new CoursesAdapter(coursesDataManagement(coursesData));
            mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Expects an object whose lstCourseDetails value is either an array or a string holding array
     * text. getString returns the array's JSON text in the first case, so both forms parse. Each
     * course needs Title, Course_No, StudentClass, Name, course_marks_scheme_id and merger_id
     * (the id the marks are kept under, as in MarksSummary).
     */
    private List coursesDataManagement(String json){
        List lstCourses = new ArrayList();
        // index of the last course added before a parse failure
        int num = 0;
        try {
            // Any failure from here on, including a missing key in any course, drops the courses
            // already added and switches to the asset data.
            JSONObject obj = new JSONObject(json);
            JSONArray arrayCourses = new JSONArray(obj.getString("lstCourseDetails"));
            Course_Object coursePortal_object;
            for(int i=0; i<arrayCourses.length(); i++){
                JSONObject objCourse = arrayCourses.getJSONObject(i);
                coursePortal_object=new Course_Object();
                coursePortal_object.setTitle(objCourse.getString("Title"));
                coursePortal_object.setCourseNo(objCourse.getString("Course_No"));
                coursePortal_object.setSection(objCourse.getString("StudentClass"));
                coursePortal_object.setFaculty(objCourse.getString("Name"));
                coursePortal_object.setCourseMarksScheme_ID(objCourse.getString("course_marks_scheme_id"));
                coursePortal_object.setOfferedCourse_ID(objCourse.getString("merger_id"));
                lstCourses.add(coursePortal_object);
                num = i;
            }
        }catch (JSONException e) {
            e.printStackTrace();
            // Worked case: if courses 0 to 2 parse and course 3 lacks merger_id, num is 2 and the
            // toast reads Invalid JSON2. A failure in course 0 or course 1, or before the loop,
            // shows 0.
            Toast.makeText(this,"Invalid JSON"+Integer.toString(num),Toast.LENGTH_SHORT).show();
            // The partial list is replaced outright by the asset's courses, not merged with them.
            lstCourses = invalidJson();
        }
        return lstCourses;
    }

    /**
     * coursesDataManagement fills only title, course number, section, faculty and the two IDs. The
     * other fields stay null unless the full constructor is used.
     */
    public class Course_Object{
        protected String title;
        protected String courseNo;
        protected String faculty;
        protected String section;
        protected String presents;
        protected String absents;
        protected String lectures;
        protected String department;
        protected String courseMarksScheme_ID;
        protected String offeredCourse_ID;
        /**
         * This is a boxed Boolean, so it is null, not false, when the no-argument constructor is
         * used.
         */
        protected Boolean invisibleDescription;

        /**
         * coursesDataManagement uses this constructor and then calls the setters.
         */
        public Course_Object(){}
        public Course_Object(String title, String courseNo, String faculty, String section, String presents, String absents, String lectures, String department, String courseMarksScheme_ID, String offeredCourse_ID, Boolean invisibleDescription) {
            this.title = title;
            this.courseNo = courseNo;
            this.faculty = faculty;
            this.section = section;
            this.presents = presents;
            this.absents = absents;
            this.lectures = lectures;
            this.department = department;
            this.courseMarksScheme_ID = courseMarksScheme_ID;
            this.offeredCourse_ID = offeredCourse_ID;
            this.invisibleDescription = invisibleDescription;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCourseNo() {
            return courseNo;
        }

        public void setCourseNo(String courseNo) {
            this.courseNo = courseNo;
        }

        public String getFaculty() {
            return faculty;
        }

        public void setFaculty(String faculty) {
            this.faculty = faculty;
        }

        public String getSection() {
            return section;
        }

        public void setSection(String section) {
            this.section = section;
        }

        public String getPresents() {
            return presents;
        }

        public void setPresents(String presents) {
            this.presents = presents;
        }

        public String getAbsents() {
            return absents;
        }

        public void setAbsents(String absents) {
            this.absents = absents;
        }

        public String getLectures() {
            return lectures;
        }

        public void setLectures(String lectures) {
            this.lectures = lectures;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getCourseMarksScheme_ID() {
            return courseMarksScheme_ID;
        }

        public void setCourseMarksScheme_ID(String courseMarksScheme_ID) {
            this.courseMarksScheme_ID = courseMarksScheme_ID;
        }

        public String getOfferedCourse_ID() {
            return offeredCourse_ID;
        }

        public void setOfferedCourse_ID(String offeredCourse_ID) {
            this.offeredCourse_ID = offeredCourse_ID;
        }

        public Boolean getInvisibleDescription() {
            return invisibleDescription;
        }

        public void setInvisibleDescription(Boolean invisibleDescription) {
            this.invisibleDescription = invisibleDescription;
        }
    }
    /**
     * Binds each Course_Object to a course_portal_card row, setting only its title and course
     * number, and starts Result_Detailed on tap.
     */
    public class CoursesAdapter extends  RecyclerView.Adapter<CoursesAdapter.CoursesViewHolder> {

        private List<Course_Object> coursesList;

        public class CoursesViewHolder extends  RecyclerView.ViewHolder {
            protected TextView section, title, courseNo;
            protected View cardView;

            /**
             * Looks up the title, course number and card once per holder, so binding does not
             * repeat findViewById.
             */
            public CoursesViewHolder(View v) {
                super(v);
                title =  (TextView) v.findViewById(R.id.course_Portal_Card_Title);
                courseNo =  (TextView)v.findViewById(R.id.course_Portal_Card_CourseNo);
                cardView = v.findViewById(R.id.course_Portal_Card_CardView);
            }
        }

        public CoursesAdapter(List<Course_Object> coursesList) {
            this.coursesList = coursesList;
        }

        @Override
        public int getItemCount() {
            return coursesList.size();
        }

        @Override
        public void onBindViewHolder(CoursesViewHolder coursesViewHolder, int i) {
            // Declared final so the click listener below can capture the course bound at this
            // position.
            final Course_Object course = coursesList.get(i);
            coursesViewHolder.title.setText(course.getTitle());
            coursesViewHolder.courseNo.setText(course.getCourseNo());


            coursesViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // translationX animates to an absolute offset of 10 pixels, so repeated taps
                    // do not push the card further. The activity starts without waiting for the
                    // animation to end.
                    v.animate().translationX(10);
                    // Extra keys differ from the JSON names: Section carries StudentClass,
                    // selectedOCID carries merger_id, and courseMarksScheme carries
                    // course_marks_scheme_id.
                    startActivity(new Intent(Course_Portal.this,Result_Detailed.class)
                    .putExtra("Title",course.getTitle())
                    .putExtra("CourseNo",course.getCourseNo())
                    .putExtra("Section",course.getSection())
                            .putExtra("selectedOCID",course.getOfferedCourse_ID())
                    .putExtra("courseMarksScheme",course.getCourseMarksScheme_ID()));
                    // Called right after startActivity, so the fade replaces the default opening
                    // animation.
                    overridePendingTransition(R.anim.fadein,R.anim.fadeout);

                }
            });
        }

        @Override
        public CoursesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Passing the parent with attachToRoot false gives the card the parent's layout params
            // and leaves attaching to RecyclerView.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.course_portal_card, viewGroup, false);

            return new CoursesViewHolder(itemView);
        }

    }

    /**
     * Joins the asset's lines with no separator, so newlines are dropped, as in Contact_Us.
     * Reading uses the default charset, which is UTF-8 on Android.
     */
    public static String readFromAssets(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

        // do reading, usually loop until end of file reading
        StringBuilder sb = new StringBuilder();
        String line = reader.readLine();
        while (line != null) {
            sb.append(line);
            line = reader.readLine();
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Shows a title and description in a borderless dialog built from the event_details layout.
     * FEATURE_NO_TITLE must be requested before setContentView. The transparent window background
     * lets the layout's own shape show at its edges.
     */
    private void popMenu(String title, String description){

        LayoutInflater inflater;
        View layout;
        Dialog alertDialog;
        TextView edt_Title,edt_Description;

        alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // inflate with a non-null root attaches to it and returns that root. If this activity has
        // no view with event_Details_Root, root is null and the new layout itself is returned.
        layout =inflater.inflate(R.layout.event_details,(ViewGroup) findViewById(R.id.event_Details_Root));

        edt_Title = (TextView) layout.findViewById(R.id.event_Details_Title);
        edt_Description = (TextView) layout.findViewById(R.id.event_Details_description);

        edt_Title.setText(title);
        edt_Description.setText(description);

        alertDialog.setContentView(layout);
        alertDialog.show();
    }
    /**
     * getActiveNetworkInfo returns null when there is no default network, hence the null check.
     * The call needs the ACCESS_NETWORK_STATE permission.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The activity finishes first, then the override replaces its default exit animation with a
     * fade.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }

}
