/*
 * Lists courses from SchemeStudy's built-in list in a vertical RecyclerView through
 * SOSRecyclerAdapter. The back icon returns to the previous screen with a fade transition.
 * Everything is set up once in onCreate, and nothing is fetched from outside the app.
 */
package brinetor.com.cui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class SchemeOfStudies extends AppCompatActivity {

    ImageView backButton;
    RecyclerView sosRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme_of_studies);

        backButton = (ImageView) findViewById(R.id.backbutton);
        sosRecyclerView = (RecyclerView) findViewById(R.id.sosRecyclerView);
        LinearLayoutManager sosRecyclerLayout = new LinearLayoutManager(SchemeOfStudies.this);
        sosRecyclerView.setLayoutManager(sosRecyclerLayout);
        // The list comes from a throwaway SchemeStudy instance, because TempSchemes is an instance
        // method even though it uses no instance fields.
        List<SchemeStudy> schemes = new SchemeStudy().TempSchemes();

        sosRecyclerView.setAdapter(new SOSRecyclerAdapter(schemes));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });


    }
}
