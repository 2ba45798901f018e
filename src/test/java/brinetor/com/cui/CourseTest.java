/*
 * Drives a student's course screens end to end: opening a course from the home list, its
 * attendance and badge counts, and each tile's screen (info, announcements, videos, marks,
 * resources, assignments). A shared external storage and a strict VM policy are set before each
 * test and relaxed after it. Downloads are checked by waiting for the file in Downloads and then
 * reading the viewer intent the app started. Uploads are checked by tapping a row's upload and
 * answering the picker intent with a content URI.
 */
package brinetor.com.cui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseTest extends AppTest {
    /**
     * Holds the files handed to the picker; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder picked = new TemporaryFolder();

    /** One external storage for the run, as a device has; FileProvider keeps the roots it has read. */
    private static File storage;

    /**
     * As on a device: the public folders lie in external storage, and for an app of this target a
     * file:// URI handed to another app throws.
     */
    @Before
    public void asOnADevice() throws Exception {
        // Created once per test JVM and reused by later tests.
        if (storage == null) storage = Files.createTempDirectory("storage").toFile();
        // Both the storage root and the public folders point at the same directory, so Downloads
        // resolves to a folder under it.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
    }

    @After
    public void laxPolicy() {
        // Restores the lax policy so this test's strict one does not carry over into tests of
        // other classes.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    /** Waits for the student home's course list and taps the course card at that place, as a student does. */
    private static CourseMain openCourse(HybridMain home, int place) throws Exception {
        // Grants both storage permissions up front, so no permission request stands between a tap
        // and the download or upload it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        row(home.findViewById(R.id.courses_recylerView), place).findViewById(R.id.course_card).performClick();
        return follow(home, CourseMain.class);
    }

    /**
     * Taps the tile with this id and returns the screen it started.
     */
    private static <T extends Activity> T tile(CourseMain course, int id, Class<T> screen) {
        course.findViewById(id).performClick();
        return follow(course, screen);
    }

    private static View row(RecyclerView list, int place) throws Exception {
        // The adapter fills from the network, so it must first hold more than place items.
        waitUntil(() -> list.getAdapter().getItemCount() > place);
        // A RecyclerView binds holders only for positions it lays out, so the row is scrolled into
        // view before its holder is looked up.
        list.scrollToPosition(place);
        waitUntil(() -> list.findViewHolderForAdapterPosition(place) != null);
        return list.findViewHolderForAdapterPosition(place).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the file the app saves into Downloads, and checks the viewer it opens. */
    private static String downloaded(Activity a, String name, String type) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        // A missing file has length 0, so this waits until the file exists and holds at least one
        // byte.
        waitUntil(() -> file.length() > 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(FileProvider.getUriForFile(a, "brinetor.com.cui.fileprovider", file), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(type, view.getType());
        // ISO-8859-1 maps each byte to one char, so binary content such as a PDF header reads back
        // unchanged.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Taps the row's upload and answers the file picker with a document URI of the form "…/raw:<path>". */
    private static void upload(Activity a, View row, File file) {
        // Builds a downloads-provider document URI whose id is "raw:" followed by the file's
        // absolute path.
        upload(a, row, Uri.parse("content://com.android.providers.downloads.documents/document/raw:" + file.getAbsolutePath()));
    }

    private static void upload(Activity a, View row, Uri uri) {
        row.findViewById(R.id.upload).performClick();
        // The upload tap must have started a GET_CONTENT picker; its result is then delivered to
        // the screen as RESULT_OK with the URI as data.
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void courseHomeShowsAttendanceAndBadgesAndEachTileOpensItsScreen() throws Exception {
        CourseMain course = openCourse(loginAyesha(), 0);
        TextView percentage = course.findViewById(R.id.attendance_percentage);
        waitUntil(() -> percentage.getText().toString().equals("83.3%"));
        // Lists the screen's texts in order: title, teacher, the three counts and the percentage;
        // 5 of 6 is 83.33%, shown to one decimal as 83.3%.
        assertTrue(texts(course).startsWith("Data Structures\nDr. Imran Ali\n6\n5\n1\n83.3%\n"));
        assertNotEquals(Color.RED, percentage.getCurrentTextColor());
        // The counts are read only after the quiz badge has become visible.
        waitUntil(() -> course.findViewById(R.id.quiz_notification_badge).getVisibility() == View.VISIBLE);
        assertEquals("2", text(course, R.id.announcement_notification_badge));
        assertEquals("1", text(course, R.id.assignments_notification_badge));
        assertEquals("1", text(course, R.id.resources_notification_badge));
        assertEquals("2", text(course, R.id.quiz_notification_badge));
        assertEquals("1", text(course, R.id.mdb_notification_badge));
        assertEquals("1", text(course, R.id.gdb_notification_badge));

        int[] tiles = {R.id.quizes, R.id.mdb, R.id.gdb, R.id.course_back};
        Class<?>[] screens = {QuizMain.class, MDB1.class, GDB.class, HybridMain.class};
        // The tiles and screens arrays pair up by index; each tap is checked against the activity
        // started right after it.
        for (int i = 0; i < tiles.length; i++) {
            course.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void lowAttendanceShowsRedAndACourseThatIsNotVirtualHidesItsOnlineCards() throws Exception {
        CourseMain course = openCourse(loginAyesha(), 1);
        TextView percentage = course.findViewById(R.id.attendance_percentage);
        waitUntil(() -> percentage.getText().toString().equals("50.0%"));
        // At 50.0% the percentage turns red, where at 83.3% it did not.
        assertEquals(Color.RED, percentage.getCurrentTextColor());
        // These cards are made INVISIBLE, not GONE, while the marks tile stays visible.
        for (int id : new int[]{R.id.mdb_card_view, R.id.quizes_card_view, R.id.videos_card_view, R.id.course_info_card_view, R.id.gdb_card_view})
            assertEquals(View.INVISIBLE, course.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, course.findViewById(R.id.result).getVisibility());
    }

    @Test
    public void courseInfoLoadsTheDescriptionPages() throws Exception {
        CourseInfo info = tile(openCourse(loginAyesha(), 0), R.id.course_info, CourseInfo.class);
        WebView web = info.findViewById(R.id.info_web_view);
        // Waits until the web view has been given its page.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // Loaded as text, not as a data URL, in which "%" would start an escape.
        assertEquals("<h3>Objectives</h3><p>Students learn the common data structures and how to choose between them.</p>"
                + "<h3>Grading</h3><p>Quizzes 15%, assignments 10%, sessionals 25%, final 50%.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void announcementsListTheCurrentOnes() throws Exception {
        Announcements screen = tile(openCourse(loginAyesha(), 0), R.id.announcements, Announcements.class);
        // Waits for the second heading, so both announcements have been listed.
        waitForText(screen, "Announcement : 2");
        String shown = texts(screen);
        assertTrue(shown, shown.contains("Announcement : 1\n") && shown.contains("Quiz 3 on trees is open for this week.\n")
                && shown.contains("Office hours are Tuesday and Thursday, 2 to 4 pm.\n"));
        // This text must not appear among the listed announcements.
        assertFalse(shown.contains("room B-12"));
    }

    @Test
    public void videosShowNameAndThumbnailAndOpenTheirLinks() throws Exception {
        Videos screen = tile(openCourse(loginAyesha(), 0), R.id.videos, Videos.class);
        RecyclerView list = screen.findViewById(R.id.videos_recycler_view);
        // Binds the second video's row.
        View second = row(list, 1);
        assertEquals("Lecture 2 - Linked lists", ((TextView) second.findViewById(R.id.video_name)).getText().toString());
        ImageView thumbnail = second.findViewById(R.id.video_thumbnail);
        // Waits until the thumbnail is a decoded bitmap 96 pixels wide.
        waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 96);
        int[] links = {R.id.youtube, R.id.vimeo, R.id.html};
        // Each URL belongs to the link button at the same index in links.
        String[] urls = {"https://youtube.example/watch?v=csc211-2", "https://vimeo.example/211002", "http://lectures.example/csc211/lecture2.html"};
        for (int i = 0; i < links.length; i++) {
            second.findViewById(links[i]).performClick();
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(urls[i], open.getDataString());
        }
    }

    @Test
    public void marksListEveryKindOfTheCourse() throws Exception {
        MarksSummary screen = tile(openCourse(loginAyesha(), 0), R.id.result, MarksSummary.class);
        RecyclerView list = screen.findViewById(R.id.marks_recycler_view);
        // Binding the fourth row makes sure at least four marks rows are laid out before their
        // text is read.
        row(list, 3);
        String shown = texts(screen);
        for (String mark : new String[]{"Quiz 1: Arrays and Lists\n", "Quiz 2: Stacks and Queues\n", "Assignment 1: Linked lists\n", "Sessional I\n", "7.5\n10.0\n"})
            assertTrue(shown, shown.contains(mark));
    }

    @Test
    public void resourcesListAndDownloadIntoDownloads() throws Exception {
        Resourses screen = tile(openCourse(loginAyesha(), 0), R.id.course_resources, Resourses.class);
        RecyclerView list = screen.findViewById(R.id.resource_recycler_view);
        View second = row(list, 1);
        assertTrue(texts(screen).contains("1\nLecture 1 slides\n"));
        // The first resource's type icon must be the pdf drawable.
        assertEquals(R.drawable.pdf, shadowOf(((ImageView) row(list, 0).findViewById(R.id.type)).getDrawable()).getCreatedFromResId());
        assertEquals("Course outline", ((TextView) second.findViewById(R.id.title)).getText().toString());
        // A file under 0.005 MB rounds to "0.00" at two decimals.
        assertEquals("0.00 mbs", ((TextView) second.findViewById(R.id.size)).getText().toString());

        second.findViewById(R.id.download).performClick();
        assertTrue(downloaded(screen, "CSC211-Outline.txt", "text/plain").startsWith("CSC211 Data Structures. Books: Weiss."));
    }

    @Test
    public void assignmentsListDownloadAndUploadThatTurnsUploaded() throws Exception {
        Assignments screen = tile(openCourse(loginAyesha(), 0), R.id.assignments, Assignments.class);
        // The toast with the total confirms the list has loaded.
        waitUntil(() -> "Total Assignments = 2".equals(latestToast()));
        RecyclerView list = screen.findViewById(R.id.assignmentoRecyclerView);
        View second = row(list, 1);
        assertTrue(texts(screen).contains("Assignment 1: Linked lists\n"));
        // The first assignment is already uploaded; the second still offers upload.
        assertEquals("Uploaded", ((TextView) row(list, 0).findViewById(R.id.upload_text)).getText().toString());
        assertEquals("Upload", ((TextView) second.findViewById(R.id.upload_text)).getText().toString());

        second.findViewById(R.id.download).performClick();
        // The saved file starts with a PDF header, read back byte for byte.
        assertTrue(downloaded(screen, "CSC211-Assignment2.pdf", "application/pdf").startsWith("%PDF-1.4"));

        // A document of a provider that names no file path.
        Uri answer = Uri.parse("content://brinetor.test.documents/shared/trees.txt");
        // Lets the shadow content resolver open this URI, which has no file path behind it.
        shadowOf(screen.getContentResolver()).registerInputStream(answer, new ByteArrayInputStream("BST traversals".getBytes(StandardCharsets.UTF_8)));
        upload(screen, second, answer);
        // "BST traversals" is 14 bytes in UTF-8, so the success toast names that size and the
        // provider's last path segment as the file name.
        waitUntil(() -> ShadowToast.showedToast("File trees.txt (14 bytes) uploaded successfully for Assignment 2: Binary trees."));
        // The row is fetched again on each check, since the holder at position 1 can be rebound
        // after the list refreshes.
        waitUntil(() -> "Uploaded".equals(((TextView) row(list, 1).findViewById(R.id.upload_text)).getText().toString()));
        row(list, 1).findViewById(R.id.upload).performClick();
        // An uploaded row starts no picker when its upload is tapped.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void uploadRefusesAFileOf5000KBAndShowsTheServersRefusal() throws Exception {
        Assignments screen = tile(openCourse(loginAyesha(), 1), R.id.assignments, Assignments.class);
        RecyclerView list = screen.findViewById(R.id.assignmentoRecyclerView);
        File big = picked.newFile("big.pdf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 5000 × 1024 = 5,120,000 bytes; setLength grows the file without writing data.
            f.setLength(5000 * 1024);
        }
        upload(screen, row(list, 0), big);
        // Read without waiting: the refusal toast is already showing by the time the picker result
        // has been delivered.
        assertEquals("File too big to be uploaded by a mobile device.", latestToast());

        File late = picked.newFile("vectors.txt");
        Files.write(late.toPath(), "late".getBytes(StandardCharsets.UTF_8));
        upload(screen, row(list, 1), late);
        // This refusal comes back from the server, so the test waits for it.
        waitUntil(() -> "Error : The submission deadline has passed".equals(latestToast()));
        // The progress dialog must have closed after the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyCourseListsShowTheirMessages() throws Exception {
        // The third course has no announcements, resources, marks or assignments.
        CourseMain course = openCourse(loginAyesha(), 2);
        Announcements announcements = tile(course, R.id.announcements, Announcements.class);
        waitForText(announcements, "No announcements available.");
        Resourses resources = tile(course, R.id.course_resources, Resourses.class);
        waitForText(resources, "No resources available.");
        tile(course, R.id.result, MarksSummary.class);
        waitUntil(() -> "No Marks Available".equals(latestToast()));
        tile(course, R.id.assignments, Assignments.class);
        waitUntil(() -> "No Assignments Data Avaialble.".equals(latestToast()));
    }

    @Test
    public void atLahoreMarksAndResourceDownloadsUseHisCampus() throws Exception {
        // Logs in on the form for campus 1 instead of through the usual login helper.
        LoginActivity login = loginForm(1);
        submitLogin(login, "FA20", "BSE", "007", "usman@123");
        // The login screen finishes once the home screen is started.
        waitUntil(login::isFinishing);
        CourseMain course = openCourse(follow(login, HybridMain.class), 0);
        tile(course, R.id.result, MarksSummary.class);
        waitUntil(() -> "No Marks Available".equals(latestToast()));
        Resourses screen = tile(course, R.id.course_resources, Resourses.class);
        row(screen.findViewById(R.id.resource_recycler_view), 0).findViewById(R.id.download).performClick();
        // The whole file is compared, showing the download came from the second campus's data.
        assertEquals("EEE121 lab manual: experiments 1 to 8.\n", downloaded(screen, "EEE121-LabManual.txt", "text/plain"));
    }
}
