/*
 * Drives the campus-information screens end to end against the test server. Each test reaches the
 * hub through a first run's guest button at a chosen campus position and waits for its files to
 * load. It then taps into a screen and reads the texts, images, intents and stored values that
 * result. Several tests change what is served through serving, with the edit active only inside
 * the try block; others cut the network or launch screens directly to reach the stored and bundled
 * fallbacks.
 */
package brinetor.com.cui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import standin.CampusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Positions 0, 1 and 2 of the campus list stand for Islamabad, Lahore and Attock, going by the
 * data each test expects.
 */
public class CampusInfoTest extends AppTest {

    /** Opens the campus-information hub from the first run's login form at that campus, once its files are loaded. */
    private static MainActivity hub(int campus) throws Exception {
        // Starts from the campus list so that the chosen campus is stored before the hub loads its
        // files.
        LoginActivity login = loginForm(campus);
        login.findViewById(R.id.login_Guest).performClick();
        MainActivity main = follow(login, MainActivity.class);
        // Returning before the load ends would let a later tap read files that are not stored yet.
        loaded(main);
        return main;
    }

    private static void loaded(MainActivity main) throws Exception {
        // The dialog is null until loading has begun, and a hidden dialog alone would also be true
        // before it is first shown; the test takes tasks_Counter equal to 11 as the sign that the
        // load is complete.
        waitUntil(() -> main.dialog != null && main.tasks_Counter == 11 && !main.dialog.isShowing());
    }

    /** Picks a campus on the hub's spinner and waits for its files. */
    private static void switchTo(MainActivity main, String campus) throws Exception {
        // The old dialog is kept so that the wait below can tell when the new campus's load has
        // begun; without it, loaded could pass at once on the previous, already finished load.
        Dialog before = main.dialog;
        select(main.findViewById(R.id.campusList_Menu), campus);
        waitUntil(() -> main.dialog != before);
        loaded(main);
    }

    private static <T extends Activity> T tap(Activity from, int id, Class<T> next) {
        from.findViewById(id).performClick();
        return follow(from, next);
    }

    /** Taps the row of the list at that position, once it is shown. */
    private static void tapRow(Activity screen, int list, int position, int id) throws Exception {
        RecyclerView rows = screen.findViewById(list);
        // Rows come from an asynchronous load, so the list may have fewer children when the screen
        // first opens.
        waitUntil(() -> rows.getChildCount() > position);
        rows.getChildAt(position).findViewById(id).performClick();
    }

    private static int shown(ImageView image) {
        // Compares drawables by the resource they were created from, which Robolectric records.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void assertShows(Activity screen, String... texts) {
        String shown = texts(screen);
        // Each text is matched as a substring of the whole screen's text, so part of a sentence is
        // enough.
        for (String text : texts) assertTrue(text + " not in:\n" + shown, shown.contains(text));
    }

