/*
 * Checks campus selection from a first launch: the splash leads to a seven-item campus list, and
 * tapping a campus stores its name, code and URLs and opens login. A later launch with a campus
 * already stored goes straight to login, and the seventh campus is refused with a toast.
 */
package brinetor.com.cui;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CampusSelectionTest extends AppTest {

    @Test
    public void firstRunPicksCampusThenLaterRunsGoToLogin() {
        Splash splash = launch(Splash.class);
        // Moves the main looper's clock on by one second, so anything the splash posted with a
        // delay up to that runs before the test follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CampusSelection selection = follow(splash, CampusSelection.class);
        ListView list = selection.findViewById(R.id.campus_selection_list);
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(texts(selection).contains("Abbottabad"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Islamabad", CampusSelection.getDefaults("Campus", selection));
        assertEquals("ISB", CampusSelection.getDefaults("campusCode", selection));
        assertEquals("https://portal-one.example:8088/api/ISB", CampusSelection.getDefaults("campusURL", selection));
        // Only the start of the old URL is checked, not its port or path.
        assertTrue(CampusSelection.getDefaults("oldCampusURL", selection).startsWith("https://portal-one.example:"));
        assertEquals(LoginActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());

        // A campus is now stored, so a fresh launch must forward to login at once.
        CampusSelection again = launch(CampusSelection.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Taps the first screen's list again, so a later choice overwrites the stored URL.
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals("https://portal-five.example:8098/api/VHR", CampusSelection.getDefaults("campusURL", selection));
    }

    @Test
    public void abbottabadIsUnavailable() {
        CampusSelection selection = launch(CampusSelection.class);
        ListView list = selection.findViewById(R.id.campus_selection_list);
        list.performItemClick(list.getChildAt(6), 6, 6);
        assertEquals("Campus Unavailable", latestToast());
        // No screen starts for an unavailable campus.
        assertEquals(null, shadowOf(selection).getNextStartedActivity());
    }
}
