/*
 * Launches activities that no other screen starts, building only the state each one reads: a
 * stored login for the course screens, empty login data for the bundled fallback, shadow camera
 * info for the camera dialog. Lists are read through the row helper, which only sees laid-out
 * children, hence the tall h3000dp qualifier on the longer lists. The two scanner dialog fragments
 * are shown on a Fee host, and the main looper is idled after showing and after every press so
 * fragment transactions and listener callbacks run before the asserts; each test then checks which
 * values reach the listener.
 */
package brinetor.com.cui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens that no screen of the app starts, each started the way its code expects. */
public class UnstartedScreensTest extends AppTest {

    /**
     * RecyclerView only creates children for visible rows; a 3000dp-tall screen lays all of them
     * out so row() can find any course by text.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void coursePortalOpensACoursesMarksOrSaysThereAreNone() throws Exception {
        // The stored login supplies the student's courses; with empty login data the portal falls
        // back to bundled courses instead.
        loginAyesha();
        Course_Portal portal = launch(Course_Portal.class);
        RecyclerView courses = portal.findViewById(R.id.course_Portal_RecyclerView);
        row(courses, "CSC211").performClick();
        Result_Detailed marks = follow(portal, Result_Detailed.class);
        waitForText(marks, "Quiz 1: Arrays and Lists");
        String shown = texts(marks);
        // texts joins strings with newlines, so each assessment title must be followed by its two
        // numbers in exactly this order.
        assertTrue(shown, shown.contains("Quiz 2: Stacks and Queues\n10\n5\n")
                && shown.contains("Assignment 1: Linked lists\n10\n9\n") && shown.contains("Sessional I\n10\n7.5\n"));
        assertFalse(shown.contains("No marks available"));

        // HUM110 has no marks, so its detailed screen must show the message instead of a list.
        row(courses, "HUM110").performClick();
        Result_Detailed none = follow(portal, Result_Detailed.class);
        waitForText(none, "No marks available");
    }

    @Test
    public void coursesFoldAndUnfoldToFacultySectionAndAttendance() throws Exception {
        loginAyesha();
        Courses screen = launch(Courses.class);
        View title = row(screen.findViewById(R.id.courses_RecyclerView), "CSC211").findViewById(R.id.courses_Card_TitleLayout);
        // Section, teacher and attendance counts appear together under the course title while the
        // card is unfolded.
        String details = "BCS-3A\nDr. Imran Ali\nLectures: 6\nPresents: 5\nAbsents: 1\n";
        assertTrue(texts(screen), texts(screen).contains(details));
        // Each tap on the title toggles the details: the first hides them, the second shows the
        // same text again.
        title.performClick();
        assertFalse(texts(screen).contains("Dr. Imran Ali"));
        title.performClick();
        assertTrue(texts(screen).contains(details));
    }

    /** With no login data, as logging out leaves it, both course lists show the bundled courses. */
    @Test
    public void coursePortalAndCoursesFallBackToTheBundledCourses() throws Exception {
        // An empty string is what logout leaves, so this reproduces the logged-out state without
        // going through the form.
        CampusSelection.setDefaults("StudentLoginData", "", RuntimeEnvironment.getApplication());
        for (Class<? extends Activity> screen : Arrays.asList(Course_Portal.class, Courses.class)) {
            Activity opened = launch(screen);
            // The toast is checked right after launch, before waiting on the list.
            assertEquals("Default File Loaded", latestToast());
            waitForText(opened, "Introduction to Information and Communication Technologies\nCSC101\n");
        }
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void schemeOfStudiesListsItsTwelveCourses() throws Exception {
        SchemeOfStudies scheme = launch(SchemeOfStudies.class);
        RecyclerView list = scheme.findViewById(R.id.sosRecyclerView);
        // Exactly twelve children only appear because the tall qualifier lets every row be laid
        // out.
        waitUntil(() -> list.getChildCount() == 12);
        String shown = texts(scheme);
        assertTrue(shown, shown.startsWith("ADA181\n6(0, 6)\nFoundation Studio I\nADA181\nARC190\n"));
        assertTrue(shown.contains("ARC571\n3(3, 0)\nHistory of Philosophy of Arts and Architecture VII\nARC471 ,ARC472\n"));
    }

    @Test
    public void placeholderScreensOpenAndBackButtonsGoBack() {
        for (Class<? extends Activity> screen : Arrays.asList(Fee.class, Settings.class, ListQuizes.class,
                Course_Registration.class, GpaCalculator.class, Athletics.class, Social_Media.class)) {
            Activity opened = launch(screen);
            // Each placeholder must have set exactly one content view and not finish itself on
            // start.
            assertEquals(screen.getSimpleName(), 1, ((ViewGroup) opened.findViewById(android.R.id.content)).getChildCount());
            assertFalse(opened.isFinishing());
        }
        Athletics athletics = launch(Athletics.class);
        assertTrue(texts(athletics).contains("Athletics"));
        athletics.findViewById(R.id.back_Button).performClick();
        assertTrue(athletics.isFinishing());
        Social_Media social = launch(Social_Media.class);
        assertTrue(texts(social).contains("Social Media"));
        social.findViewById(R.id.backbutton).performClick();
        assertTrue(social.isFinishing());
    }

    @Test
    public void cameraSelectorListsCamerasAndHandsTheChosenOneOnOk() {
        // Two registered cameras give the dialog two items, labelled in camera-index order.
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, camera(Camera.CameraInfo.CAMERA_FACING_FRONT));
        Fee host = launch(Fee.class);
        List<Integer> chosen = new ArrayList<>();
        // The second argument is the camera preselected when the dialog opens; chosen::add records
        // what the listener receives.
        CameraSelectorDialogFragment.newInstance(chosen::add, 0).show(host.getSupportFragmentManager(), "camera");
        AlertDialog dialog = latestDialog();
        ListView items = dialog.getListView();
        assertEquals("Select Camera", shadowOf(dialog).getTitle().toString());
        assertEquals(Arrays.asList("Rear Facing", "Front Facing"), Arrays.asList(items.getAdapter().getItem(0), items.getAdapter().getItem(1)));
        // Ticking item 1 only marks it; nothing reaches the listener until OK.
        items.performItemClick(items.getChildAt(1), 1, 1);
        assertTrue(chosen.isEmpty());                      // a tap only marks the choice
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(1), chosen);
    }

    @Test
    public void formatSelectorListsFormatsAndHandsTheTickedOnesOnOk() {
        Fee host = launch(Fee.class);
        List<ArrayList<Integer>> saved = new ArrayList<>();
        // Starting with format 0 preselected lets the test check that unticking removes it from
        // what is handed back.
        FormatSelectorDialogFragment.newInstance(saved::add, new ArrayList<>(Arrays.asList(0))).show(host.getSupportFragmentManager(), "formats");
        AlertDialog dialog = latestDialog();
        ListView items = dialog.getListView();
        assertEquals(ZXingScannerView.ALL_FORMATS.size(), items.getAdapter().getCount());
        // The item index of QR_CODE is looked up in ALL_FORMATS because the dialog lists formats
        // in that order.
        int qr = ZXingScannerView.ALL_FORMATS.indexOf(com.google.zxing.BarcodeFormat.QR_CODE);
        assertEquals("QR_CODE", items.getAdapter().getItem(qr));
        assertTrue(items.isItemChecked(0));
        items.performItemClick(items.getChildAt(0), 0, 0);   // untick the preselected one
        items.performItemClick(items.getChildAt(qr), qr, qr);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // One call with a list holding only the QR index: the unticked format is gone and the
        // ticked one added.
        assertEquals(Arrays.asList(Arrays.asList(qr)), saved);
    }

    @Test
    public void cancellingAScannerDialogHandsNothing() {
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
        Fee host = launch(Fee.class);
        List<Object> heard = new ArrayList<>();
        CameraSelectorDialogFragment.newInstance(heard::add, 0).show(host.getSupportFragmentManager(), "camera");
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // A null preselection still opens the list; the tick on item 1 is then discarded by
        // cancelling.
        FormatSelectorDialogFragment.newInstance(heard::add, null).show(host.getSupportFragmentManager(), "formats");
        AlertDialog formats = latestDialog();
        formats.getListView().performItemClick(formats.getListView().getChildAt(1), 1, 1);
        press(formats, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(heard.isEmpty());
    }

    private static Camera.CameraInfo camera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    /**
     * Idling first lets the show() transaction create the dialog; this is the framework
     * AlertDialog, unlike the support one in the student tests.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row that shows the text, once the list has rows. */
    private static View row(RecyclerView list, String text) throws Exception {
        waitUntil(() -> list.getChildCount() > 0);
        // Only laid-out children are searched; the first row with a view containing the text
        // (case-insensitive) wins, and no match fails the test with that text.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }
}
