/*
 * Shows the student's courses as a vertical list of expandable cards. onCreate finds the
 * RecyclerView and calls loadCourses. loadCourses takes the JSON text stored under
 * "StudentLoginData" via CampusSelection.getDefaults, or the bundled asset courses.txt when that
 * text is empty, and passes it to coursesManagement. coursesManagement turns each element of the
 * "lstCourseDetails" array into a Courses_Object, and CoursesAdapter binds those objects to cards
 * inflated from courses_card. Each object's invisibleDescription flag records whether its card's
 * detail section is collapsed, so the state is kept apart from the views that RecyclerView reuses.
 */
package brinetor.com.cui;

import android.content.Context;
import android.os.Bundle;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Courses extends AppCompatActivity {

    ImageView back;
    private View view_ListView;
    int icon;

    TextView Title;
    ImageView image;
    ImageView toolbar_Icon;
    TextView toolbar_Title;
    String selected_Department;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private View progressBar;
    private View recyclerView;

    Boolean flag = false;

    List myCourses = new ArrayList<>();

    /**
     * Raw course JSON; it stays "" if reading the asset fails, and coursesManagement then finds no
     * parsable object and returns an empty list.
     */
    String CoursesData="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.courses);

        back = (ImageView)findViewById(R.id.toolbar_Back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });

        view_ListView = findViewById(R.id.courses_RecyclerView);

        // This is the same view as view_ListView, cast to RecyclerView so that an adapter and a
        // layout manager can be attached to it.
        mRecyclerView = (RecyclerView)findViewById(R.id.courses_RecyclerView);
        // Tells RecyclerView that adapter changes never alter its own size, so it can skip
        // measuring itself again when items change.
        mRecyclerView.setHasFixedSize(true);

        // Must come after mRecyclerView is assigned, because loadCourses calls setAdapter on it;
        // without that assignment this call would fail.
        loadCourses();

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Picks the JSON source, parses it on the calling thread and installs a new CoursesAdapter
     * over the resulting list.
     */
    private void loadCourses() {

        // An empty stored value selects the asset file; any non-empty value is used as is, even if
        // it has no course array.
        if(CampusSelection.getDefaults("StudentLoginData",this).isEmpty()) {
            Toast.makeText(this,"Default File Loaded",Toast.LENGTH_SHORT).show();
            try {
                CoursesData = readFromAssets(this, "courses.txt");
                Log.d("DataLoadedFrom=","Default File");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else{
            CoursesData = CampusSelection.getDefaults("StudentLoginData",this);
            Log.d("DataLoadedFrom=","From Url");
        }
        mAdapter = new CoursesAdapter( coursesManagement(CoursesData));
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Builds one Courses_Object per element of "lstCourseDetails". A JSONException stops the loop,
     * and the objects built before it are still returned. For example, if element 2 of 5 lacks
     * "Lectures", the list holds only elements 0 and 1. Bad top-level JSON gives an empty list,
     * never null.
     */
    private List coursesManagement(String CoursesData) {

        List myList = new ArrayList<>();

        try {
            JSONObject jsonObj;
            jsonObj = new JSONObject(CoursesData);
            // getString returns a nested array as its JSON text, so this accepts either a real
            // array or an array encoded as a string.
            JSONArray jsonCourses = new JSONArray(jsonObj.getString("lstCourseDetails"));
            JSONObject jsonCourse;

            for (int i = 0; i < jsonCourses.length(); i++) {

                jsonCourse = jsonCourses.getJSONObject(i);
                Courses_Object courses_object = new Courses_Object();

                courses_object.setTitle(jsonCourse.getString("Title"));
                courses_object.setCourseNo(jsonCourse.getString("Course_No"));
                courses_object.setSection(jsonCourse.getString("StudentClass"));
                courses_object.setFaculty(jsonCourse.getString("Name"));
                courses_object.setCourseMarksScheme_ID(jsonCourse.getString("course_marks_scheme_id"));
                // optString yields "" when the key is missing, so only this field can be absent
                // without ending the parse; every getString here throws instead.
                courses_object.setOfferedCourse_ID(jsonCourse.optString("offered_course_id"));
                courses_object.setLectures(jsonCourse.getString("Lectures"));
                courses_object.setPresents(jsonCourse.getString("Presents"));
                courses_object.setAbsents(jsonCourse.getString("Absents"));
                courses_object.setDepartment(jsonCourse.getString("Title"));
                // false means expanded, so every card starts with its details shown.
                courses_object.setInvisibleDescription(false);
                myList.add(courses_object);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return myList;
    }
    /**
     * Reads an asset file into one string. An IOException from opening or reading reaches the
     * caller, and the reader is closed only after a full read.
     */
    public static String readFromAssets(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

        // Lines are joined without separators
        StringBuilder sb = new StringBuilder();
        String mLine = reader.readLine();
        while (mLine != null) {
            sb.append(mLine);
            mLine = reader.readLine();
        }
        reader.close();
        return sb.toString();
    }
    /**
     * Shows the given list without copying it, so changes to the list later only appear after the
     * adapter is notified.
     */
    public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.CoursesViewHolder> {

        private List<Courses_Object> CoursesList;

        public CoursesAdapter(List<Courses_Object> myCoursesList) {
            CoursesList = myCoursesList;
        }

        @Override
        public int getItemCount() {
            return CoursesList.size();
        }

        @Override
        public void onBindViewHolder(final CoursesViewHolder courseViewHolder, int i) {

            final Courses_Object course = CoursesList.get(i);

            courseViewHolder.course_Title.setText(course.getTitle());
            courseViewHolder.course_No.setText(course.getCourseNo());
            courseViewHolder.course_Section.setText(course.getSection());
            courseViewHolder.course_Faculty.setText(course.getFaculty());
            courseViewHolder.course_Lectures.setText("Lectures: " + course.getLectures());
            courseViewHolder.course_Presents.setText("Presents: " + course.getPresents());
            courseViewHolder.course_Absents.setText("Absents: " + course.getAbsents());

            // Restores the stored expanded or collapsed state: false shows the details with a
            // minus icon, and true hides them with a plus icon.
            if(course.getInvisibleDescription()==false){
                courseViewHolder.descriptionView.setVisibility(View.VISIBLE);
                courseViewHolder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.circle_minus_blue,null));
            }
            if(course.getInvisibleDescription()==true){
                courseViewHolder.descriptionView.setVisibility(View.GONE);
                courseViewHolder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.circle_plus_blue,null));
            }

            // A new listener on every bind captures the current course, so a tap on a reused card
            // toggles the right object.
            courseViewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The state is written back to the course object as well as to the views, so
                    // the card keeps it after scrolling off screen and being bound again.
                    if(course.getInvisibleDescription()==true){
                        courseViewHolder.descriptionView.setVisibility(View.VISIBLE);
                        courseViewHolder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.circle_minus_blue,null));
                        course.setInvisibleDescription(false);
                    }
                    else{
                        courseViewHolder.descriptionView.setVisibility(View.GONE);
                        courseViewHolder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.circle_plus_blue,null));
                        course.setInvisibleDescription(true);
                    }
                }
            });
        }

        @Override
        public CoursesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.courses_card, viewGroup, false);

            return new CoursesViewHolder(itemView);
        }

        public class CoursesViewHolder extends RecyclerView.ViewHolder {

            protected View info_CardView;
            protected View titleView;

            protected TextView course_Title;
            protected TextView course_No;
            protected TextView course_Faculty;
            protected TextView course_Lectures;
            protected TextView course_Section;
            protected TextView course_Presents;
            protected TextView course_Absents;
            protected ImageView hideInfo;

            protected View descriptionView;

            /**
             * Looks up each child view once, so that binding does not search the card again.
             */
            public CoursesViewHolder(View itemView) {
                super(itemView);
                course_Title = (TextView) itemView.findViewById(R.id.courses_Card_Title);
                course_No = (TextView) itemView.findViewById(R.id.courses_Card_No);
                course_Faculty = (TextView) itemView.findViewById(R.id.courses_Card_Faculty);
                course_Lectures = (TextView) itemView.findViewById(R.id.courses_Card_Lectures);
                course_Section = (TextView) itemView.findViewById(R.id.courses_Card_Section);
                course_Presents = (TextView) itemView.findViewById(R.id.courses_Card_Presents);
                course_Absents = (TextView) itemView.findViewById(R.id.courses_Card_Absents);

                hideInfo = (ImageView) itemView.findViewById(R.id.courses_Card_PlusButton);
                descriptionView = itemView.findViewById(R.id.courses_Card_DescriptionLayout);
                titleView = itemView.findViewById(R.id.courses_Card_TitleLayout);
            }

        }
    }

    /**
     * Holds one course row, with all values kept as strings exactly as they were read from JSON.
     * It is an inner class, so each instance belongs to a Courses activity.
     */
    public class Courses_Object {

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
         * A Boolean object rather than a primitive; coursesManagement always sets it before an
         * object is bound.
         */
        protected Boolean invisibleDescription;

        public Courses_Object() {}

        public Courses_Object(String title, String courseNo, String faculty, String section, String presents, String absents, String lectures, String department, String courseMarksScheme_ID, String offeredCourse_ID , Boolean invisibleDescription) {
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
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }
}
