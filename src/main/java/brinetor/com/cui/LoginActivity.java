/*
 * Routes each launch and runs the student login. onCreate checks two stored values in order, a
 * pending notification type before a stored login, so a notification wins even for a logged-in
 * student; only when both are empty does it show the form. The session and program spinners are
 * filled from the server, and a login posts the built registration number and password. The reply
 * is handled back on the main thread, where a successful login is stored and HybridMain opens. A
 * network failure at any step shows only a toast.
 */
package brinetor.com.cui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every launch passes through here. A pending notification type first opens MainActivity, which opens
 * the notification's screen. A stored login goes straight to HybridMain; otherwise the
 * student picks session and program, types roll number and password, and logs in. The guest
 * button opens the campus information screens.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Shared by the spinner requests and the login request; it is created only on the path that
     * shows the form.
     */
    OkHttpClient client;
    /**
     * Bound to the main looper because OkHttp's enqueue callbacks run on a background thread, and
     * views may only be touched on the main thread.
     */
    private Handler mHandler;
    Spinner session, program;
    EditText rollNo, password;
    TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(CampusSelection.getDefaults("Notification_Type", this))) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            // finish followed by return keeps the rest of onCreate from running, so on this path
            // no layout is set and no request is made.
            finish();
            return;
        }
        if (!TextUtils.isEmpty(CampusSelection.getDefaults("StudentLoginData", this))) {
            startActivity(new Intent(LoginActivity.this, HybridMain.class));
            finish();
            return;
        }
        setContentView(R.layout.login);
        client = new OkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());
        session = (Spinner) findViewById(R.id.login_Session);
        program = (Spinner) findViewById(R.id.login_Program);
        rollNo = (EditText) findViewById(R.id.login_RollNo);
        password = (EditText) findViewById(R.id.login_Password);
        message = (TextView) findViewById(R.id.login_Message);

        // Both requests run at once and may answer in either order; each one fills only its own
        // spinner.
        fillSpinner(session, CIIT.getInstance().getsessionListURL(this));
        fillSpinner(program, CIIT.getInstance().getprogramListURL(this));

        ((Button) findViewById(R.id.login_Button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        ((Button) findViewById(R.id.login_Guest)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }

    /**
     * The list is a JSON array of strings.
     */
    private void fillSpinner(final Spinner spinner, String url) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                serverTimeout();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // If the body is not a JSON array, the list stays empty and the spinner is given
                // an empty adapter.
                final List<String> items = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response.body().string());
                    for (int i = 0; i < array.length(); i++) {
                        items.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list is built off the main thread, and only the adapter is set on it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(LoginActivity.this, android.R.layout.simple_spinner_item, items);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /**
     * The registration number takes the form REG/<session>-<program>-<roll>/<campus code>.
     */
    private void login() {
        // Example: session FA20, program BCS, roll " 001 " and campusCode LHR give
        // REG/FA20-BCS-001/LHR. The roll number is trimmed, but the password is sent exactly as
        // typed.
        final String regNumber = "REG/" + session.getSelectedItem() + "-" + program.getSelectedItem() + "-"
                + rollNo.getText().toString().trim() + "/" + CampusSelection.getDefaults("campusCode", this);
        JSONObject postbody = new JSONObject();
        try {
            postbody.put("regNumber", regNumber);
            postbody.put("password", password.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(CIIT.getInstance().getLoginURL(this))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postbody.toString()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                serverTimeout();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The reply is read on the background thread, and only its text is handed to the
                // main thread, where loggedIn parses it.
                final String responseString = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // regNumber is the one built when the button was pressed, so later edits
                        // to the form do not change what gets stored.
                        loggedIn(regNumber, responseString);
                    }
                });
            }
        });
    }

    /**
     * A reply holding UserToken is a login; its whole text is kept as StudentLoginData.
     */
    private void loggedIn(String regNumber, String responseString) {
        try {
            JSONObject reply = new JSONObject(responseString);
            // Any reply without UserToken counts as a refusal and shows its ErrorMessage, or an
            // empty text if there is none.
            if (reply.has("UserToken")) {
                CampusSelection.setDefaults("RegNo", regNumber, this);
                CampusSelection.setDefaults("UserToken", reply.getString("UserToken"), this);
                CampusSelection.setDefaults("studentName", reply.getJSONObject("StudentProfile").getString("studentName"), this);
                // StudentLoginData is written last; it is the value onCreate checks on the next
                // launch to skip the form.
                CampusSelection.setDefaults("StudentLoginData", responseString, this);
                startActivity(new Intent(LoginActivity.this, HybridMain.class));
                finish();
            } else {
                message.setText(reply.optString("ErrorMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            message.setText("Login Failed");
        }
    }

    /**
     * Posted through mHandler because its callers are OkHttp callbacks running off the main
     * thread.
     */
    private void serverTimeout() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, "Server Timeout", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
