/*
 * Lists the quizzes offered for one course and opens a chosen quiz's intro screen. The Course
 * comes in through the launching Intent, and its merger_id is posted as JSON with the stored RegNo
 * to a list-quizzes URL over OkHttp. The response callback runs off the main thread, so it posts
 * UI work through mHandler. That work appends the parsed quizzes to the quizes list the adapter
 * shows and closes the progress dialog. The parsed QuizData stays in quiz, and item clicks read
 * RegNo and OfferedCourseId from it.
 */
package brinetor.com.cui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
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

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONException
import org.json.JSONObject

class QuizMain: AppCompatActivity() {

    /**
     * Created in onCreate over the quizes list; it shows new rows only after notifyDataSetChanged
     * is called on it.
     */
    var adapter: QuizRecyclerAdapter?=null
    /**
     * Bound to the main looper so OkHttp callbacks, which run on a worker thread, can hand view
     * and dialog changes back to the UI thread.
     */
    internal var mHandler: Handler? = null
    internal var responseData: String = ""
    private var client: OkHttpClient? = null
    /**
     * Filled only by appending in the response callbacks, so each successful response adds its
     * quizzes after any rows already present.
     */
    var quizes: MutableList<QuizData.Quizzes> = mutableListOf()
    var course: Course?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_main)
        client = OkHttpClient()
        mHandler = Handler(Looper.getMainLooper())

        // The launching Intent must carry a Course under "course"; the non-null cast throws if it
        // is absent.
        course=intent.getSerializableExtra("course") as Course

        // The no-op listener only satisfies the constructor; the real click handling is installed
        // by setOnItemClickListener below.
        adapter= QuizRecyclerAdapter(quizes, object : RecyclerViewItemClickListener{
            override fun onItemClick(view: View, position: Int) {
            }
        })
        val recyclerView = findViewById(R.id.quizes_recycler_view) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val back_button = findViewById(R.id.quiz_back) as ImageView

        // Starts a new CourseMain and hands the same Course back to it, instead of finishing this
        // screen.
        back_button.onClick { startActivity(Intent(this@QuizMain,
                CourseMain::class.java).putExtra("course",course as Serializable)) }

        adapter?.setOnItemClickListener(object : RecyclerViewItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // RegNo and OfferedCourseId come from the last parsed response, so a click before
                // any response arrives sends null for both; the other quiz fields come from the
                // clicked row.
                startActivity(Intent(this@QuizMain, QuizIntro::class.java)
                        .putExtra("RegNo", quiz?.RegNo)
                        .putExtra("QuizID", quizes.get(position).QuizId)
                        .putExtra("QuizDurationInMinutes", quizes.get(position).QuizDurationInMinutes)
                        .putExtra("QuizTitle", quizes.get(position).QuizTitle)
                        .putExtra("OfferedCourseId",quiz?.OfferedCourseId)
                        .putExtra("course",course as Serializable))
            }

        })

        // The dialog is shown before the request so the response and failure callbacks have
        // something to cancel.
        if(isConnected()){
            setProgressDialogueWith("Loading Available Quizzes","Please wait ...")
            doPostRequest(CIIT.getInstance().getListQuizzesURL(this) )
        }
        else {
            // Offline, no request is made, so the list stays empty and no dialog is shown.
            Snackbar.make(findViewById(R.id.quizes_recycler_view),
                    "Please check your internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed has started finishing the activity, so the fade applies
        // to leaving this screen.
        overridePendingTransition(R.anim.fadein,R.anim.fadeout)
    }
    /**
     * Null until a response is parsed; replaced by each later response.
     */
    var quiz: QuizData? = null;

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    fun isConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = cm.getActiveNetworkInfo()
        if (networkInfo != null && networkInfo.isConnected())
            return true
        return false
    }
    /**
     * Sends a GET to the given url; credential is not read. Parsing is the same as in
     * doPostRequest, but the checks differ: a non-empty list is appended, and an empty one hides
     * the list and shows the no-quiz message.
     */
    internal fun doGetRequest(url: String, credential: String) {

        val request = Request.Builder()
                .url(url)
                .build()
        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                mHandler?.post({
                    progress?.cancel()
                    Toast.makeText(this@QuizMain,"Server Timeout",Toast.LENGTH_SHORT).show()
                })
            }

            @Throws(IOException::class)
            override fun onResponse(response: Response) {
                if (!response.isSuccessful) {
                    mHandler?.post({
                        progress?.cancel()
                    })
                    response.body().close()
                    throw IOException("Unexpected code " + response)
                }
                responseData = response.body().string()
                val gson = GsonBuilder().setPrettyPrinting().create()
                quiz = gson.fromJson<QuizData>(responseData, QuizData::class.java)
                mHandler?.let {
                    it.post({
                        println(responseData)
                        if (!quiz?.ListOfferedCourseIdQuiz!!.isEmpty()) {
                            quizes.addAll(quiz!!.ListOfferedCourseIdQuiz)
                            adapter?.notifyDataSetChanged()
                            progress?.cancel()
                        } else {
                            runOnUiThread {
                                progress?.cancel()
                                findViewById<View>(R.id.quizes_recycler_view).visibility = View.GONE
                                findViewById<View>(R.id.no_quiz_data_message).visibility = View.VISIBLE

                            }
                        }
                    })
                }

            }
        })
    }

    /**
     * Null until setProgressDialogueWith runs, so the callbacks' safe calls do nothing when no
     * dialog was shown.
     */
    internal var progress: ProgressDialog? = null


    @Throws(IOException::class, JSONException::class)
    private fun doPostRequest(url: String) {
        // Replaces the client built in onCreate with a fresh one for this request.
        client = OkHttpClient()
        val type = MediaType.parse("application/json; charset=utf-8")
        val jsonObj = JSONObject()
        // On a new object accumulate just stores the value, the same as put.
        jsonObj.accumulate("RegNo", CIIT.getInstance().getDefaults("RegNo",this@QuizMain))
        jsonObj.put("OfferedCourseId", course!!.merger_id)
        Log.d("JSON :", jsonObj.toString())

        // The body is the JSON text, sent with the UTF-8 JSON media type.
        val body = RequestBody.create(type, jsonObj.toString())
        val request = Request.Builder()
                .url(url)
                .post(body)
                .build()

        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                mHandler?.post({
                    progress?.cancel()
                    Toast.makeText(this@QuizMain,"Server Timeout",Toast.LENGTH_SHORT).show()
                })
            }

            @Throws(IOException::class)
            override fun onResponse(response: Response) {
                if (!response.isSuccessful) {
                    mHandler?.post({
                        progress?.cancel()
                    })
                    response.body().close()
                    // The non-2xx path cancels the dialog on the main thread and releases the body
                    // before throwing, so nothing is parsed.
                    throw IOException("Unexpected code " + response)
                }
                progress?.cancel()
                val responseString = response.body().string()
                // Dates in the response must match this pattern, for example 2020-01-31T14:05:00,
                // with no zone or fraction.
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setPrettyPrinting().create()
                quiz = gson.fromJson<QuizData>(responseString, QuizData::class.java)
                Log.d("Response", responseString)
                mHandler?.post({
                    // Only a missing list counts as no data. An empty but present list takes this
                    // branch, adds nothing and leaves the empty list visible.
                    if (quiz!!.ListOfferedCourseIdQuiz != null) {
                        progress?.cancel()
                        quizes.addAll(quiz!!.ListOfferedCourseIdQuiz)
                        adapter?.notifyDataSetChanged()

                    } else {

                            progress?.cancel()
                            // Swaps the list for the no-quiz message; nothing here switches them
                            // back.
                            findViewById<View>(R.id.quizes_recycler_view).visibility = View.GONE
                            findViewById<View>(R.id.no_quiz_data_message).visibility = View.VISIBLE

                    }
                    Log.d("Inside Hnadler", "handelre")
                })
            }
        })

    }
    /**
     * Stores the dialog in progress so the request callbacks can cancel it; setCancelable(false)
     * means the user cannot dismiss it, so only those callbacks close it.
     */
    fun setProgressDialogueWith(title: String, subTitle: String) {

        progress = ProgressDialog(this)
        progress?.setTitle(title)
        progress?.setMessage(subTitle)
        progress?.setCancelable(false)
        progress?.show()

    }


}