    @Test
    public void themeSpinnerSwapsTheImagesAndKeepsTheChoice() throws Exception {
        MainActivity main = hub(0);
        ImageView events = main.findViewById(R.id.events);
        // Before any choice, the hub shows the first theme's images.
        assertEquals(R.drawable.new_events, shown(events));
        select(main.findViewById(R.id.theme_selector_spinner), "Theme Two");
        // The image changes only after the spinner's selection callback runs, hence the wait
        // rather than a direct assert.
        waitUntil(() -> shown(events) == R.drawable.events1);
        assertEquals(R.drawable.background, shadowOf(main.findViewById(R.id.main_layout).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dining1, shown(main.findViewById(R.id.dining)));

        // A fresh hub reads the stored theme, so the choice survives a new launch.
        MainActivity next = launch(MainActivity.class);
        assertEquals("Theme Two", ((Spinner) next.findViewById(R.id.theme_selector_spinner)).getSelectedItem());
        assertEquals(R.drawable.events1, shown(next.findViewById(R.id.events)));
        // The second hub starts its own load, which is waited out here like the first.
        loaded(next);
    }

    @Test
    public void campusSpinnerStoresTheCampusLoadsItsFilesAndOffersTheUpdate() throws Exception {
        MainActivity main = hub(0);
        // Before the switch, the newest alert dialog is the hub's own loading dialog.
        assertSame(main.dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Only the load triggered by the switch sees the raised App_Version; when the block ends,
        // requests go back to the class's server.
        try (AutoCloseable newer = serving(data -> data.getAsJsonObject("appVersion").addProperty("App_Version", "4"))) {
            switchTo(main, "Lahore");
        }
        // main.dialog is now the dialog of the new campus's load, the one switchTo waited on.
        assertTrue(main.dialog instanceof ProgressDialog);
        // The switch stores the campus name, its code and its server URL, and stores each
        // downloaded file under its own key.
        assertEquals("Lahore", CampusSelection.getDefaults("Campus", main));
        assertEquals("LHR", CampusSelection.getDefaults("campusCode", main));
        assertEquals("https://campus2.example:8088/api/LHR", CampusSelection.getDefaults("campusURL", main));
        assertTrue(CampusSelection.getDefaults("Routes", main).contains("Thokar"));
        assertTrue(CampusSelection.getDefaults("Photo_Gallery", main).contains("Auditorium"));
        assertTrue(CampusSelection.getDefaults("News", main).contains("Convocation 2025"));

        // The update offer is the newest alert dialog, shown after the loading dialog.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(update).getTitle());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://portal-eight.example:8082/downloads/cui-app-3.apk", download.getDataString());
    }

    @Test
    public void eventsOpenTheirDetailsAndTheFullPicture() throws Exception {
        MainActivity main = hub(0);
        Student_Events events = tap(main, R.id.events, Student_Events.class);
        waitForText(events, "Employers on campus");
        assertShows(events, "Career Fair", "Bring your CV to the sports complex.");
        // Row 0 is the first served event; its card opens Event_Details with that event's fields.
        tapRow(events, R.id.events_RecyclerView, 0, R.id.events_CardView);
        Event_Details details = follow(events, Event_Details.class);
        assertShows(details, "Career Fair", "Employers on campus", "Bring your CV", "May 8, 2025 10:00 AM");

        ImageView picture = details.findViewById(R.id.event_Details_Image);
        // The picture arrives after the screen opens, so the test waits for it to be both visible
        // and holding a drawable.
        waitUntil(() -> picture.getVisibility() == View.VISIBLE && picture.getDrawable() != null);
        picture.performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        // The full-size dialog shows the very same drawable object, not a reloaded copy.
        assertSame(picture.getDrawable(), ((ImageView) full.findViewById(R.id.fullimage)).getDrawable());
    }

    @Test
    public void newsOpenTheirDetails() throws Exception {
        MainActivity main = hub(0);
        Student_News news = tap(main, R.id.news, Student_News.class);
        waitForText(news, "Hackathon winners");
        // News uses the same details screen as events.
        tapRow(news, R.id.news_RecyclerView, 0, R.id.news_CardView);
        Event_Details details = follow(news, Event_Details.class);
        assertShows(details, "Hackathon winners", "Team Byte takes first place", "Forty teams coded", "January 20, 2025 10:00 AM");
    }

    @Test
    public void notificationsComeFromTheServerAndASwipeRefreshesThem() throws Exception {
        MainActivity main = hub(0);
        Notifications screen = tap(main, R.id.notifications, Notifications.class);
        waitForText(screen, "Course registration");
        assertShows(screen, "Fee deadline", "The fee for the coming semester is due by the 15th.");
        RecyclerView list = screen.findViewById(R.id.notifications_RecyclerView);
        // The first notification has no subtitle, so its subtitle view holds an empty text.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.notifications_subTitle)).getText().toString());

        // The old adapter is kept because a refresh installs a new one; waiting for the change
        // shows that the reload finished.
        RecyclerView.Adapter before = list.getAdapter();
        swipeDown(screen.findViewById(R.id.notifications_SwipeRefresh));
        waitUntil(() -> list.getAdapter() != before);
        assertShows(screen, "Fee deadline", "Course registration");
    }

    @Test
    public void departmentsShowTheFacultysDepartmentsOfTheChosenCampus() throws Exception {
        // Computer Science must not appear, which shows that only the chosen campus's departments
        // are listed.
        MainActivity main = hub(1);
        Departments departments = tap(main, R.id.departments, Departments.class);
        Faculty_Departments faculty = tap(departments, R.id.departments_Engineering, Faculty_Departments.class);
        waitForText(faculty, "Department of Chemical Engineering");
        assertShows(faculty, "BS and MS Chemical Engineering.");
        assertFalse(texts(faculty).contains("Department of Computer Science"));

        RecyclerView list = faculty.findViewById(R.id.departments_RecyclerView);
        // Card 1 holds the Chemical Engineering description, shown at first; tapping its title
        // collapses it to GONE and removes its text from the screen.
        View card = list.getChildAt(1);
        card.findViewById(R.id.departments_Card_TitleLayout).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.departments_Card_DescriptionLayout).getVisibility());
        assertFalse(texts(faculty).contains("BS and MS Chemical Engineering."));

        // Removing the active network makes the screen fall back to the list stored by the earlier
        // online visit.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Faculty_Departments offline = tap(departments, R.id.departments_Engineering, Faculty_Departments.class);
        waitForText(offline, "Department of Chemical Engineering"); // the list stored when online
    }

