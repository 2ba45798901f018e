package brinetor.com.cui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import standin.CampusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the campus servers' stand-in, reached through the
 * proxy setting, as a person would: launch, tap, type, wait for the reply, read the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static CampusServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CampusServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Starts a stand-in serving its data as edited; the class's stand-in serves again once it is closed. */
    static AutoCloseable serving(Consumer<JsonObject> edit) throws Exception {
        JsonObject data = new JsonParser().parse(new FileReader("stubs/server/campus-data.json")).getAsJsonObject();
        edit.accept(data);
        File file = File.createTempFile("campus-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.data", file.getPath());
        CampusServer edited = CampusServer.start();
        System.clearProperty("standin.data");
        return () -> {
            edited.close();
            for (String scheme : new String[]{"http", "https"}) System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
        };
    }

    static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Binds the list's rows in turn to one new card, as scrolling recycles it, and gives the card. */
    @SuppressWarnings("unchecked")
    static View rebound(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(positions[0]));
        for (int position : positions) adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Launches the activity that the given one started, checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(expected, next);
    }

    /** Picks the campus on a first run and opens the login form, as a new user does. */
    static LoginActivity loginForm(int campus) throws Exception {
        CampusSelection selection = launch(CampusSelection.class);
        ListView list = selection.findViewById(R.id.campus_selection_list);
        list.performItemClick(list.getChildAt(campus), campus, campus);
        LoginActivity login = follow(selection, LoginActivity.class);
        Spinner program = login.findViewById(R.id.login_Program);
        waitUntil(() -> program.getAdapter() != null && program.getAdapter().getCount() > 0);
        return login;
    }

    /** Fills the login form and presses Login. */
    static void submitLogin(LoginActivity login, String session, String program, String roll, String password) throws Exception {
        select(login.findViewById(R.id.login_Session), session);
        select(login.findViewById(R.id.login_Program), program);
        ((EditText) login.findViewById(R.id.login_RollNo)).setText(roll);
        ((EditText) login.findViewById(R.id.login_Password)).setText(password);
        login.findViewById(R.id.login_Button).performClick();
    }

    /** Logs in at Islamabad and opens the student home. */
    static HybridMain login(String session, String program, String roll, String password) throws Exception {
        LoginActivity login = loginForm(0);
        submitLogin(login, session, program, roll, password);
        waitUntil(login::isFinishing);
        return follow(login, HybridMain.class);
    }

    static HybridMain loginAyesha() throws Exception {
        return login("FA20", "BCS", "001", "ayesha@123");
    }

    static void select(Spinner spinner, String item) throws Exception {
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
        }
        assertEquals(item, spinner.getSelectedItem());
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(50);
        }
    }

    static void waitForText(Activity activity, String text) throws Exception {
        waitUntil(() -> texts(activity).contains(text));
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible texts of the activity's screen, one per line. */
    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
