/*
 * Menu of six faculty images, each opening Faculty_Departments with a fade transition. Every click
 * passes the same three extras, "Selected_Department", "Title" and "Icon", to that activity: a
 * full faculty name, a shorter display label and a drawable resource id. No state is kept here
 * beyond the view references, and the back button and system back both close the screen with the
 * same fade.
 */
package brinetor.com.cui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class Departments extends AppCompatActivity {

    ImageView back;
    ImageView IT_Science;
    ImageView business_Administration;
    ImageView Engineering;
    ImageView Science;
    ImageView architecture_Design;
    ImageView health_Science;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.departments);

        back = (ImageView) findViewById(R.id.toolbar_Back);
        IT_Science = (ImageView) findViewById(R.id.departments_IT_Science);
        business_Administration = (ImageView) findViewById(R.id.departments_business_Administartion);
        Engineering = (ImageView) findViewById(R.id.departments_Engineering);
        Science = (ImageView) findViewById(R.id.departments_Science);
        architecture_Design = (ImageView) findViewById(R.id.departments_architecture_Design);
        health_Science = (ImageView) findViewById(R.id.departments_health_Science);

        // The literal strings are passed as they are; a receiver that matches
        // "Selected_Department" against data must use the exact same text.
        IT_Science.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Icon" is an int resource id, so the receiver should read it with getIntExtra.
                startActivity(new Intent(Departments.this,Faculty_Departments.class)
                        .putExtra("Selected_Department","Faculty of Information Science & Technology")
                        .putExtra("Title","IT & Science")
                        .putExtra("Icon",R.drawable.it_science));

                // Must follow startActivity, because it sets the animation for the transition that
                // was just started.
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });
        business_Administration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Departments.this,Faculty_Departments.class)
                        .putExtra("Selected_Department","Faculty of Business Administration")
                        .putExtra("Title","Business & Administration")
                        .putExtra("Icon",R.drawable.business_administartion));

                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });
        Engineering.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Departments.this,Faculty_Departments.class)
                        .putExtra("Selected_Department","Faculty of Engineering")
                        .putExtra("Title","Enginerring")
                        .putExtra("Icon",R.drawable.engineering));

                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });
        Science.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Departments.this,Faculty_Departments.class)
                        .putExtra("Selected_Department","Faculty of Science")
                        .putExtra("Title","Science")
                        .putExtra("Icon",R.drawable.science));

                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });
        architecture_Design.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Departments.this,Faculty_Departments.class)
                        .putExtra("Selected_Department","Faculty of Architecture and Design")
                        .putExtra("Title","Archictectuure & Design")
                        .putExtra("Icon",R.drawable.architecture_design));

                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });
        health_Science.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Departments.this,Faculty_Departments.class)
                        .putExtra("Selected_Department","Faculty of Health Sciences")
                        .putExtra("Title","Health & Science")
                        .putExtra("Icon",R.drawable.health_science));

                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });

        // onBackPressed below already applies the fade, and the call after it requests the same
        // animation again.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }
}