    @Test
    public void admissionListsProgramsAndOpensItsScreens() throws Exception {
        MainActivity main = hub(0);
        Admission admission = tap(main, R.id.admission, Admission.class);
        // buttons and levels are parallel arrays: the i-th button must open a list holding
        // levels[i][0], whose last program has the description levels[i][1].
        int[] buttons = {R.id.undergratuate_Button, R.id.postgratuate_Button, R.id.phd_Button};
        String[][] levels = {{"BS Software Engineering", "Four years, 133 credit hours."},
                {"MBA", "Two years, evening classes."}, {"PhD Computer Science", "Course work of 18"}};
        for (int i = 0; i < buttons.length; i++) {
            String[] level = levels[i];
            // Each pass reopens the programs dialog and presses the next level's button in it.
            admission.findViewById(R.id.admission_Programs).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            UnderGraduate programs = follow(admission, UnderGraduate.class);
            waitForText(programs, level[0]);
            // Descriptions start collapsed, so the text appears only after the last card's title
            // is tapped.
            assertFalse(texts(programs).contains(level[1]));
            RecyclerView list = programs.findViewById(R.id.undergraduate_RecyclerView);
            list.getChildAt(list.getChildCount() - 1).findViewById(R.id.undergraduate_Card_TitleLayout).performClick();
            assertShows(programs, level[1]);
        }
        // Each of these remaining buttons is only checked to open its activity class.
        tap(admission, R.id.admission_Useful_Links, Useful_Links.class);
        tap(admission, R.id.admission_Prospectus, Prospectus.class);
        tap(admission, R.id.admission_faculty_Departments, Departments.class);   // How_To_Apply and Scholarships: below
    }

    @Test
    public void campusLifeShowsTheCampusPicturesAndTheirDetails() throws Exception {
        MainActivity main = hub(1);
        Photo_Gallery gallery = tap(main, R.id.campus_life, Photo_Gallery.class);
        waitForText(gallery, "Auditorium");
        assertShows(gallery, "Seats 800 for events and seminars.");
        // Tapping a gallery card opens Event_Details with that picture's title and description.
        tapRow(gallery, R.id.photo_gallery_RecyclerView, 0, R.id.photo_gallery_Card_CardView);
        Event_Details details = follow(gallery, Event_Details.class);
        assertShows(details, "Auditorium", "Seats 800 for events and seminars.");
    }

