/*
 * Runs a timed quiz screen that shows one question at a time and sends each chosen answer to a
 * server before moving on. onCreate reads the question list, duration, title, RegNo and course
 * from the launching Intent, starts the countdown and loads question 0. Tapping an answer card
 * sets choiceId for the current questionNumber. Next posts both as JSON through OkHttp on a
 * background thread, and the parsed reply is handed back to the UI thread. There,
 * handleQuizResponse decides whether to advance, keep the question, or end the quiz and return to
 * QuizMain with the same course.
 */
package brinetor.com.cui

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import cn.iwgang.countdownview.CountdownView

import com.google.gson.GsonBuilder
import com.roger.catloadinglibrary.CatLoadingView
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response

import java.io.IOException
import java.io.Serializable
import java.net.NetworkInterface

import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class QuizStarted : AppCompatActivity() {

    var adapter: AnswerRecyclerAdapter? = null

    var answers: List<String> = ArrayList()

    /**
     * Zero-based index into questionData of the question on screen; handTouchOnTicks and Next both
     * read it, and only prepareForNextQuestion moves it forward.
     */
    var questionNumber = 0

    /**
     * Replaced in onCreate by the "QuizData" list from the Intent; every question lookup indexes
     * this list by questionNumber.
     */
    var questionData: List<QuestionData.Question> = ArrayList()

    /**
     * Last parsed server reply; written on the OkHttp callback thread, then read on the UI thread
     * inside runOnUiThread.
     */
    var answerResponseData: SaveQuizAnswerResponse ?= null

    /**
     * Quiz length in milliseconds, derived from the minutes passed in the Intent.
     */
    var counterTime: Int = 0

    var submitAPI_URL = ""

    /**
     * Answer id from the last tapped card; it is not reset when the next question loads, so a new
     * tap is needed to replace it.
     */
    var choiceId: Int = 0

    /**
     * Registration number from the Intent, sent as RegNo with every answer.
     */
    var RegNo = ""

    /**
     * Replaced by a new OkHttpClient on each submission.
     */
    private var client: OkHttpClient ?= null

    /**
     * Created when the activity is constructed, which happens on the main thread, so runnables
     * posted to it run on the UI thread.
     */
    var mHandler: Handler?= Handler()

    /**
     * Loading overlay shown while an answer is being sent; the response and failure paths dismiss
     * it.
     */
    var catView: CatLoadingView?= null

    internal var progress: ProgressDialog?= null

    /**
     * Passed back to QuizMain whenever the quiz screen is left, so that screen can show the same
     * course again.
     */
    var course : Course?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_started)

        // The Intent must carry "course", "QuizData" and "RegNo"; a missing course fails this
        // non-null cast.
        course = intent.getSerializableExtra("course") as Course

        submitAPI_URL = CIIT.getInstance().getSubmitAnswerURL(this)

        catView = CatLoadingView()

        questionData = intent.getSerializableExtra("QuizData") as List<QuestionData.Question>

        // Defaults to 0 minutes when the extra is absent, which gives a zero-length countdown.
        val quizDuration = intent.getIntExtra("QuizDurationInMinutes" , 0)

        val quizName = intent.getStringExtra("QuizTitle")

        RegNo = intent.getStringExtra("RegNo")

        findViewById<TextView>(R.id.quizTitle).text = quizName

        // Minutes to milliseconds, for example 15 becomes 15 * 60 * 1000 = 900000; Int arithmetic
        // overflows above 35791 minutes.
        counterTime = (quizDuration * 60) * 1000

        val cdt = findViewById<CountdownView>(R.id.countDownTimer)
        cdt.start(counterTime.toLong())

        // When time runs out, the timer is stopped and a dialog offers Yes, which opens QuizMain
        // with the same course.
        findViewById<CountdownView>(R.id.countDownTimer).setOnCountdownEndListener {
            val alertDialog = alert ("Time's up and Quiz has been completed. Thank You."){
                findViewById<CountdownView>(R.id.countDownTimer).stop()
                title = "Quiz Completed."
                positiveButton(android.R.string.yes) {
                    startActivity(Intent(this@QuizStarted, QuizMain::class.java).putExtra("course", course as Serializable))
                }
            }
            alertDialog.show()
        }

        // An empty question list makes this index, and the log on the next line, throw.
        loadQuestion(questionNumber)

        Log.d("Question Data: " , questionData[questionNumber].toString())

        // Only ACTION_UP counts as choosing an answer, so a drag that ends in ACTION_MOVE events
        // does not select it. Returning false lets the WebView still handle the touch itself, for
        // example for scrolling.
        findViewById<WebView>(R.id.answer_web_view1).setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if(event.action == MotionEvent.ACTION_MOVE)
                    return false
                else if(event.action == MotionEvent.ACTION_UP) {
                    handTouchOnTicks(findViewById(R.id.answer_web_view1))
                }
                return false
            }
        })

        // Same handling for each remaining card; each listener passes its own WebView so
        // handTouchOnTicks can tell which card was tapped.
        findViewById<WebView>(R.id.answer_web_view2).setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if(event.action == MotionEvent.ACTION_MOVE)
                    return false
                else if(event.action == MotionEvent.ACTION_UP) {
                    handTouchOnTicks(findViewById(R.id.answer_web_view2))
                }
                return false
            }
        })

        findViewById<WebView>(R.id.answer_web_view3).setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if(event.action == MotionEvent.ACTION_MOVE)
                    return false
                else if(event.action == MotionEvent.ACTION_UP) {
                    handTouchOnTicks(findViewById(R.id.answer_web_view3))
                }
                return false
            }
        })

        findViewById<WebView>(R.id.answer_web_view4).setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if(event.action == MotionEvent.ACTION_MOVE)
                    return false
                else if(event.action == MotionEvent.ACTION_UP) {
                    handTouchOnTicks(findViewById(R.id.answer_web_view4))
                }
                return false
            }
        })

        findViewById<WebView>(R.id.answer_web_view5).setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if(event.action == MotionEvent.ACTION_MOVE)
                    return false
                else if(event.action == MotionEvent.ACTION_UP) {
                    handTouchOnTicks(findViewById(R.id.answer_web_view5))
                }
                return false
            }
        })


        // Next submits the current choice; the quiz only advances after the server replies.
        findViewById<Button>(R.id.next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                nextClick()
            }
        })

        // The back arrow asks for confirmation; Yes opens QuizMain with the course and finishes
        // this screen, while No or cancelling leaves the quiz running.
        findViewById<ImageView>(R.id.quiz_back).onClick {
            val builder = AlertDialog.Builder(this@QuizStarted)
            builder.setMessage("Are you sure you want to exit from the quiz?")
            builder.setTitle("Exit Quiz")
            builder.setPositiveButton("OK", null)
            builder.setCancelable(true)
            builder.setPositiveButton("Yes"
            ) { dialog, id ->
                startActivity(Intent(this@QuizStarted, QuizMain::class.java).putExtra("course", course as Serializable))
                finish()
            }
            builder.setNegativeButton("No") { dialog, id ->

            }

            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
        }
    }

    /**
     * System back closes the screen without the confirmation dialog, then applies a fade
     * transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
    }

    /**
     * Matches the tapped view by identity against the five answer WebViews and copies the matching
     * ID1 to ID5 of the current question into choiceId. It then shows only that card's tick, so at
     * most one tick is visible. Next is enabled even for a view that matches none, which leaves
     * choiceId unchanged.
     */
    fun handTouchOnTicks(view: View){
        findViewById<Button>(R.id.next).isEnabled = true
        if(view == findViewById<WebView>(R.id.answer_web_view1)){
            choiceId = questionData[questionNumber].ID1
            findViewById<ImageView>(R.id.tick1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.tick2).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick3).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick4).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick5).visibility = View.INVISIBLE
        }
        else if(view == findViewById<WebView>(R.id.answer_web_view2)){
            choiceId = questionData[questionNumber].ID2
            findViewById<ImageView>(R.id.tick1).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick2).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.tick3).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick4).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick5).visibility = View.INVISIBLE
        }else if(view == findViewById<WebView>(R.id.answer_web_view3)){
            choiceId = questionData[questionNumber].ID3
            findViewById<ImageView>(R.id.tick1).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick2).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick3).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.tick4).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick5).visibility = View.INVISIBLE
        }else if(view == findViewById<WebView>(R.id.answer_web_view4)){
            choiceId = questionData[questionNumber].ID4

            findViewById<ImageView>(R.id.tick1).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick2).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick3).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick4).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.tick5).visibility = View.INVISIBLE
        }else if(view == findViewById<WebView>(R.id.answer_web_view5)){
            choiceId = questionData[questionNumber].ID5

            findViewById<ImageView>(R.id.tick1).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick2).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick3).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick4).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick5).visibility = View.VISIBLE
        }
    }

    /**
     * Label is one-based, so index 0 shows "Question 1". Question and answer HTML are loaded with
     * a null base URL as UTF-8. Answers 1 and 2 are always shown. Cards 3 to 5 are shown only when
     * their text is non-empty and are otherwise made INVISIBLE, which keeps their layout space.
     */
    private fun loadQuestion(questionNum: Int){
        findViewById<TextView>(R.id.question_number).text = "Question " + (questionNum + 1)

        findViewById<WebView>(R.id.question).loadDataWithBaseURL(null, questionData[questionNum].QuestionText, "text/html", "utf-8", null)

        findViewById<WebView>(R.id.answer_web_view1).loadDataWithBaseURL(null, questionData[questionNum].AnswerText1, "text/html", "utf-8", null)

        findViewById<WebView>(R.id.answer_web_view2).loadDataWithBaseURL(null, questionData[questionNum].AnswerText2, "text/html", "utf-8", null)

        if (questionData[questionNum].AnswerText3.isNotEmpty()) {
            findViewById<CardView>(R.id.answer_card3).visibility = View.VISIBLE
            findViewById<WebView>(R.id.answer_web_view3).loadDataWithBaseURL(null, questionData[questionNum].AnswerText3, "text/html", "utf-8", null)
        } else {
            findViewById<CardView>(R.id.answer_card3).visibility = View.INVISIBLE
        }
        if (questionData[questionNum].AnswerText4.isNotEmpty()) {
            findViewById<CardView>(R.id.answer_card4).visibility = View.VISIBLE
            findViewById<WebView>(R.id.answer_web_view4).loadDataWithBaseURL(null, questionData[questionNum].AnswerText4, "text/html", "utf-8", null)
        } else {
            findViewById<CardView>(R.id.answer_card4).visibility = View.INVISIBLE
        }

        if (questionData[questionNum].AnswerText5.isNotEmpty()) {
            findViewById<CardView>(R.id.answer_card5).visibility = View.VISIBLE
            findViewById<WebView>(R.id.answer_web_view5).loadDataWithBaseURL(null, questionData[questionNum].AnswerText5, "text/html", "utf-8", null)
        } else {
            findViewById<CardView>(R.id.answer_card5).visibility = View.INVISIBLE
        }
    }

    /**
     * Sends whatever choiceId was last set together with the index of the question on screen.
     */
    private fun nextClick(){
        submitAnswer(choiceId , questionNumber)
    }

    /**
     * The overlay is shown before the request starts, and the response or failure callback is
     * expected to dismiss it.
     */
    fun submitAnswer(choiceId: Int, questionNumber: Int) {
        if (catView != null)
            catView!!.show(supportFragmentManager, "Submitting Answer ...")

        doPostRequest(submitAPI_URL , choiceId, questionNumber)
    }

    /**
     * Builds the answer JSON from the question at the given index, with LackTimeinSeconds always
     * 0. The request is enqueued, so this returns at once and the callbacks below run on an OkHttp
     * worker thread.
     */
    private fun doPostRequest(url: String, choiceId: Int, questionNumber: Int){
        client = OkHttpClient()
        val JSON = MediaType.parse("application/json; charset=utf-8")
        val jsonObject = JSONObject()
        jsonObject.accumulate("RegNo", RegNo)
        jsonObject.put("StudentQuizId" , questionData[questionNumber].StudentQuizId)
        jsonObject.put("QuestionId" , questionData[questionNumber].QuizQuestionID)
        jsonObject.put("ChoiceId" , choiceId)
        jsonObject.put("LackTimeinSeconds" , 0)
        // getLocalIpAddress returns null when no non-loopback address exists or lookup fails, and
        // the request is then sent without FromIP.
        jsonObject.accumulate("FromIP" , getLocalIpAddress())

        Log.d("JSON :" , jsonObject.toString())

        val body = RequestBody.create(JSON, jsonObject.toString())

        val request = Request.Builder().url(url).post(body).build()
        client?.newCall(request)?.enqueue(object : Callback {

            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                // UI work is posted to the main thread because this callback runs on a worker
                // thread; questionNumber is unchanged, so Next resends the same answer.
                mHandler?.post {
                    if(catView != null)
                        catView!!.dismiss()
                    Toast.makeText(this@QuizStarted , "Server Timeout" , Toast.LENGTH_SHORT).show()
                }
            }

            @Throws(IOException::class)
            override fun onResponse(response: Response) {
                // For a non-success status, the overlay is dismissed on the UI thread and the body
                // is closed before throwing. handleQuizResponse is never reached, so the question
                // stays on screen.
                if (!response.isSuccessful) {
                    mHandler?.post {
                        if(catView != null)
                            catView!!.dismiss()
                    }
                    response.body().close()
                    throw IOException("Unexpected code " + response)
                }

                if (catView != null)
                    catView!!.dismiss()
                val data = response.body().string()
                // Dates in the reply are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setPrettyPrinting().create()
                answerResponseData = gson.fromJson(data, SaveQuizAnswerResponse::class.java)
                Log.d("SaveQuizAnswerResponse", answerResponseData.toString())

                // Handling goes through the UI thread because it shows dialogs and changes views.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        handleQuizResponse(answerResponseData!!)
                    }
                })
            }
        })
    }

    /**
     * Walks the interfaces and their addresses in enumeration order and returns the text form of
     * the first non-loopback address, which may be IPv4 or IPv6. Any exception during the lookup
     * is logged and leads to null.
     */
    private fun getLocalIpAddress(): String? {
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress)
                        return inetAddress.hostAddress
                }
            }
        } catch (ex: Exception) {
            Log.e("IP Address", ex.toString())
        }

        return null
    }

    /**
     * Shows a modal ProgressDialog that the back key cannot dismiss; the reference is kept in
     * progress so a caller can close it later.
     */
    fun setProgressDialogueWith(title: String , subTitle: String){
        progress = ProgressDialog(this)
        progress?.setTitle(title)
        progress?.setMessage(subTitle)
        progress?.setCancelable(false)
        progress?.show()
    }

    /**
     * isCompleted is checked first and wins over every other flag. The quiz moves on when the answer
     * is saved, after the notice's Ok when it was already submitted. Otherwise the same question
     * stays loaded, so Next resends the current choiceId.
     */
    fun handleQuizResponse(response: SaveQuizAnswerResponse){
        if(response.IsCompleted){
            // Stops the timer and offers Yes to return to QuizMain with the course.
            val alertDialog = alert("Quiz has been completed. Thank You."){
                findViewById<CountdownView>(R.id.countDownTimer).stop()
                title = "Quiz Completed."
                positiveButton(android.R.string.yes) {
                    startActivity(Intent(this@QuizStarted, QuizMain::class.java).putExtra("course", course as Serializable))
                }
            }
            alertDialog.show()
        }
        else{
            if(response.IsSaved){
                if(response.IsAlreadySubmit){
                    Toast.makeText(this@QuizStarted, "Please try again", Toast.LENGTH_LONG).show()
                    // The server holds an answer to this question already, so Ok moves on.
                    val alertDialog = alert(".Answer Not Submitted. Please try again."){
                        title = "Couldn't Submit Answer"
                        positiveButton("Ok"){
                            prepareForNextQuestion()
                        }
                    }
                    alertDialog.show()
                }
                else{
                    // A freshly saved answer advances straight away.
                    prepareForNextQuestion()
                }
            }
            else{
                // Not saved: Ok only closes the dialog; Next stays enabled with the same choiceId
                // for a resend.
                val alertDialog = alert("Answer Not Submitted. Please try again."){
                    title = "Couldn't Submit Answer"
                    positiveButton("Ok"){

                    }
                }
                alertDialog.show()
            }
        }
    }

    /**
     * The index moves first, then bounds are checked. Next is disabled again until a new answer is
     * tapped, and all ticks are cleared. After the last question the timer stops and Next stays
     * disabled, but no screen change happens here.
     */
    private fun prepareForNextQuestion(){
        // Scrolls to the top so the next question is seen from its start.
        findViewById<ScrollView>(R.id.scroll_view).fullScroll(View.FOCUS_UP)
        questionNumber++
        if(questionNumber < questionData.size) {
            loadQuestion(questionNumber)
            // Disabling Next here forces a tap on the new question, because choiceId still holds
            // the previous answer.
            findViewById<Button>(R.id.next).isEnabled = false
            findViewById<ImageView>(R.id.tick1).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick2).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick3).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick4).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tick5).visibility = View.INVISIBLE
        }
        else{
            // questionNumber now equals questionData.size, and with Next disabled no further
            // submission can index past the list.
            Log.d("Quiz Ended" , "Quiz Ended")
            Toast.makeText(this , "Done" , Toast.LENGTH_SHORT).show()
            findViewById<CountdownView>(R.id.countDownTimer).stop()
            findViewById<Button>(R.id.next).isEnabled = false
        }
    }
}
