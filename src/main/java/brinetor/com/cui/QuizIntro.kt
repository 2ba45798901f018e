/*
 * Shows a quiz's intro screen. It reads the course, quiz and student details from the launching
 * intent and posts them as JSON to the question-list endpoint every time the activity starts, then
 * parses the reply with Gson into question objects. A progress dialog opens before each request
 * and is cancelled from the network callbacks, which run off the main thread; UI changes go
 * through mHandler or runOnUiThread. The start button opens QuizStarted only after at least one
 * question has loaded.
 */
package brinetor.com.cui

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response

import java.io.IOException
import java.io.Serializable
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_quiz_intro.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class QuizIntro: AppCompatActivity() {
    var QuizDurationInMinutes: Int? = null
    var QuizID: Int ?= null
    var OfferedCourseId: Int ?= null
    private var listQuestionsURL: String = ""

    private var client : OkHttpClient?= null
    var quizes: List<QuizData.Quizzes> = ArrayList<QuizData.Quizzes>()
    internal var responseData: String = ""
    var adapter: QuizRecyclerAdapter ?= null
    internal var progress : ProgressDialog ?= null
    internal var mHandler : Handler?= Handler()
    var requestbody = ""
    var questionData: QuestionData? = null
    var questions: List<QuestionData.Question> = ArrayList<QuestionData.Question>()
    var course: Course? = null
    var RegNo = ""
    var QuizTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_intro)

        // A missing or null "course" extra makes this cast throw, so the launching intent must
        // always supply it.
        course = intent.getSerializableExtra("course") as Course
        listQuestionsURL = CIIT.getInstance().getListQuestionsURL(this)

        RegNo = intent.getStringExtra("RegNo")
        // Missing int extras fall back to 0, and that 0 is sent to the server as QuizID or
        // OfferedCourseId.
        QuizID = intent.getIntExtra("QuizID", 0)
        QuizDurationInMinutes = intent.getIntExtra("QuizDurationInMinutes", 0)
        QuizTitle = intent.getStringExtra("QuizTitle")
        OfferedCourseId = intent.getIntExtra("OfferedCourseId", 0)

        quizTitle.text = QuizTitle

        quiz_intro_back.onClick { onBackPressed() }

        start_quiz.setOnClickListener {
            // The questions list stays empty until a successful response replaces it, so taps made
            // during loading or after an empty reply do nothing.
            if(questions.size > 0) {
                // The duration was set in onCreate from getIntExtra, so the non-null assertion
                // holds here.
                val intent = Intent(this, QuizStarted::class.java)
                        .putExtra("QuizDurationInMinutes", QuizDurationInMinutes!!)
                        .putExtra("QuizData", questions as Serializable)
                        .putExtra("QuizTitle", QuizTitle)
                        .putExtra("RegNo", RegNo)
                        .putExtra("course", course as Serializable)

                startActivity(intent)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Both calls run on every onStart, so returning to this screen shows the dialog again and
        // reloads the questions.
        setProgressDialogueWith("Loading", "Please wait...")
        doPostRequest(listQuestionsURL, "")
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Builds the body {StudentID, OfferedCourseId, QuizID, FromIP, IsAttemptedByStudent: true};
     * for example, QuizID 5 is sent as "QuizID":5. Each key is new, so accumulate acts like put
     * here.
     */
    private fun doPostRequest(url: String, json_String: String) {
        client = OkHttpClient()
        val JSON = MediaType.parse("application/json; charset=utf-8")

        val jso = JSONObject()
        jso.accumulate("StudentID", RegNo)
        jso.put("OfferedCourseId", OfferedCourseId)
        jso.put("QuizID", QuizID)
        jso.accumulate("FromIP", CIIT.getInstance().getLocalIpAddress())
        jso.put("IsAttemptedByStudent", true)

        Log.d("JSON :", jso.toString())

        val body = RequestBody.create (JSON, jso.toString())
        val request = Request.Builder ()
                .url(url)
                .post(body)
                .build()



        // enqueue returns at once, and exactly one of the two callbacks later runs on an OkHttp
        // worker thread.
        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                mHandler?.post {
                    // update the UI
                    progress?.cancel()
                    Toast.makeText(this@QuizIntro, "Server Timeout", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(response: Response) {
                // On a non-2xx status the dialog is dismissed on the main thread and the body is
                // closed before the exception leaves the callback.
                if (!response.isSuccessful)
                {
                    mHandler?.post {
                        // update the UI
                        progress?.cancel()
                    }
                    response.body().close()
                    throw IOException ("Unexpected code $response")
                } else {
                    progress?.cancel()
                    val responseString = response.body().string()

                    // The date pattern applies only to date-typed fields, and pretty printing
                    // affects only serialization, not this parse.
                    val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setPrettyPrinting().create()

                    // Convert the JSON formated string to Pojo class object
                    questionData = gson.fromJson(responseString, QuestionData::class.java)
                    // If the response body is empty, Gson returns null and this assertion throws.
                    questions = questionData!!.ListQuizQuestions
                    Log.d("Questions Data = ", "$questionData")

                    UpdateUI()

                    mHandler?.post {
                        // update the UI
                                Toast.makeText(this@QuizIntro, "Updated", Toast.LENGTH_SHORT).show()
                                progress?.cancel()

                    }




                } // response was successful

            }// onResponse ends..
            
        })//enqueue ends..
    }// doPostRequest ends--->

    /**
     * Each call creates a new dialog and overwrites progress, so only the most recent one can be
     * cancelled through the field.
     */
    fun setProgressDialogueWith(title: String, subTitle: String) {
        progress = ProgressDialog(this)
        progress?.setTitle(title)
        progress?.setMessage(subTitle)
        progress?.setCancelable(false)
        progress?.show()
    }

    fun UpdateUI() {
        this.runOnUiThread  {
            // With 10 questions the text reads "➜ There are 10 MCQs, you have to solve all of
            // them."; a null list throws at the assertion.
            lastInstruction.text = "\u279c There are " + questionData?.ListQuizQuestions!!.size + " MCQs, you have to solve all of them."
        }
    }



}
