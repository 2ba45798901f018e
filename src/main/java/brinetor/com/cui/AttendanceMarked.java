/*
 * Confirms a marked attendance: it shows the current date and time, renders the HTML passed in the
 * message extra, and has a close button that starts HybridMain with a fade.
 */
package brinetor.com.cui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class AttendanceMarked extends AppCompatActivity {
    HtmlTextView messageView;
    TextView mDate, mTime;

    Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_marked);
        closeButton = (Button) findViewById(R.id.close_button);
        messageView = (HtmlTextView) findViewById(R.id.main_message);
        mDate = (TextView) findViewById(R.id.attendance_mark_date);
        mTime = (TextView) findViewById(R.id.attendance_mark_time);

        // Each string comes from its own Date made at creation in the device locale; the date
        // reads day-month-four-digit-year, and the time uses a 12-hour hour with no AM/PM marker,
        // so 14:05 shows as 02:05.
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        String time = new SimpleDateFormat("hh:mm", Locale.getDefault()).format(new Date());

        mDate.setText(date);
        mTime.setText(time);

        String html_str = getIntent().getStringExtra("message");
        // An empty message shows the literal text null; otherwise the string is rendered as HTML,
        // with image tags resolved from app resources through HtmlResImageGetter.
        if (!html_str.isEmpty()) {
            messageView.setHtml(html_str, new HtmlResImageGetter(messageView));
        } else {
            messageView.setText("null");

        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close launches HybridMain as a new activity rather than finishing this one.
                startActivity(new Intent(AttendanceMarked.this, HybridMain.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });

    }

}
