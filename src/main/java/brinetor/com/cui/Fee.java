/*
 * Shows the static fees layout; creation sets the content view and nothing else.
 */
package brinetor.com.cui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Fee extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fees);
    }
}
