/*
 * Drives the student side of the app end to end through Robolectric: each test logs in with a
 * seeded account (or the login form), clicks tiles on HybridMain, follows the started activity and
 * asserts on the text, views, stored defaults, toasts and intents that result. Loading happens
 * asynchronously, so every assertion that depends on fetched data is preceded by a waitUntil or
 * waitForText poll. The two static helpers are package-visible for reuse: one blocks until the
 * course list has rows, the other presses a button on the newest dialog and drains the main looper
 * so its click handler has run before the next assertion.
 */
package brinetor.com.cui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudentHomeTest extends AppTest {

    /**
     * Courses arrive asynchronously, so reading texts(home) before the RecyclerView has laid out a
     * child would see an empty list; this polls until at least one row exists.
     */
    static void waitForCourses(HybridMain home) throws Exception {
        RecyclerView courses = home.findViewById(R.id.courses_recylerView);
        waitUntil(() -> courses.getChildCount() > 0);
    }

    /**
     * which is a DialogInterface.BUTTON_* constant; the cast assumes the newest dialog is the
     * support-library AlertDialog, and a ClassCastException here means some other dialog was shown
     * last.
     */
    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs whatever the click posted (permission requests, toasts, activity starts), so
        // callers can assert on them right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginShowsOwnCoursesAndNextLaunchSkipsTheForm() throws Exception {
        HybridMain home = loginAyesha();
        waitForCourses(home);
        String screen = texts(home);
        assertTrue(screen, screen.contains("1 . Data Structures"));
        assertTrue(screen, screen.contains("CSC211"));
        RecyclerView list = home.findViewById(R.id.courses_recylerView);
        View card = rebound(list, 0, 1).findViewById(R.id.card_background);
        // Casting to ColorDrawable fails if the card background is any other drawable type, so
        // this also pins the background kind, not just its color.
        assertEquals(Color.WHITE, ((ColorDrawable) card.getBackground()).getColor());
        assertEquals("Ayesha Khan", CampusSelection.getDefaults("studentName", home));
        assertEquals("REG/FA20-BCS-001/ISB", CampusSelection.getDefaults("RegNo", home));

        // With login data stored, a fresh LoginActivity must forward straight to HybridMain
        // instead of showing the form; the started intent recorded by the shadow proves it.
        LoginActivity again = launch(LoginActivity.class);
        assertEquals(HybridMain.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnTheFormAndGuestOpensCampusInformation() throws Exception {
        LoginActivity login = loginForm(0);
        submitLogin(login, "FA20", "BCS", "001", "wrong");
        waitForText(login, "Invalid registration number or password.");
        assertFalse(login.isFinishing());
        // A failed login stores nothing, so the key reads as null here, unlike logout, which
        // leaves an empty string.
        assertTrue(CampusSelection.getDefaults("StudentLoginData", login) == null);

        login.findViewById(R.id.login_Guest).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helplineRowOfTheCampusDecidesTilesAndCallsDialTheirOwnNumbers() throws Exception {
        HybridMain home = loginAyesha();
        View medical = home.findViewById(R.id.call_emergency);
        // Both getters are polled together so the tiles are only checked once the helpline row has
        // been applied.
        waitUntil(() -> home.getDialNumber() == null && home.getMedNumber() != null);
        assertEquals(View.VISIBLE, medical.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.call_security).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mark_att).getVisibility());

        // With the rationale flag set and no grant, the dialog's negative button leads to the
        // rationale toast and a CALL_PHONE request instead of a call; in this dialog the negative
        // button is the one that proceeds toward calling.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        medical.performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Please grant call permission to call the helpline", latestToast());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // After the grant the same tap and button start ACTION_CALL directly with the medical
        // number.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        medical.performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0519247111", call.getDataString());

        home.findViewById(R.id.call_security).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("tel:0519247000", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void helplineRowOfAnotherCampusHidesItsMissingService() throws Exception {
        // Index 1 picks another campus whose helpline row has a medical number but no security
        // one, so the security tile is INVISIBLE (keeps its space) rather than GONE.
        LoginActivity login = loginForm(1);
        submitLogin(login, "FA20", "BSE", "007", "usman@123");
        waitUntil(login::isFinishing);
        HybridMain home = follow(login, HybridMain.class);
        waitUntil(() -> home.getMedNumber() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.call_emergency).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.call_security).getVisibility());

        // For the block's duration the served data carries an empty helpline array: with no row at
        // all both tiles turn INVISIBLE and the whole second row collapses to GONE.
        try (AutoCloseable none = serving(data -> data.add("helpline", new JsonArray()))) {
            HybridMain again = launch(HybridMain.class);
            waitUntil(() -> again.findViewById(R.id.call_emergency).getVisibility() == View.INVISIBLE);
            assertEquals(View.INVISIBLE, again.findViewById(R.id.call_security).getVisibility());
            assertEquals(View.GONE, again.findViewById(R.id.row2).getVisibility());
        }
    }

    @Test
    public void semesterResultsOfTheLoggedInStudent() throws Exception {
        HybridMain home = loginAyesha();
        home.findViewById(R.id.result).performClick();
        Results results = follow(home, Results.class);
        waitForText(results, "Fall 2020");
        String screen = texts(results);
        // Two adapter items means exactly two semesters for this student, even if fewer are laid
        // out.
        assertEquals(2, ((RecyclerView) results.findViewById(R.id.results_RecyclerView)).getAdapter().getItemCount());
        assertTrue(screen, screen.contains("CGPA: "));
        assertTrue(screen, screen.contains("Scholistic Status: "));
        assertTrue(screen, screen.contains("Programming Fundamentals"));
        assertTrue(screen, screen.contains("HUM102"));
    }

    @Test
    public void aShortSemesterOnARecycledCardShowsNoCourseOfAnother() throws Exception {
        HybridMain home = login("SP21", "BSE", "014", "hina@123");
        home.findViewById(R.id.result).performClick();
        Results results = follow(home, Results.class);
        waitForText(results, "Spring 2021");
        // The card comes from rebound over positions 0 and 1; it must start with the later
        // semester and hold only its course, none from the earlier one.
        String card = texts(rebound(results.findViewById(R.id.results_RecyclerView), 0, 1));
        assertTrue(card, card.startsWith("Fall 2021\n") && card.contains("HUM103"));
        assertFalse(card, card.contains("SE101") || card.contains("HUM102"));
    }

    @Test
    public void studentWithoutResultsSeesTheMessage() throws Exception {
        HybridMain home = login("FA20", "BCS", "002", "bilal@123");
        // This student's home shows its empty view before any tap.
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_view).getVisibility());
        home.findViewById(R.id.result).performClick();
        Results results = follow(home, Results.class);
        waitUntil(() -> results.findViewById(R.id.results_Message).getVisibility() == View.VISIBLE);
    }

    @Test
    public void wrongTokenGetsNoResults() throws Exception {
        HybridMain home = loginAyesha();
        // Overwriting only the stored token keeps the rest of the login; the results screen must
        // then show its message and no semester.
        CampusSelection.setDefaults("UserToken", "forged", home);
        home.findViewById(R.id.result).performClick();
        Results results = follow(home, Results.class);
        waitUntil(() -> results.findViewById(R.id.results_Message).getVisibility() == View.VISIBLE);
        assertFalse(texts(results).contains("Fall 2020"));
    }

    @Test
    public void profileAndGpaListFromTheLogin() throws Exception {
        HybridMain home = loginAyesha();
        home.findViewById(R.id.my_profile).performClick();
        String profile = texts(follow(home, Dashboard.class));
        assertTrue(profile, profile.contains("Ayesha Khan"));
        assertTrue(profile, profile.contains("REG/FA20-BCS-001/ISB"));

        home.findViewById(R.id.gpa_calculate).performClick();
        GPA_Calculator gpa = follow(home, GPA_Calculator.class);
        RecyclerView list = gpa.findViewById(R.id.gpa_recycler_view);
        // Polling for exactly four rows, not just any, ensures every course from the login is laid
        // out before the text is read.
        waitUntil(() -> list.getChildCount() == 4);
        String screen = texts(gpa);
        assertTrue(screen, screen.contains("1 . CSC211"));
        assertTrue(screen, screen.contains("4"));
    }

    @Test
    public void qrAttendanceIsRecordedForACurrentLecture() throws Exception {
        HybridMain home = loginAyesha();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        View markAttendance = home.findViewById(R.id.mark_att);
        // The tap waits for the helpline data, the same point the tile visibility is settled in
        // the helpline test.
        waitUntil(() -> home.getMedNumber() != null);
        markAttendance.performClick();
        QRScanner scanner = follow(home, QRScanner.class);

        // Order matters: the second scan of the same lecture code only reports "already marked"
        // because the first one recorded it, and the third code belongs to another course.
        String marked = scan(scanner, "QR-CSC211-L07");
        assertTrue(marked, marked.contains("Attendance marked") && marked.contains("Data Structures"));
        assertTrue(scan(scanner, "QR-CSC211-L07").contains("Attendance already marked"));
        assertTrue(scan(scanner, "QR-MTH231-L01").contains("Attendance not marked"));
    }

    /**
     * Feeds a barcode straight into onScanned without the camera, then opens the resulting
     * AttendanceMarked screen, captures its text and checks that close returns to HybridMain.
     */
    private String scan(QRScanner scanner, String code) throws Exception {
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        scanner.onScanned(barcode);
        // A one-element array lets the lambda store the intent, since a lambda cannot assign a
        // local variable.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(scanner).getNextStartedActivity()) != null);
        AttendanceMarked marked = launch(AttendanceMarked.class, next[0]);
        String screen = texts(marked);
        marked.findViewById(R.id.close_button).performClick();
        assertEquals(HybridMain.class.getName(), shadowOf(marked).getNextStartedActivity().getComponent().getClassName());
        return screen;
    }

    @Test
    public void logoutEmptiesTheLoginAndReturnsToTheForm() throws Exception {
        HybridMain home = loginAyesha();
        home.findViewById(R.id.notifications).performClick();
        assertEquals("No New Notifications.", latestToast());

        home.findViewById(R.id.logout).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Logout overwrites the keys with empty strings rather than removing them.
        assertEquals("", CampusSelection.getDefaults("StudentLoginData", home));
        assertEquals("", CampusSelection.getDefaults("RegNo", home));
        assertEquals("", CampusSelection.getDefaults("UserToken", home));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
