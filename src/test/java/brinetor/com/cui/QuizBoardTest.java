/*
 * Covers quizzes, moderated boards (MDB1/MDB2) and graded discussions (GDB/GDBDetail), each opened
 * by logging in, tapping the first course and then its tile. Each test gets a new server from the
 * data file, because quiz attempts, posts and answers change what it keeps. Helpers find list rows
 * by text, tap views in them, type and send messages, and press the positive button of either
 * alert type. The tests cover the list states, answering and timing out a quiz, reply indentation
 * and placement on boards, GDB answers, and how refusals and server failures are shown.
 */
package brinetor.com.cui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import standin.CampusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quizzes, moderated boards (MDB) and graded discussions (GDB), opened from a course as a student does. */
@Config(qualifiers = "h1600dp") // tall enough that a board's messages all show without scrolling
public class QuizBoardTest extends AppTest {

    /** Each test starts from the data file, since the jobs change what the stand-in keeps. */
    @Before
    public void freshServer() throws Exception {
        // Replaces the server in the inherited field; later tests use the new one.
        server.close();
        server = CampusServer.start();
    }

    @Test
    public void quizListShowsEachQuizWithItsState() throws Exception {
        QuizMain list = open(R.id.quizes, QuizMain.class);
        waitForText(list, "Take Quiz");
        // 86,400,000 ms is one day, so this is yesterday in the format the list shows for Quiz 3.
        String day = new SimpleDateFormat("EEE, d MMM yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        String shown = texts(list);
        // For each quiz the list shows its marks or "Not marked.", its total and its state, in
        // that order.
        assertTrue(shown, shown.contains("1. Quiz 1: Arrays and Lists\n") && shown.contains("Not marked.\n10\nQuiz Expired.\n2. Quiz 2: Stacks and Queues\n"));
        assertTrue(shown, shown.contains("5.0\n10\nAttempted\n3. Quiz 3: Trees\n" + day + "\n"));
        assertTrue(shown, shown.endsWith("Not marked.\n15\nTake Quiz\n"));

        View card = rebound(list.findViewById(R.id.quizes_recycler_view), 2, 1); // Quiz 3's card now shows Quiz 2
        // A recycled card must not keep the take button or status colour of the quiz it showed
        // before.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.takeQuiz).getVisibility());
        assertEquals(Color.parseColor("#212121"), ((TextView) card.findViewById(R.id.status)).getCurrentTextColor());
        card.performClick();
        // Tapping a card for an attempted quiz starts no screen.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void takingAQuizAnswersEachQuestionAndMarksItAttempted() throws Exception {
        QuizMain list = open(R.id.quizes, QuizMain.class);
        QuizStarted quiz = start(list);
        // The countdown starts at 15:00.
        assertEquals("15:00", ((TextView) quiz.findViewById(R.id.countDownTimer)).getText().toString());
        assertEquals("A binary search tree keeps smaller keys in the left subtree.", loaded(quiz, R.id.question));
        // The third choice card is hidden for the first question.
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.answer_card3).getVisibility());
        answer(quiz, R.id.answer_web_view1);
        waitForText(quiz, "Question 2");
        assertEquals("Any number", loaded(quiz, R.id.answer_web_view4));
        answer(quiz, R.id.answer_web_view2);
        waitForText(quiz, "Question 3");
        assertEquals("None of these", loaded(quiz, R.id.answer_web_view5));
        answer(quiz, R.id.answer_web_view3); // a third answer, though the first question has two
        yes(alert("Quiz has been completed. Thank You."));
        QuizMain again = follow(quiz, QuizMain.class);
        waitForText(again, "Quiz 3: Trees");
        // After all three answers the quiz shows 15.0 out of 15, attempted.
        assertTrue(texts(again).endsWith("15.0\n15\nAttempted\n"));
    }

    @Test
    public void leavingAQuizOrRunningOutOfTimeGoesBackToTheList() throws Exception {
        QuizStarted quiz = start(open(R.id.quizes, QuizMain.class));
        // Advancing the looper by fifteen minutes runs the 15:00 countdown out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        yes(alert("Time's up and Quiz has been completed. Thank You."));
        waitForText(follow(quiz, QuizMain.class), "Take Quiz");

        // Back on the same quiz screen, the exit button asks for confirmation in a support-library
        // dialog, not in an anko alert.
        quiz.findViewById(R.id.quiz_back).performClick();
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit from the quiz?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        yes(exit);
        waitForText(follow(quiz, QuizMain.class), "Quiz 3: Trees");
        // Confirming the exit finishes the quiz screen.
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void boardShowsItsTopicAndMessagesWithRepliesIndented() throws Exception {
        MDB1 boards = open(R.id.mdb, MDB1.class);
        // Waits until the board list shows a closed board.
        waitForText(boards, "CLOSED");
        assertTrue(texts(boards).contains("Array or linked list for a queue: which would you pick, and why?\n"));
        tap(boards, R.id.mdb_recycler_view, "Array or linked list", R.id.mdb_list_card);
        MDB2 board = follow(boards, MDB2.class);
        waitForText(board, "A linked list never needs resizing.");
        // Five days ago, in the date format the board shows.
        String day = new SimpleDateFormat("EEE, d MMM").format(new Date(System.currentTimeMillis() - 5 * 86400000L));
        assertTrue(texts(board).contains(day + "\n"));
        assertEquals("Yes", ((TextView) board.findViewById(R.id.graded)).getText().toString());
        assertEquals("Array or linked list for a queue: which would you pick, and why?", ((TextView) board.findViewById(R.id.topic_text)).getText().toString());
        int left = indent(board, "A circular array");
        // A reply's text starts 60 pixels further right than its parent's; the next top-level
        // message is back at the parent's position.
        assertEquals(left + 60, indent(board, "Good point."));
        assertEquals(left, indent(board, "A linked list never"));
    }

    @Test
    public void postingToABoardAddsTheMessageAndTheReplyButNotOnAClosedBoard() throws Exception {
        MDB1 boards = open(R.id.mdb, MDB1.class);
        tap(boards, R.id.mdb_recycler_view, "Array or linked list", R.id.mdb_list_card);
        MDB2 board = follow(boards, MDB2.class);
        waitForText(board, "A linked list never needs resizing.");
        send(board, R.id.input, "Both work; the array is faster in practice.");
        waitForText(board, "Both work; the array is faster in practice.");
        RecyclerView messages = board.findViewById(R.id.mdb_messages_recycler_view);
        // The new message is the fourth item of the thread.
        assertEquals(3, messages.getChildAdapterPosition(row(board, R.id.mdb_messages_recycler_view, "Both work")));
        assertTrue(texts(board).contains("Ayesha Khan\nBoth work; the array is faster in practice.\n"));

        tap(board, R.id.mdb_messages_recycler_view, "A circular array", R.id.reply_button);
        send(board, R.id.input, "It has to grow, like a vector.");
        waitForText(board, "It has to grow, like a vector.");
        View reply = row(board, R.id.mdb_messages_recycler_view, "It has to grow");
        // The reply lands at position 2 rather than at the end, indented 60 pixels past its
        // parent.
        assertEquals(2, messages.getChildAdapterPosition(reply));
        assertEquals(indent(board, "A circular array") + 60, indent(board, "It has to grow"));

        tap(boards, R.id.mdb_recycler_view, "Array or linked list", R.id.mdb_list_card);
        MDB2 early = follow(boards, MDB2.class);
        send(early, R.id.input, "Sent before the thread loaded."); // the thread's reply is still on its way
        waitForText(early, "Sent before the thread loaded.");

        tap(boards, R.id.mdb_recycler_view, "Recursion or iteration", R.id.mdb_list_card);
        MDB2 closed = follow(boards, MDB2.class);
        waitForText(closed, "Both are fine for this course.");
        // A closed board hides its message input entirely.
        assertEquals(View.GONE, closed.findViewById(R.id.input).getVisibility());
    }

    @Test
    public void gdbShowsItsDetailsAndTheAnswerOnRecord() throws Exception {
        GDB gdbs = open(R.id.gdb, GDB.class);
        tap(gdbs, R.id.gdb_recycler_view, "GDB 1: Choosing", R.id.gdb_card);
        GDBDetail answered = follow(gdbs, GDBDetail.class);
        waitForText(answered, "A stack: the last action is the first one undone.");
        // A marked GDB shows its obtained marks, its topic as HTML and no answer input.
        assertEquals("4", ((TextView) answered.findViewById(R.id.obtained_marks)).getText().toString());
        assertEquals("<p>Pick a data structure for an undo history and defend your choice.</p>", loaded(answered, R.id.topic_webview));
        assertEquals(View.GONE, answered.findViewById(R.id.gdb_input).getVisibility());

        tap(gdbs, R.id.gdb_recycler_view, "GDB 2: Hash tables", R.id.gdb_card);
        GDBDetail open = follow(gdbs, GDBDetail.class);
        waitForText(open, "No Answer Submitted For this GDB.");
        // Five days ahead, in the end-date format the GDB shows.
        String day = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 5 * 86400000L));
        assertTrue(texts(open).contains("Un-marked\n"));
        assertEquals(day, ((TextView) open.findViewById(R.id.end_date)).getText().toString());
        assertEquals(View.VISIBLE, open.findViewById(R.id.gdb_input).getVisibility());
    }

    @Test
    public void answeringAGdbKeepsTheAnswerAndRefusesAnEmptyOne() throws Exception {
        GDB gdbs = open(R.id.gdb, GDB.class);
        tap(gdbs, R.id.gdb_recycler_view, "GDB 2: Hash tables", R.id.gdb_card);
        GDBDetail gdb = follow(gdbs, GDBDetail.class);
        waitForText(gdb, "No Answer Submitted For this GDB.");
        // An answer of only spaces counts as empty and is refused with an alert.
        send(gdb, R.id.gdb_input, "  ");
        assertEquals("Please enter some answer first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        send(gdb, R.id.gdb_input, "Compilers keep symbol tables in hash tables.");
        // Waits for the confirmation before reading the screen.
        alert("Answer Submitted.");
        assertTrue(texts(gdb).contains("Compilers keep symbol tables in hash tables.\n"));
        assertEquals(View.GONE, gdb.findViewById(R.id.gdb_input).getVisibility());

        tap(gdbs, R.id.gdb_recycler_view, "GDB 2: Hash tables", R.id.gdb_card);
        GDBDetail again = follow(gdbs, GDBDetail.class);
        // Reopening the GDB shows the saved answer with the input still hidden.
        waitForText(again, "Compilers keep symbol tables in hash tables.");
        assertEquals(View.GONE, again.findViewById(R.id.gdb_input).getVisibility());
    }

    @Test
    public void aSecondAnswerToTheSameQuestionIsRefusedAndItsQuizMovesOn() throws Exception {
        QuizMain list = open(R.id.quizes, QuizMain.class);
        tap(list, R.id.quizes_recycler_view, "Quiz 3: Trees", R.id.quiz_card);
        QuizIntro intro = follow(list, QuizIntro.class);
        waitForText(intro, "\u279c There are 3 MCQs, you have to solve all of them.");
        // Two taps start two quiz screens for the same quiz.
        intro.findViewById(R.id.start_quiz).performClick();
        intro.findViewById(R.id.start_quiz).performClick();
        QuizStarted first = follow(intro, QuizStarted.class), second = follow(intro, QuizStarted.class);
        // The first screen answers question 1 and moves on.
        answer(first, R.id.answer_web_view2);
        waitForText(first, "Question 2");
        // The second screen then answers question 1 again, which is refused.
        answer(second, R.id.answer_web_view1);
        AlertDialog refused = alert(".Answer Not Submitted. Please try again.");
        assertEquals("Please try again", latestToast());
        assertTrue(texts(second).contains("Question 1\n"));
        yes(refused);
        // After the refusal is dismissed, the second screen moves to question 2 as well.
        assertTrue(texts(second).contains("Question 2\n"));
    }

    @Test
    public void failuresShowServerTimeoutAndCloseTheirDialogs() throws Exception {
        QuizMain list = open(R.id.quizes, QuizMain.class);
        QuizStarted quiz = start(list);
        // With the server closed, the next request fails.
        server.close(); // the campus server goes away
        answer(quiz, R.id.answer_web_view1);
        // Runs the main looper so the progress dialog is showing before it is captured.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog cat = ShadowDialog.getLatestDialog();
        waitUntil(() -> "Server Timeout".equals(latestToast()) && !cat.isShowing());

        // Counts toasts so far, so the next wait needs a new toast and not the earlier one.
        int toasts = ShadowToast.shownToastCount();
        tap(list, R.id.quizes_recycler_view, "Quiz 3: Trees", R.id.quiz_card);
        follow(list, QuizIntro.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts && !loading.isShowing());
        assertEquals("Server Timeout", latestToast());
    }

    /** Logs Ayesha in, opens her Data Structures course and taps the tile. */
    private static <T extends Activity> T open(int tile, Class<T> screen) throws Exception {
        HybridMain home = loginAyesha();
        tap(home, R.id.courses_recylerView, "Data Structures", R.id.course_card);
        CourseMain course = follow(home, CourseMain.class);
        course.findViewById(tile).performClick();
        return follow(course, screen);
    }

    /** Taps the open Quiz 3 in the list, waits for its questions and starts it. */
    private static QuizStarted start(QuizMain list) throws Exception {
        tap(list, R.id.quizes_recycler_view, "Quiz 3: Trees", R.id.quiz_card);
        QuizIntro intro = follow(list, QuizIntro.class);
        waitForText(intro, "\u279c There are 3 MCQs, you have to solve all of them.");
        intro.findViewById(R.id.start_quiz).performClick();
        QuizStarted quiz = follow(intro, QuizStarted.class);
        assertTrue(texts(quiz).contains("Quiz 3: Trees\n"));
        return quiz;
    }

    /** Touches the choice and presses Next. */
    private static void answer(QuizStarted quiz, int choice) {
        // Sends only an up event at (1,1) with equal down and event times, not a full tap.
        quiz.findViewById(choice).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        quiz.findViewById(R.id.next).performClick();
    }

    /** Types into the message input (focusing it, as a tap does) and presses its send button. */
    private static void send(Activity activity, int input, String text) {
        ViewGroup box = activity.findViewById(input);
        EditText field = (EditText) box.getChildAt(0);
        field.requestFocus();
        // The shadow's current focus is set too, so the activity reports the field as focused.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
        // The box's second child is its send button.
        box.getChildAt(1).performClick();
    }

    /** Presses the dialog's positive button; the dialog hands the click on through the main looper. */
    private static void yes(Dialog dialog) {
        // The support AlertDialog is not a framework AlertDialog, so each type is cast on its own
        // to reach its positive button.
        View yes = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        yes.performClick();
        // Runs the main looper so the click handler it posts runs before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loaded(Activity activity, int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadDataWithBaseURL().data;
    }

    /** Waits for the anko alert with this message. */
    private static AlertDialog alert(String message) throws Exception {
        // Waits until the latest framework alert is showing and has exactly this message.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Where the message's text starts on the board's screen. */
    private static int indent(MDB2 board, String message) throws Exception {
        int[] at = new int[2];
        row(board, R.id.mdb_messages_recycler_view, message).findViewById(R.id.messageText).getLocationInWindow(at);
        // Returns the x coordinate in the window.
        return at[0];
    }

    /** Waits for the list row that shows the text. */
    private static View row(Activity activity, int list, String text) throws Exception {
        RecyclerView recycler = activity.findViewById(list);
        ArrayList<View> found = new ArrayList<>();
        waitUntil(() -> {
            // Cleared on each try so matches from an earlier try don't count.
            found.clear();
            // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case.
            recycler.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // Maps the matching text view to the list row that contains it.
        return recycler.findContainingItemView(found.get(0));
    }

    private static void tap(Activity activity, int list, String text, int view) throws Exception {
        // Taps the view with this id inside the first row showing the text.
        row(activity, list, text).findViewById(view).performClick();
    }
}
