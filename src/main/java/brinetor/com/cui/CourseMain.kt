/*
 * Shows one course's screen. It reads the Course passed in the intent, fills the header, and hides
 * five card views for non-virtual courses. It then starts two asynchronous GET requests: one for
 * attendance details and one for per-section notification counts. Both replies arrive on an OkHttp
 * background thread and reach the views through runOnUiThread or mHandler. onCreate must store
 * courseID, courseNumber and registrationNumber before it starts the requests, because both
 * request URLs are built from them. Most tile click listeners open another course screen and pass
 * the same Course as the "course" extra.
 */
package brinetor.com.cui

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.squareup.okhttp.Callback
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

import java.io.IOException
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_course_main.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class CourseMain : AppCompatActivity() {
    /**
     * Set from the "course" extra in onCreate. Most navigation listeners cast it to Serializable
     * and forward it unchanged.
     */
    var course: Course? = null
    /**
     * The string form of offeredCourseId. It becomes the first path segment after the
     * notification-count base URL.
     */
    var courseID: String? = null
    var courseNumber: String? = null
    internal var responseData = ""
    var notifications = mutableListOf<NotificationCount>()
    /**
     * Created while the activity is constructed, so it is bound to the main thread's Looper.
     * Runnables posted from network callbacks run there.
     */
    var mHandler: Handler? = Handler()
    /**
     * Replaced by a new OkHttpClient on every request, so each call uses its own client.
     */
    private var client: OkHttpClient? = null
    /**
     * Assigned only by setProgressDialogueWith. The callbacks cancel it through ?., so they do
     * nothing when no dialog has been created.
     */
    internal var progress: ProgressDialog ?= null
    /**
     * Read from the "RegNo" default in onCreate and appended to the course-details URL.
     */
    var registrationNumber: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_main)

        // The cast is to non-null Course, so a missing or null extra fails here, before any view
        // is filled.
        course = intent.getSerializableExtra("course")as Course
        // Trims whitespace and then drops the last three characters. For example, "Calculus(A)"
        // becomes "Calculus". A name of three characters or fewer becomes empty, and a null name
        // leaves the text null.
        findViewById<TextView>(R.id.course_name_top).text = course!!.courseName?.trim()?.dropLast(3)

        // The !! throws if isVirtualCourse is null. Only false hides the cards, and INVISIBLE
        // keeps their layout space.
        if (!course!!.isVirtualCourse!!) {
            mdb_card_view.visibility = View.INVISIBLE
            quizes_card_view.visibility = View.INVISIBLE
            videos_card_view.visibility = View.INVISIBLE
            course_info_card_view.visibility = View.INVISIBLE
            gdb_card_view.visibility = View.INVISIBLE
        }

        if(course != null ) {
            // courseID, courseNumber and registrationNumber must be set before getAttendance() and
            // getNotifications_2(), which read them with !!.
            courseID  = course!!.offeredCourseId.toString()
            // courseNumber holds the course number, not the student's registration number.
            // Attendance rows are matched against it.
            courseNumber = course!!.courseNumber.toString()
            // The registration number comes from the "RegNo" stored default, not from the Course.
            registrationNumber = CampusSelection.getDefaults("RegNo" , this)
            teacher_name.text = course!!.faculty
            // Stores merger_id, not offeredCourseId, under the "offeredCourseId" key. The !!
            // throws if merger_id is null.
            CIIT.getInstance().setDefaults("offeredCourseId" , course!!.merger_id!!.toString() , this)
            Log.d("offered_course_id : " , CIIT.getInstance().getDefaults("offeredCourseId",this@CourseMain))
            Log.d("RegNo : " , CIIT.getInstance().getDefaults("RegNo",this@CourseMain))
        }
        // Both requests are enqueued one after the other, so their responses can arrive in either
        // order. Each response updates a separate set of views.
        getAttendance()
        getNotifications_2()
        findViewById<LinearLayout>(R.id.quizes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Casting to Serializable is needed so the Course matches the Serializable
                // overload of putExtra.
                startActivity(Intent(this@CourseMain, QuizMain::class.java).putExtra("course" , course as Serializable))
            }
        })

        findViewById<LinearLayout>(R.id.mdb).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@CourseMain, MDB1::class.java).putExtra("course" , course as Serializable))
            }
        })

        // Starts HybridMain without the course extra and does not finish this activity.
        course_back.onClick {
            startActivity(Intent(this@CourseMain , HybridMain::class.java))
        }

        assignments.onClick {
            // Unlike the other tiles, this one passes no course extra.
            startActivity(Intent(this@CourseMain, Assignments::class.java))
        }


        course_resources.onClick {
            startActivity(Intent(this@CourseMain, Resourses::class.java).putExtra("course" , course as Serializable))
        }

        announcements.onClick {
            startActivity(Intent(this@CourseMain, Announcements::class.java).putExtra("course" , course as Serializable))
        }

        videos.onClick {
            startActivity(Intent(this@CourseMain, Videos::class.java).putExtra("course" , course as Serializable))
        }

        course_info.onClick {
            startActivity(Intent(this@CourseMain , CourseInfo::class.java).putExtra("course" , course as Serializable))
        }

        gdb.onClick {
            startActivity(Intent(this@CourseMain , GDB::class.java).putExtra("course" , course as Serializable))
        }

        result.onClick {
            startActivity(Intent(this@CourseMain , MarksSummary::class.java).putExtra("course" , course as Serializable))
        }
    }

    /**
     * Builds the URL as the course-details base URL followed directly by registrationNumber. If
     * there is no connection, it only shows a toast and sends no request.
     */
    private fun getAttendance(){
        val url = CIIT.getInstance().getCoursesDetailsURL(this)+registrationNumber!!
        Log.d("Courses URL" , url)
        if(CIIT.getInstance().isConnected(this)){
            doGetRequestForCourses(url)
        } else {
            Toast.makeText(this , "Please check your connectivity and come back again",Toast.LENGTH_SHORT).apply {
                show()
            }.show()
        }
    }

    /**
     * With courseID "42" and courseNumber "CSC101", the URL is the notification-count base
     * followed by "42/CSC101".
     */
    private fun getNotifications_2() {
        notifications.clear()
        val url = CIIT.getInstance().getNotificationCountURL(this)+courseID!!+"/" + courseNumber!!
        Log.d("Notifications URL", url)

        if (CIIT.getInstance().isConnected(this)){
            doGetRequest(url)
        }else{
            Toast.makeText(this , "Please check your connectivity and come back again",Toast.LENGTH_SHORT).apply {
                show()
            }.show()
        }
    }

    /**
     * Enqueues the attendance request. On failure, the dialog cancel and the "Server Timeout"
     * toast are posted to the main thread through mHandler, because Toast and dialog calls need
     * that thread.
     */
    private fun doGetRequestForCourses(url : String) {
        client = OkHttpClient()

        val request = Request.Builder()
                .url(url)
                .build()

        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                mHandler?.post(object :Runnable{
                    override fun run() {
                        progress?.cancel()
                        Toast.makeText(this@CourseMain , "Server Timeout" , Toast.LENGTH_SHORT).show()
                    }
                })
            }

            // Runs on OkHttp's background thread, so view updates below go through runOnUiThread.
            override fun onResponse(response: Response) {

                if (!response.isSuccessful) {
                    mHandler?.post(object :Runnable{
                        override fun run() {
                            progress?.cancel()
                            Log.d("Error :" , response.message())
                        }
                    })
                    // The body is closed before the exception, so the connection is released on
                    // the error path.
                    response.body().close()
                    throw IOException("Unexpected code " + response)
                }else{
                    progress?.cancel()
                    // string() reads the whole body, and a body can be consumed only once.
                    var jsonData = response.body().string()
                    val GSON = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setPrettyPrinting().create()
                    // The JSON must be a top-level array. Gson maps it into Array<CourseDetail>,
                    // which is then turned into a List.
                    var coursesDetail: List<CourseDetail> = GSON.fromJson(jsonData, Array<CourseDetail>::class.java).toList()
                    Log.d("Total Courses: " , jsonData)
                    // Keeps only entries whose CourseNo equals courseNumber. Only the first match
                    // is used below.
                    coursesDetail = coursesDetail.filter { it.CourseNo == courseNumber }
                    // Requiring a non-empty StudentAttendance keeps total above zero, so the
                    // percentage below never divides by zero.
                    if(coursesDetail.isNotEmpty() && coursesDetail[0].StudentAttendance.isNotEmpty()) {
                        val total = coursesDetail[0].StudentAttendance.size
                        // Matching is exact. Rows with any other status count toward total but
                        // toward neither present nor absent, so present + absent can be less than
                        // total.
                        val absent = coursesDetail[0].StudentAttendance.filter { it.AttendanceStatusDesc == "Absent" }
                        val present = coursesDetail[0].StudentAttendance.filter { it.AttendanceStatusDesc == "Present" }
                        Log.d("Total: " , total.toString())
                        Log.d("absent: " , absent.size.toString())
                        Log.d("present: " , present.size.toString())
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                total_lectures.text = total.toString()
                                total_present.text = present.size.toString()
                                total_absent.text = absent.size.toString()
                                // For example, 17 present out of 20 gives 85.0, and 15 out of 20
                                // gives 75.0, which falls in the red case.
                                val percentage = present.size.toDouble() / total.toDouble() * 100
                                // Attendance below 80% is shown in red
                                if(percentage < 80){
                                    // The colour is set only in this case. No other colour is
                                    // applied here.
                                    attendance_percentage.setTextColor(Color.RED)
                                }
                                // Formats with one decimal in the default locale, for example
                                // "85.0%".
                                attendance_percentage.text = String.format("%.1f" , percentage) + "%"
                            }
                        })
                    }
                }
                // Reached only after the success branch, because the error branch throws first.
                mHandler?.post(object : Runnable {
                    override fun run() {
                        Log.d("Inside Hnadler", "handelre")
                    }
                })
            }
        })
    }

    /**
     * Follows the same enqueue, failure and error pattern as doGetRequestForCourses, but parses a
     * single notification-count object.
     */
    private fun doGetRequest(url : String) {
        client = OkHttpClient()

        val request = Request.Builder()
                .url(url)
                .build()

        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                mHandler?.post(object :Runnable{
                    override fun run() {
                        progress?.cancel()
                        Toast.makeText(this@CourseMain , "Server Timeout" , Toast.LENGTH_SHORT).show()
                    }
                })
            }

            override fun onResponse(response: Response) {

                if (!response.isSuccessful) {
                    mHandler?.post(object :Runnable{
                        override fun run() {
                            progress?.cancel()
                            Log.d("Error :" , response.message())
                        }
                    })
                    response.body().close()
                    throw IOException("Unexpected code " + response)
                }else{
                    progress?.cancel()
                    var jsonData = response.body().string()
                    val GSON = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setPrettyPrinting().create()
                    // The body must be a single JSON object. It is not stored in the
                    // notifications property, which stays empty.
                    var notificationCount = GSON.fromJson(jsonData, NotificationCount::class.java)
                    Log.d("Response: " , jsonData)
                    runOnUiThread(object : Runnable {
                        override fun run() {
                             // Each badge is made visible only when its count is positive. A zero
                             // count leaves the badge in its layout state.
                             if(notificationCount.AnnouncementNotifyCount > 0) {
                                 announcement_notification_badge.visibility = View.VISIBLE
                                 announcement_notification_badge.text = notificationCount.AnnouncementNotifyCount.toString()
                             }
                            if(notificationCount.AssignmentNotifyCount > 0){
                                assignments_notification_badge.visibility = View.VISIBLE
                                assignments_notification_badge.text = notificationCount.AssignmentNotifyCount.toString()
                            }
                            // The resources badge shows the sum of the common and faculty counts.
                            // For example, 2 + 3 shows "5", and 0 + 0 leaves it untouched.
                            if(notificationCount.CommonResourcesNotifyCount + notificationCount.FacultyResourcesNotifyCount > 0){
                                resources_notification_badge.visibility = View.VISIBLE
                                resources_notification_badge.text = (notificationCount.CommonResourcesNotifyCount + notificationCount.FacultyResourcesNotifyCount).toString()
                            }
                            if(notificationCount.GDBNotifyCount > 0){
                                gdb_notification_badge.visibility = View.VISIBLE
                                gdb_notification_badge.text = notificationCount.GDBNotifyCount.toString()
                            }
                            if(notificationCount.MDBNotifyCount > 0){
                                mdb_notification_badge.visibility = View.VISIBLE
                                mdb_notification_badge.text = notificationCount.MDBNotifyCount.toString()
                            }
                            if(notificationCount.QuizNotifyCount > 0){
                                quiz_notification_badge.visibility = View.VISIBLE
                                quiz_notification_badge.text = notificationCount.QuizNotifyCount.toString()
                            }

                        }
                    })
                }
                mHandler?.post(object : Runnable {
                    override fun run() {
                        Log.d("Inside Hnadler", "handelre")
                    }
                })
            }
        })
    }


    /**
     * Creates a new non-cancelable dialog, shows it, and stores it in progress. The reference to
     * any earlier dialog is overwritten without dismissing it, so the callbacks cancel only the
     * latest one.
     */
    fun setProgressDialogueWith(title: String , subTitle: String){
        progress = ProgressDialog(this)
        progress!!.setTitle(title)
        progress!!.setMessage(subTitle)
        progress!!.setCancelable(false)
        progress!!.show()
    }
}
