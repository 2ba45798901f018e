/*
 * Fetches a course's information from a server and shows the combined HTML descriptions in a web
 * view. onCreate takes the Course passed in the intent and starts the request only when the
 * connectivity check passes. getCourseInfo builds the URL and hands it to doGetRequest, which
 * shows a progress dialog and queues an asynchronous OkHttp call. The callbacks run off the main
 * thread, so all UI work is posted through mHandler or runOnUiThread. A successful body is parsed
 * by Gson into CourseInfoData, and the Description values are joined in list order before loading.
 */
package brinetor.com.cui

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.squareup.okhttp.Callback
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

import java.io.IOException

import kotlinx.android.synthetic.main.activity_course_info.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class CourseInfo : AppCompatActivity() {

    private var client: OkHttpClient? = null
    internal var responseData:String = ""
    var course:Course?=null
    internal var progress: ProgressDialog?=null
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread.
     */
    private var mHandler: Handler?=  Handler()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_info)

        // The launching intent must carry a Course under "course"; a missing extra makes this cast
        // throw.
        course = intent.getSerializableExtra("course") as Course
        info_back.onClick {
            onBackPressed()
        }

        // When offline, only the toast appears and no request is made, so the web view stays
        // empty.
        if(CIIT.getInstance().isConnected(this)){
            getCourseInfo()
        } else {
            Toast.makeText(this,"Please check your connectivity and come back again.", Toast.LENGTH_SHORT).apply {
                show()
            }.show()
        }
    }

    private fun getCourseInfo() {
        val number = course!!.courseNumber?.trim()
        val offeredCourseID = CIIT.getInstance().getDefaults("offeredCourseId", this)
        // The result is the course-info base URL followed by number and offering id, for example
        // base + "CS101/42".
        val url = "${CIIT.getInstance().getCourseInfoURL(this)}${number}/${offeredCourseID}"
        Log.d("URL :",url)
        doGetRequest(url)
    }

    private fun doGetRequest(url: String) {

        setProgressDialogueWith(title = "Loading", subTitle = "Please Wait ...")

        client = OkHttpClient()

        val request = Request.Builder()
                .url(url)
                .build()

        val call = client?.newCall(request)
        // enqueue returns at once, and the callbacks below arrive on an OkHttp worker thread.
        call?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                mHandler?.post(object:Runnable{
                    override fun run() {
                        progress?.cancel()
                        Toast.makeText(this@CourseInfo,"Server Timeout",Toast.LENGTH_SHORT).show()
                    }
                })
            }

            override fun onResponse(response: Response) {
                // A non-success status cancels the dialog on the main thread, closes the body and
                // throws, so the parsing below is skipped.
                if (!response.isSuccessful) {
                    mHandler?.post(object : Runnable {
                        override fun run() {
                            progress?.cancel()
                            Log.d("Error :",response.message())
                        }
                    })
                    response.body().close()
                    throw IOException("Unexpected code $response")
                } else {
                    progress?.cancel()
                }

                // string() reads the whole body in one go, and a body can only be consumed once.
                val responseData = response.body().string()
                var courseInfoData = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .setPrettyPrinting().create()
                        .fromJson(responseData, CourseInfoData::class.java)
                Log.d("Course Information: ", courseInfoData.toString())

                runOnUiThread(object : Runnable {
                    override fun run() {
                        setProgressDialogueWith("Please wait","Loading Course Info")
                        var description:String=""
                        // Descriptions are appended with no separator, so "<p>A</p>" and
                        // "<p>B</p>" become "<p>A</p><p>B</p>".
                        for(info in courseInfoData.CourseInformations){
                            description = description.plus(info.Description)
                        }

                        info_web_view.loadDataWithBaseURL(null, description,"text/html","utf-8", null)
                        progress?.cancel()
                    }
                })
                // Posted after the UI runnable, so it cancels whichever dialog progress refers to
                // when it runs.
                mHandler?.post(object : Runnable {
                    override fun run() {
                        Log.d("Inside Hnadler","handelre")
                        progress?.cancel()
                    }
                })
            }
        })
    }

    /**
     * Each call replaces progress without dismissing the earlier dialog, and setCancelable(false)
     * means the back key cannot close it.
     */
    fun setProgressDialogueWith(title:String,subTitle:String){
        progress = ProgressDialog(this)
        progress?.setTitle(title)
        progress?.setMessage(subTitle)
        progress?.setCancelable(false)
        progress?.show()
    }
}
