package brinetor.com.cui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the manifest's launcher activity, lets the splash pass, follows
 * the screens that pass straight on, and prints the screen the app then shows. Not part of the
 * test run: `mvn -q test -Dtest=Start`.
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + texts(screen));
    }
}
