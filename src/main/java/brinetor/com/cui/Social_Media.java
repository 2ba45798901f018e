/*
 * Shows the social media layout and wires the back icon to the normal back action, with no custom
 * transition.
 */
package brinetor.com.cui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class Social_Media extends AppCompatActivity{

    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_media);

        back = (ImageView) findViewById(R.id.backbutton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the default back handling, so this screen finishes with the system's usual
                // animation.
                onBackPressed();
            }
        });
    }
}
