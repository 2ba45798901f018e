/*
 * Shows a plain screen whose title is the activity's label and whose back image acts as the back
 * key. How_To_Apply and Scholarships reuse it unchanged, so each shows its own label.
 */
package brinetor.com.cui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A screen with its title (the activity's label) and a back button.
 */
public class Why_CIIT extends AppCompatActivity {
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
        ((TextView) findViewById(R.id.plain_Screen_Title)).setText(getTitle());
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed finishes the activity when nothing else handles back.
                onBackPressed();
            }
        });
    }
}