    @Test
    public void diningListsTheCafesAndTheirMenus() throws Exception {
        MainActivity main = hub(0);
        Dining dining = tap(main, R.id.dining, Dining.class);
        waitForText(dining, "Old Staff Cafe");
        // The whole screen text is compared, so the order, count and duplicates of rows all
        // matter; Faculty Cafe appears twice.
        assertEquals("Student Cafe\nMain Cafe\nJuice Corner\nFaculty Cafe\nFaculty Cafe\nOld Staff Cafe\n", texts(dining));
        // The coming-soon image stays hidden while menus exist.
        assertEquals(View.GONE, dining.findViewById(R.id.dining_Imageview).getVisibility());

        // Row 1 is Main Cafe, and the menu screen shows its name and menu.
        tapRow(dining, R.id.recyclerview, 1, R.id.dining_row_text);
        assertShows(follow(dining, Cafe_MenuItems.class), "Main Cafe", "Biryani, sandwiches, tea");
        // Calendar numbers Sunday as 1 and Saturday as 7, so day - 2 maps Monday (2) to index 0
        // and Friday (6) to index 4; weekends are handled before the array is read.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String today = day == Calendar.SATURDAY ? "Saturday is off" : day == Calendar.SUNDAY ? "Sunday is off"
                : new String[]{"Monday: Daal chawal", "Tuesday: Chicken karahi", "Wednesday: Vegetable pulao", "Thursday: Haleem", "Friday: Chicken biryani"}[day - 2];
        // Row 4 is the second Faculty Cafe row, whose menu line depends on the weekday.
        tapRow(dining, R.id.recyclerview, 4, R.id.dining_row_text);
        assertShows(follow(dining, Cafe_MenuItems.class), "Faculty Cafe", today);
    }

