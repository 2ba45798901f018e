/*
 * Presents the admission section as a set of image buttons, each opening another screen with a
 * fade transition, except the programs button, which opens a dialog for picking a degree level.
 * The three dialog choices all launch the same UnderGraduate activity and differ only in the
 * FileName and Title string extras they pass, so what that activity shows depends on those extras.
 * The PhD choice is also gated on the campus string returned by CampusSelection.getDefaults.
 */
package brinetor.com.cui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class Admission extends AppCompatActivity {
    ImageView programs,useful_Links,prospectus,how_to_Apply,
            faculty_Departments,scholarships,back_Button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admission);
        // Every lookup must come after setContentView, because findViewById searches the layout
        // set there; before it the lookups would find nothing and the listener calls below would
        // fail.
        back_Button=(ImageView)findViewById(R.id.back_Button);
        programs=(ImageView)findViewById(R.id.admission_Programs);
        useful_Links=(ImageView)findViewById(R.id.admission_Useful_Links);
        prospectus=(ImageView)findViewById(R.id.admission_Prospectus);
        how_to_Apply=(ImageView)findViewById(R.id.admission_how_to_Apply);
        faculty_Departments=(ImageView)findViewById(R.id.admission_faculty_Departments);
        scholarships=(ImageView)findViewById(R.id.admission_Scholarships);

        // Programs does not start an activity directly; it shows the level-choice dialog built in
        // popMenu, a fresh dialog on each tap.
        programs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMenu();
            }
        });
        useful_Links.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Admission.this,Useful_Links.class));
                // overridePendingTransition is called right after startActivity so the fade
                // replaces the default window animation for this switch; the same pair follows
                // every launch in this class.
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });
        prospectus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Admission.this,Prospectus.class));
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);

            }
        });
        how_to_Apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Admission.this,How_To_Apply.class));
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);

            }
        });
        faculty_Departments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Admission.this,Departments.class));
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);

            }
        });
        scholarships.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Admission.this,Scholarships.class));
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);

            }
        });
        back_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed finishes this screen and returns to the one beneath it, and the
                // fade call after it replaces the exit animation.
                onBackPressed();
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);

            }
        });
    }

    private void popMenu() {
        final Dialog programDialog = new Dialog(this);
        // Dropping the title bar and making the window background transparent leaves the inflated
        // layout's own background as the whole visible dialog.
        programDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        programDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View popup = inflater.inflate(R.layout.program_selection_menu,(ViewGroup)findViewById(R.id.layout_root_menu));

        Button under=(Button)popup.findViewById(R.id.undergratuate_Button);
        Button post=(Button)popup.findViewById(R.id.postgratuate_Button);
        Button phd=(Button)popup.findViewById(R.id.phd_Button);

        under.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiving activity gets two string extras: this button sends
                // UnderGraduate_Programs and Undergraduate, and the next sends Graduate_Programs
                // and Graduate.
                startActivity(new Intent(Admission.this,UnderGraduate.class).
                        putExtra("FileName","UnderGraduate_Programs").putExtra("Title","Undergraduate"));
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Admission.this,UnderGraduate.class)
                        .putExtra("FileName","Graduate_Programs").putExtra("Title","Graduate"));
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });
        phd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The campus string is fetched three times and compared ignoring case, so attock
                // or VEHARI match as well; a match shows a short toast instead of opening the
                // list, and any other campus passes PHD_Programs and PHD.
                if (CampusSelection.getDefaults("Campus",Admission.this).equalsIgnoreCase("Attock")
                        || CampusSelection.getDefaults("Campus",Admission.this).equalsIgnoreCase("Vehari")
                        || CampusSelection.getDefaults("Campus",Admission.this).equalsIgnoreCase("Sahiwal")){
                    Toast.makeText(Admission.this,"This Campus is currently not offering PHD Programs",Toast.LENGTH_SHORT).show();
                }else{
                    startActivity(new Intent(Admission.this,UnderGraduate.class)
                            .putExtra("FileName","PHD_Programs").putExtra("Title","PHD"));
                    overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }}
        });
        // The view becomes the dialog content only after its buttons are wired, and then the
        // dialog is shown.
        programDialog.setContentView(popup);
        programDialog.show();
    }
}
