/*
 * Shows the course_registration layout and nothing else, with no fields, listeners or data
 * loading.
 */
package brinetor.com.cui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Course_Registration extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_registration);
    }
}