    @Test
    public void libraryLoadsTheChosenCampusLibrary() throws Exception {
        MainActivity main = hub(0);
        Library library = tap(main, R.id.library, Library.class);
        // The library page depends on the stored campus, so a new Library opened after switchTo
        // loads the other campus's page.
        assertEquals("http://portal-one.example/", shadowOf((WebView) library.findViewById(R.id.webview)).getLastLoadedUrl());
        switchTo(main, "Abbottabad");
        library = tap(main, R.id.library, Library.class);
        assertEquals("https://portal-six.example/Forms/Default.aspx#", shadowOf((WebView) library.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void contactsOpenTheirWebsite() throws Exception {
        MainActivity main = hub(0);
        Contact_Us contacts = tap(main, R.id.contact_us, Contact_Us.class);
        waitForText(contacts, "IT Helpdesk");
        assertShows(contacts, "Mr. Faisal Raza", "051-9247300", "helpdesk@university.example");
        // The contact card opens Web_View at that contact's site.
        tapRow(contacts, R.id.contact_us_RecyclerView, 0, R.id.contact_us_card_CardView);
        Web_View site = follow(contacts, Web_View.class);
        assertEquals("http://portal-one.example/helpdesk", shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void prospectusAndUsefulLinksOpenTheirDocuments() throws Exception {
        MainActivity main = hub(0);
        Prospectus prospectus = tap(main, R.id.prospectus, Prospectus.class);
        prospectus.findViewById(R.id.graduate_prospectus_2016_2017).performClick();
        // Documents open through an ACTION_VIEW intent carrying the document's address, not inside
        // the app.
        Intent pdf = shadowOf(prospectus).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("http://www.university.example/ro/Prospectus/GR_Prospectus/GRProspectus2016-17.pdf", pdf.getDataString());

        Useful_Links links = tap(main, R.id.useful_Links, Useful_Links.class);
        links.findViewById(R.id.Under_Grad_Admission_Guideline).performClick();
        Intent guide = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("http://ww3.comsats.edu.pk/ro/Files/UG%20Guide%202015-16-%20web.pdf", guide.getDataString());
        // Useful_Links also leads to the prospectus screen.
        tap(links, R.id.e_Prospectus, Prospectus.class);
    }

    @Test
    public void transportListsTheChosenCampusBusRoutes() throws Exception {
        MainActivity main = hub(1);
        Transport transport = tap(main, R.id.transport, Transport.class);
        // Transport reuses UnderGraduate's list with the Routes file; Saddar must be absent, so
        // only the chosen campus's routes show.
        waitForText(transport, "Route 1: Thokar - Campus");
        // The title comes from the Title extra that Transport adds before its super call.
        assertShows(transport, "Transport");
        assertFalse(texts(transport).contains("Saddar"));
    }

    @Test
    public void whyCiitHowToApplyAndScholarshipsOpenAndGoBack() throws Exception {
        MainActivity main = hub(0);
        Activity why = tap(main, R.id.why_CIIT, Why_CIIT.class);
        Admission admission = tap(main, R.id.admission, Admission.class);
        Activity how = tap(admission, R.id.admission_how_to_Apply, How_To_Apply.class);
        Activity scholarships = tap(admission, R.id.admission_Scholarships, Scholarships.class);
        // The titles are the activities' labels, which Why_CIIT copies into the title view.
        String[] titles = {"Why CIIT", "How To Apply", "Scholarships"};
        Activity[] screens = {why, how, scholarships};
        for (int i = 0; i < screens.length; i++) {
            assertShows(screens[i], titles[i]);
            screens[i].findViewById(R.id.back).performClick();
            // The back image finishes each screen, as the back key does.
            assertTrue(screens[i].isFinishing());
        }
    }

    /** Launches the app from the launcher, with the intent's extras, up to the login step. */
    private static LoginActivity launched(Intent intent) {
        Splash splash = launch(Splash.class, intent);
        // Advances the main looper's clock by one second so that work Splash posted within that
        // time runs before its next activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return follow(follow(splash, CampusSelection.class), LoginActivity.class);
    }

    @Test
    public void openedFromANotificationTheHubOpensThatScreenOnce() throws Exception {
        // A first run stores the campus; later launches then go through Splash, CampusSelection
        // and LoginActivity.
        hub(0);
        // The Type extra becomes a pending notification type, so LoginActivity goes straight to
        // the hub.
        MainActivity main = follow(launched(new Intent().putExtra("Type", "Events")), MainActivity.class);
        follow(main, Student_Events.class);
        loaded(main);
        // A second hub starts nothing, so the pending type was used once and then cleared.
        MainActivity again = launch(MainActivity.class);
        assertNull(shadowOf(again).getNextStartedActivity());
        loaded(again);
        // A plain launch now stops at the login form, which starts no activity.
        assertNull(shadowOf(launched(new Intent())).getNextStartedActivity());
    }

    /** With nothing stored, events, news and contacts show the bundled assets. */
    @Test
    public void eventsNewsAndContactsFallBackToTheAssets() throws Exception {
        Activity[] screens = {launch(Student_Events.class), launch(Student_News.class), launch(Contact_Us.class)};
        // bundled and served are parallel to screens: the i-th screen must show bundled[i] and not
        // served[i].
        String[] bundled = {"Open House", "Convocation 2025", "Admissions Office"}, served = {"Career Fair", "Hackathon winners", "IT Helpdesk"};
        for (int i = 0; i < screens.length; i++) {
            assertShows(screens[i], bundled[i]);
            assertFalse(texts(screens[i]).contains(served[i]));
        }
    }

    @Test
    public void aLoggedInStudentOpenedFromANotificationReachesItsScreen() throws Exception {
        // After this login StudentLoginData is stored, which sends later plain launches to
        // HybridMain.
        loginAyesha();
        MainActivity main = follow(launched(new Intent().putExtra("Type", "Notifications")), MainActivity.class);
        waitForText(follow(main, Notifications.class), "Course registration");
        loaded(main);

        // A studentNotification type sends the hub back to LoginActivity, which finds the stored
        // login and opens HybridMain.
        main = follow(launched(new Intent().putExtra("Type", "studentNotification")), MainActivity.class);
        follow(follow(main, LoginActivity.class), HybridMain.class);
        loaded(main);
        // With no pending type left, the stored login alone decides where the launch goes.
        follow(launched(new Intent()), HybridMain.class);
    }

    @Test
    public void campusLifeGalleryPicturesAndNotificationDetailsOpenWhenStarted() throws Exception {
        // Grid cell 3 opens the gallery pager at page 3 of 12.
        Campus_Life life = launch(Campus_Life.class);
        ((GridView) life.findViewById(R.id.grid_view)).getChildAt(3).performClick();
        ViewPager pager = follow(life, CampusLife_Gallery.class).findViewById(R.id.pager);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(12, pager.getAdapter().getCount());

        // The image's resource id is passed as a string.
        CampusLife_ImageDetails picture = launch(CampusLife_ImageDetails.class, new Intent()
                .putExtra("Image", String.valueOf(R.drawable.media1)).putExtra("Cursor", 0));
        ImageView image = picture.findViewById(R.id.fullimage);
        assertEquals(R.drawable.media1, shown(image));
        // A rightward fling of 300 pixels shows media2; two leftward flings then go back past
        // media1 and wrap around to media13.
        swipe(image, 300);
        assertEquals(R.drawable.media2, shown(image));
        swipe(image, -300);
        swipe(image, -300);
        assertEquals(R.drawable.media13, shown(image));

        Notifications_Details details = launch(Notifications_Details.class, new Intent()
                .putExtra("Title", "Fee deadline").putExtra("Description", "Due by the <b>15th</b>."));
        // The HTML description is shown rendered, so the bold tags do not appear in the text.
        assertShows(details, "Fee deadline", "Due by the 15th.");
    }

    /** Attock offers no PhD and has no dining menus yet. */
    @Test
    public void atAttockPhdIsRefusedAndDiningIsComingSoon() throws Exception {
        MainActivity main = hub(2);
        Admission admission = tap(main, R.id.admission, Admission.class);
        admission.findViewById(R.id.admission_Programs).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.phd_Button).performClick();
        // At this campus the PhD button only shows a toast and starts nothing.
        assertEquals("This Campus is currently not offering PHD Programs", latestToast());
        assertNull(shadowOf(admission).getNextStartedActivity());

        Dining dining = tap(main, R.id.dining, Dining.class);
        // Only visibility is checked: the list is GONE rather than merely empty.
        assertEquals(View.VISIBLE, dining.findViewById(R.id.dining_Imageview).getVisibility());
        assertEquals(View.GONE, dining.findViewById(R.id.recyclerview).getVisibility());
    }

    /** No notifications show the notice; a menu the reader cannot parse whole falls back to dining.txt alone. */
    @Test
    public void noNotificationsShowTheNoticeAndABadMenuFallsBackToTheDefault() throws Exception {
        // The edit empties the notifications and replaces Islamabad's Dining.json with one object
        // holding only a Name; Gson's parser reads the unquoted key and single quotes leniently.
        try (AutoCloseable edited = serving(data -> {
            data.add("notifications", new JsonArray());
            data.getAsJsonObject("campuses").getAsJsonObject("Islamabad").add("Dining.json", new JsonParser().parse("[{Name: 'Main Cafe'}]"));
        })) {
            MainActivity main = hub(0);
            Notifications notifications = tap(main, R.id.notifications, Notifications.class);
            View notice = notifications.findViewById(R.id.notifications_Textview);
            waitUntil(() -> notice.getVisibility() == View.VISIBLE);
            // The notice replaces the whole refreshable list, not just its rows.
            assertEquals(View.GONE, notifications.findViewById(R.id.notifications_SwipeRefresh).getVisibility());

            Dining dining = tap(main, R.id.dining, Dining.class);
            waitForText(dining, "Old Staff Cafe");
            // Against the full list, Juice Corner is gone, leaving only the rows that dining.txt
            // gives.
            assertEquals("Student Cafe\nMain Cafe\nFaculty Cafe\nFaculty Cafe\nOld Staff Cafe\n", texts(dining));
        }
    }

    /**
     * Refreshes as a pull on the list does. Under Robolectric a pull sets the layout refreshing, but the
     * spinner animation whose end calls the listener never ends, so this calls the listener as that end does.
     */
    private static void swipeDown(View view) throws Exception {
        // The field name belongs to the support library's SwipeRefreshLayout; if it changes,
        // getDeclaredField throws and the test fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    /** A quick horizontal fling across the view. */
    private static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = 400, y = 300;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down at (400, 300), three moves and an up, 10 ms apart, end at x + dx. With dx 300,
        // the pointer covers 300 pixels in 40 ms, about 7500 pixels per second, with no vertical
        // travel.
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x + dx * i / 4, y, 0));
    }
}
