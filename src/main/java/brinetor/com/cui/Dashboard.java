/*
 * Shows the logged-in student's profile from the JSON stored under "StudentLoginData" via
 * CampusSelection.getDefaults. onCreate finds the views and setUserData copies fields of the
 * "StudentProfile" object into them.
 */
package brinetor.com.cui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {

    ImageView back;
    TextView title;
    TextView name;
    TextView program;
    TextView reg_courses;
    TextView roll_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard);

        title = (TextView)findViewById(R.id.dashboard_Name);
        name = (TextView)findViewById(R.id.userDetails_Name);
        program = (TextView)findViewById(R.id.userDetails_Program);
        roll_no = (TextView)findViewById(R.id.userDetails_RollNo);
        reg_courses = (TextView)findViewById(R.id.userDetails_RegCourses);

        back = (ImageView) findViewById(R.id.toolbar_Back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });

        setUserData(CampusSelection.getDefaults("StudentLoginData",this));

    }

    /**
     * Parses the JSON again for each field. A missing key or bad JSON throws at that field, so
     * views filled before it keep their text and the rest stay unchanged. title and name both show
     * "studentName"; program shows "cellNo".
     */
    private void setUserData(String myLoginData) {

        try {
            title.setText(new JSONObject(myLoginData).getJSONObject("StudentProfile").getString("studentName"));
            name.setText(new JSONObject(myLoginData).getJSONObject("StudentProfile").getString("studentName"));
            program.setText(new JSONObject(myLoginData).getJSONObject("StudentProfile").getString("cellNo"));
            roll_no.setText(new JSONObject(myLoginData).getJSONObject("StudentProfile").getString("regNumber"));
            reg_courses.setText(new JSONObject(myLoginData).getJSONObject("StudentProfile").getString("currentRegisteredCourses"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
