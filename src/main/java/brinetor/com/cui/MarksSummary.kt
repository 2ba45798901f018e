/*
 * Shows a student's marks for one course. On creation it reads the course passed in the intent,
 * posts a JSON request to the session marks URL and lists the returned marks in a RecyclerView.
 * OkHttp runs the request asynchronously, and its callbacks use a main-looper Handler to close the
 * progress dialog and show toasts. A successful response is parsed by Gson into
 * StudentMarksSummary and flattened by calculateTotalResults into the list the adapter wraps. The
 * adapter is then notified.
 */
package brinetor.com.cui

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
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

import kotlinx.android.synthetic.main.activity_marks_summary.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class MarksSummary : AppCompatActivity() {

    /**
     * Set from the launching intent's "course" extra in onCreate; doPostRequest reads its
     * merger_id and course_marks_scheme_id.
     */
    var course: Course? = null
    private var mHandler: Handler? = null
    private var client: OkHttpClient? = null
    var adapter: MarksRecyclerAdapter? = null
    /**
     * The adapter is built over this same list instance, so appending to it and then notifying the
     * adapter is how fetched marks reach the screen.
     */
    var marksList:MutableList<Marks> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marks_summary)
        course = intent.getSerializableExtra("course") as Course

        client = OkHttpClient()
        // OkHttp callbacks do not run on the UI thread, so dialogs, toasts and list changes are
        // posted through this Handler.
        mHandler = Handler(Looper.getMainLooper())

        marks_recycler_view.layoutManager = LinearLayoutManager(this)

        // The adapter is attached before the request starts, so the response only needs to fill
        // marksList and notify.
        adapter = MarksRecyclerAdapter(marksList)
        marks_recycler_view.adapter = adapter
        doPostRequest(CIIT.getInstance().getSessionMarksURL(this))

        // Delegates to onBackPressed, which by default finishes this activity.
        marks_back.onClick {

            onBackPressed()
        }
    }

    internal var responseData = ""

    /**
     * Created by setProgressDialogueWith and cancelled from the request callbacks.
     */
    internal var progress: ProgressDialog? = null

    fun setProgressDialogueWith(title: String, subTitle: String) {

        progress = ProgressDialog(this)
        progress?.setTitle(title)
        progress?.setMessage(subTitle)
        // The dialog is not cancelable, so the user cannot dismiss it while the request is in
        // flight.
        progress?.setCancelable(false)
        progress?.show()
    }

    /**
     * Builds a JSON body from the stored registration number, the course ids and the user token,
     * and enqueues a POST to url without blocking the caller.
     */
    private fun doPostRequest(url: String) {

        setProgressDialogueWith("Loading", "Please Wait ...")
        val mediaType = MediaType.parse("application/json; charset=utf-8")

        val jsonObject = JSONObject()
        // On a key that is not yet present, accumulate stores the value just as put would.
        jsonObject.accumulate("regNumber", CIIT.getInstance().getDefaults("RegNo", this))
        jsonObject.put("selectedOCID", course!!.merger_id)
        jsonObject.accumulate("UserToken", CampusSelection.getDefaults("UserToken", this))
        jsonObject.put("courseMarksScheme", course!!.course_marks_scheme_id)
        // Log the request without the user token
        Log.d("JSON :", JSONObject(jsonObject.toString()).apply { remove("UserToken") }.toString())
        val body = RequestBody.create(mediaType, jsonObject.toString())

        val request = Request.Builder()
                .url(url)
                .post(body)
                .build()

        client?.newCall(request)?.enqueue(object : Callback {
            // Called on connection errors and timeouts; the dialog is closed and the toast shown
            // on the main thread.
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                mHandler?.post {
                    progress?.cancel()
                    Toast.makeText(this@MarksSummary, "Server Timeout", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(response: Response) {
                // For a non-2xx status, the server's status message is shown and the unread body
                // is closed.
                if (!response.isSuccessful) {
                    mHandler?.post {
                        progress?.cancel()
                        val toast = Toast.makeText(this@MarksSummary, "Error : ${response.message()}", Toast.LENGTH_SHORT)
                        toast.show()
                        toast.show()

                    }
                    response.body().close()
                    throw IOException("Unexpected code " + response)
                } else {
                    Log.d("Marks Summary:", response.message())
                    progress?.cancel()
                    // string() reads the whole body, and it can be consumed only once.
                    val responseString = response.body().string()
                    // The date format applies when Gson parses date fields; pretty printing only
                    // affects output and has no effect on parsing.
                    val marksSummary = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setPrettyPrinting().create().fromJson(responseString, StudentMarksSummary::class.java)

                    Log.d("courseMarksScheme: ", marksSummary.courseMarksScheme.toString())
                    Log.d("Marks Data: ",marksSummary.toString())

                    progress?.cancel()
                    // marksList is changed inside the posted block, on the main thread where the
                    // adapter reads it.
                    mHandler?.post {
                        if (!calculateTotalResults(marksSummary).isEmpty()){
                            Log.d("Total results:", calculateTotalResults(marksSummary).size.toString())
                            marksList.addAll(calculateTotalResults(marksSummary))
                            UpdateUI()
                        } else {
                            val toast = Toast.makeText(this@MarksSummary, "No Marks Available", Toast.LENGTH_SHORT)
                            toast.show()
                            toast.show()
                        }
                        Log.d("Inside Hnadler", "handelre")
                        progress?.cancel()
                    }

                }
            }
        })
    }

    /**
     * Concatenates the non-null mark categories in a fixed order and skips null ones. For example,
     * two quizzes, null AssignMarks and one MidTerm entry give three items: the two quizzes, then
     * the midterm.
     */
    fun calculateTotalResults(marksData : StudentMarksSummary): MutableList<Marks>{
        var marks = mutableListOf<Marks>()
        marksData.QuizMarks?.let { marks.addAll(it) }
        marksData.AssignMarks?.let { marks.addAll(it) }
        marksData.Sessional1Marks?.let { marks.addAll(it) }
        marksData.Sessional2Marks?.let { marks.addAll(it) }
        marksData.LabAssignMarks?.let { marks.addAll(it) }
        marksData.LabSessional1Marks?.let { marks.addAll(it) }
        marksData.LabSessional2Marks?.let { marks.addAll(it) }
        marksData.LabFinalMarks?.let { marks.addAll(it) }
        marksData.Quiz_Assignment?.let { marks.addAll(it) }
        marksData.MidTerm?.let { marks.addAll(it) }
        marksData.FinalMarks?.let { marks.addAll(it) }

        return marks
    }

    /**
     * notifyDataSetChanged redraws the whole list, because appended rows are not reported
     * individually.
     */
    fun UpdateUI(){
        runOnUiThread {
            adapter?.notifyDataSetChanged()
        }
    }
}
