package brinetor.com.cui;

import android.os.Bundle;

/**
 * The chosen campus's bus routes, listed as UnderGraduate lists programs.
 */
public class Transport extends UnderGraduate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("FileName", "Routes").putExtra("Title", "Transport");
        super.onCreate(savedInstanceState);
    }
}
