/*
 * Presents a screen of buttons for admission documents. One button opens the Prospectus activity
 * inside the app. Each other button builds an ACTION_VIEW Intent for its own fixed web address of
 * a PDF or Word file and lets Android choose an installed app, such as a browser, to open it. The
 * back image and the system back key both leave with a fade transition.
 */
package brinetor.com.cui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Useful_Links extends AppCompatActivity {

    Button e_Prospectus;
    Button NTS_NAT_Challan_Form;
    Button NTS_GAT_General_Form;
    Button NTS_Subject_Challan_Form;
    Button Graduate_Admission_guideline;
    Button Under_Grad_Admission_Guideline;
    Button Specimen_Undertaking;
    Button Specimen_Hope_Certificate;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below; otherwise the setOnClickListener calls
        // that follow get a null view.
        setContentView(R.layout.useful_links);
        back = (ImageView) findViewById(R.id.back);
        e_Prospectus = (Button) findViewById(R.id.e_Prospectus);
        NTS_NAT_Challan_Form = (Button) findViewById(R.id.NTS_NAT_Challan_Form);
        NTS_GAT_General_Form = (Button) findViewById(R.id.NTS_GAT_General_Form);
        NTS_Subject_Challan_Form = (Button) findViewById(R.id.NTS_Subject_Challan_Form);
        Graduate_Admission_guideline = (Button) findViewById(R.id.Graduate_Admission_guideline);
        Under_Grad_Admission_Guideline = (Button) findViewById(R.id.Under_Grad_Admission_Guideline);
        Specimen_Undertaking = (Button) findViewById(R.id.Specimen_Undertaking);
        Specimen_Hope_Certificate = (Button) findViewById(R.id.Specimen_Hope_Certificate);


        e_Prospectus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit Intent, so this button stays inside the app instead of handing off
                // to another app.
                startActivity(new Intent(Useful_Links.this, Prospectus.class));
            }
        });

        NTS_NAT_Challan_Form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start a web browser...
                Uri webpage = Uri.parse("https://admissions.comsats.edu.pk/Content/files/NAT_Challan_2015.pdf");
                // The system resolves ACTION_VIEW with an https Uri to an app registered for web
                // links; if none is installed, startActivity throws ActivityNotFoundException.
                Intent webin = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webin);


            }
        });
        NTS_GAT_General_Form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the previous button; only the address differs.
                Uri webpage = Uri.parse("https://admissions.comsats.edu.pk/Content/files/GAT_General_Challan.pdf");
                Intent webin = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webin);

            }
        });
        NTS_Subject_Challan_Form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse("https://admissions.comsats.edu.pk/Content/files/GAT_Subject_Challan.pdf");
                Intent webin = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webin);

            }
        });
        Graduate_Admission_guideline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This address uses plain http and writes spaces in the file name as %20, which
                // Uri.parse keeps unchanged.
                Uri webpage = Uri.parse("http://ww3.comsats.edu.pk/ro/Files/Graduate%20Guide%202015-16%20web.pdf");
                Intent webin = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webin);

            }
        });
        Under_Grad_Admission_Guideline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse("http://ww3.comsats.edu.pk/ro/Files/UG%20Guide%202015-16-%20web.pdf");
                Intent webin = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webin);

            }
        });
        Specimen_Undertaking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Word document address; whether it opens in a viewer or downloads depends on
                // the app the system chooses.
                Uri webpage = Uri.parse("https://admissions.comsats.edu.pk/Content/files/udertaking_speciman.doc");
                Intent webin = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webin);

            }
        });
        Specimen_Hope_Certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse("https://admissions.comsats.edu.pk/Content/files/SpecimenofAffidavit.doc");
                Intent webin = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webin);

            }
        });


        // Goes through onBackPressed so the fade transition also applies to the on-screen back
        // image.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
    @Override
    public void onBackPressed() {
        // Closes the activity first, then overridePendingTransition swaps the default exit
        // animation for the fade pair.
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
