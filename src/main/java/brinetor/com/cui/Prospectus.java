/*
 * Shows six buttons, one per undergraduate or graduate prospectus year, plus a back arrow. Each
 * button builds a fixed PDF URL into an ACTION_VIEW intent, so the system picks an app that can
 * open the link, such as a browser or PDF viewer. The back arrow and the system back key both go
 * through onBackPressed, which adds a fade transition.
 */
package brinetor.com.cui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Prospectus extends AppCompatActivity
{
    /**
     * Each button field is paired with one hard-coded document link in onCreate; the field names
     * follow the academic year they open.
     */
    Button undergraduate_prospectus_2015_2016,undergraduate_prospectus_2014_2015,undergraduate_prospectus_2016_2017;
    Button graduate_prospectus_2015_2016, graduate_prospectus_2016_2017, graduate_prospectus_2014_2015;
    ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prospectus);
        back = (ImageView)findViewById(R.id.back);
        undergraduate_prospectus_2015_2016 = (Button)findViewById(R.id.undergraduate_prospectus_2015_2016);
        undergraduate_prospectus_2014_2015 = (Button)findViewById(R.id.undergraduate_prospectus_2014_2015);
        undergraduate_prospectus_2016_2017 = (Button)findViewById(R.id.undergraduate_prospectus_2016_2017);
        graduate_prospectus_2015_2016 = (Button)findViewById(R.id.graduate_prospectus_2015_2016);
        graduate_prospectus_2014_2015 = (Button)findViewById(R.id.graduate_prospectus_2014_2015);
        graduate_prospectus_2016_2017 = (Button)findViewById(R.id.graduate_prospectus_2016_2017);


        // Routes the on-screen back arrow through the same path as the system back key, so both
        // use the fade animation.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If no installed app can handle the link, startActivity throws ActivityNotFoundException
        // from this handler.
        undergraduate_prospectus_2016_2017.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse("http://www.university.example/ro/Prospectus/UG_Prospectus/UGProspectus2016-17.pdf");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        undergraduate_prospectus_2015_2016.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse("http://campus.university.example/NEFiles/prospectus/UndergradProspectus2015-16.pdf");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        undergraduate_prospectus_2014_2015.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://campus.university.example/NEFiles/prospectus/UG-Prospectus2014-15.pdf");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        graduate_prospectus_2016_2017.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse("http://www.university.example/ro/Prospectus/GR_Prospectus/GRProspectus2016-17.pdf");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        graduate_prospectus_2015_2016.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://campus.university.example/NEFiles/prospectus/GradProsp2015-16.pdf");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        graduate_prospectus_2014_2015.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spaces in this file name are percent-encoded as %20 so the string parses as
                // a valid URI.
                Uri uri = Uri.parse("http://campus.university.example/NEFiles/prospectus/Graduate%20Prospectus%202014-15%20Web.pdf");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Must follow super.onBackPressed so the fade animations apply to the finishing
        // transition.
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }
}
