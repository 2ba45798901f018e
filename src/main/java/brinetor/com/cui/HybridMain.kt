/*
 * Builds the student home screen: it turns the saved login JSON into a list of courses shown in a
 * RecyclerView, links the menu tiles to other screens, and fetches a helpline list over HTTP to
 * decide which call and attendance tiles appear for the stored campus. onCreate starts the network
 * request first, then parses the courses from preferences, all before the adapter is attached, so
 * the adapter receives the filled list. The helpline reply arrives later on an OkHttp background
 * thread and sets medNumber and emergencyNumber on the UI thread; the call tiles read those fields
 * only when tapped. Calling and QR scanning both go through runtime permission requests, and their
 * outcome returns in onRequestPermissionsResult, which relies on dialNumber and mClass being saved
 * before the request.
 */
package brinetor.com.cui

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

import java.io.IOException

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Home activity; it holds the parsed courses and the helpline numbers as mutable fields that the
 * click handlers and network callbacks share.
 */
class HybridMain : AppCompatActivity() {

    var logOutButton: ImageView?=null
    var coursesRecyclerView: RecyclerView? = null
    internal var CoursesData: String = ""
    /**
     * Created while the activity is constructed on the main thread, so a Runnable posted to it
     * from an OkHttp callback runs on the UI thread.
     */
    var mHandler: Handler? = Handler()
    /**
     * Stays null until a helpline row with hasSecEmergency true arrives; checkPermission uses it
     * as its default number.
     */
    var emergencyNumber: String?=null
    var medNumber: String? = null
    /**
     * Number waiting to be dialed, kept across the permission request so the call can still be
     * placed after the user grants permission.
     */
    var dialNumber: String? = null
    internal var progress: ProgressDialog? = null
    private var client: OkHttpClient? = null
    /**
     * The same list instance is handed to the adapter and read by the item click handler, so a
     * position maps straight to a course here.
     */
    var courses: MutableList<Course> = mutableListOf()
    /**
     * Request code 1 for the camera; the call request uses 42, so onRequestPermissionsResult can
     * tell the two replies apart.
     */
    private val ZXING_CAMERA_PERMISSION = 1
    /**
     * Set only when the camera permission is requested, so a non-null value in the result handler
     * means the request came from the attendance tile.
     */
    private var mClass: Class<*>? = null
    internal var responseData: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hybrid_main)

        // The request runs asynchronously, so the course setup below goes on while it is in
        // flight, and the tile visibility is applied later.
        doGetRequestFor("https://helpline.example:8082/directory/helpline.txt")

        // The !! throws NullPointerException if getDefaults returns null; a blank string instead
        // skips parsing and leaves courses empty.
        CoursesData = CampusSelection.getDefaults("StudentLoginData", this)!!
        if (!CoursesData.isBlank()) {
            coursesManagement(CoursesData)
        }
        Log.d("Total Courses Count:", courses.size.toString())
        //-------------------------------------courses-section-code-start-------------------------------------------------------

        val layoutManager = LinearLayoutManager(this)
        coursesRecyclerView = findViewById<RecyclerView>(R.id.courses_recylerView)
        coursesRecyclerView?.layoutManager = layoutManager

        // An empty course list hides the RecyclerView and shows the empty_view text in its place.
        if (courses.isEmpty()) {
            coursesRecyclerView?.visibility = View.GONE
            val emptyView = findViewById<TextView>(R.id.empty_view)
            emptyView.visibility = View.VISIBLE
        } else {
            coursesRecyclerView?.visibility = View.VISIBLE
            val emptyView = findViewById<TextView>(R.id.empty_view)
            emptyView.visibility = View.GONE
        }
        //GPA Calculator
        findViewById<LinearLayout>(R.id.gpa_calculate).onClick {
            startActivity(Intent(this@HybridMain, GPA_Calculator::class.java))
        }

        //Result

        findViewById<LinearLayout>(R.id.result).onClick {
            startActivity(Intent(this@HybridMain, Results::class.java))
        }
        //My Profile
        findViewById<LinearLayout>(R.id.my_profile).onClick{
            startActivity(Intent(this@HybridMain, Dashboard::class.java))
        }

        //Notifications
        findViewById<LinearLayout>(R.id.notifications).onClick {
            val toast  = Toast.makeText(this@HybridMain,"No New Notifications.",android.widget.Toast.LENGTH_SHORT)
            toast.show()
            toast.show()
        }

        //Mark Attendance
        findViewById<LinearLayout>(R.id.mark_att).onClick {
                // Without camera permission the target is remembered and permission is requested,
                // and the scanner then opens from onRequestPermissionsResult. With permission
                // already granted, the scanner opens only while a network is connected.
                if (ContextCompat.checkSelfPermission(this@HybridMain,
                                Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    mClass = QRScanner::class.java
                    ActivityCompat.requestPermissions(this@HybridMain, arrayOf(Manifest.permission.CAMERA), ZXING_CAMERA_PERMISSION)
                } else if(isConnected()){
                    startActivity(Intent(this@HybridMain, QRScanner::class.java))
                }
                else {
                    val toast  = Toast.makeText(this@HybridMain,"No internet question",android.widget.Toast.LENGTH_SHORT)
                    toast.show()
                    toast.show()
                    }
        }

        //CallEmergency
        findViewById<LinearLayout>(R.id.call_emergency).onClick {
            val builder = AlertDialog.Builder(this@HybridMain)
            // Proceed dials medNumber, which stays null until the helpline reply sets it; with a
            // null number checkPermission dials nothing.
            builder.setMessage("Do you want to call CUI Medical Emergency\n05100000001?")
                    .setCancelable(false)
                    .setPositiveButton("Cancel") { dialog, id -> dialog.cancel() }
                    .setNegativeButton("Proceed", { _, _ ->
                        checkPermission(medNumber)
                    })
            val alert = builder.create()
            alert.setTitle("CUI Emergency Helpline")
            alert.show()            }

        //CallSecurity
        findViewById<LinearLayout>(R.id.call_security).onClick {
            // Proceed calls checkPermission with no argument, so the default picks up the current
            // emergencyNumber.
            val builder = AlertDialog.Builder(this@HybridMain)
            builder.setMessage("Do you want to call CUI Emergency Helpline\n05100000002?")
                    .setCancelable(false)
                    .setPositiveButton("Cancel") { dialog, id -> dialog.cancel() }
                    .setNegativeButton("Proceed", { _, _ ->
                        checkPermission()
                    })
            val alert = builder.create()
            alert.setTitle("CUI Emergency Helpline")
            alert.show()            }

        // The adapter starts with a no-op listener, which is replaced by the real one set just
        // below.
        val cardViewAdapter = CoursesRecyclerAdapter(courses, object : RecyclerViewItemClickListener {
            override fun onItemClick(v: View, position: Int) {
            }
        })

        coursesRecyclerView?.adapter = cardViewAdapter
        cardViewAdapter.setOnItemClickListener(object : RecyclerViewItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // The position indexes the same courses list that the adapter renders, so the
                // course passed matches the tapped card.
                val intent = Intent(this@HybridMain, CourseMain::class.java)
                startActivity(intent.putExtra("course", courses[position]))
            }
        })

        //-------------------------------------courses-section-code-end-------------------------------------------------------

         //Log Out Button Code
        findViewById<LinearLayout>(R.id.logout).onClick{
            // On Yes, the stored login data, registration number and token are cleared,
            // LoginActivity is started, and finish removes this screen from the back stack.
            var builder = AlertDialog.Builder(this@HybridMain)
            builder.setMessage("Are you sure you want to log out?")
            builder.setTitle("Confirmation")
            builder.setPositiveButton("OK", null)
            builder.setCancelable(true)
            builder.setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, which ->
                CampusSelection.setDefaults("StudentLoginData", "", this@HybridMain)
                CampusSelection.setDefaults("RegNo", "", this@HybridMain)
                CampusSelection.setDefaults("UserToken", "", this@HybridMain)
                CampusSelection.setDefaults("StudentLoginData", "", this@HybridMain)
                startActivity(Intent(this@HybridMain, LoginActivity::class.java))
                finish()
            }).setNegativeButton("No", DialogInterface.OnClickListener { dialog, which ->

            })


            val alertDialog = builder.create()
            alertDialog.show()

        }
        }

    /**
     * The default argument is evaluated at each call, so it reads emergencyNumber as it stands at
     * that moment, not at construction.
     */
    fun checkPermission(number: String? = emergencyNumber){
        dialNumber = number
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted; after an earlier refusal say why, then request it
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                Toast.makeText(this, "Please grant call permission to call the helpline", Toast.LENGTH_SHORT).show()
            }
            // The result comes back under code 42; dialNumber was already saved above, so the call
            // can proceed once permission is granted.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 42)
        } else {
            if (dialNumber!=null)
                callPhone(dialNumber!!)

        }
    }
    fun callPhone(number: String){
        // ACTION_CALL places the call directly instead of opening the dialer, which is why the
        // CALL_PHONE permission is required first.
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)))
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == ZXING_CAMERA_PERMISSION) {
            // Only the first result is checked because one permission was requested; an empty
            // array, as after a cancelled request, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mClass != null)
                    startActivity(Intent(this@HybridMain, QRScanner::class.java))
            } else {
                Toast.makeText(this@HybridMain, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show()
            }
            return
        }
        if (requestCode == 42) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (dialNumber!=null)
                    callPhone(dialNumber!!)
            }
            return
        }

    }
    /**
     * The empty override makes the back button do nothing on this screen.
     */
    override fun onBackPressed() {

    }
    /**
     * One entry of the helpline JSON array; Gson fills the fields by matching their names to the
     * JSON keys.
     */
    data class HelpLine (
            val campus: String,
            val hasMedEmergency: Boolean,
            val hasSecEmergency: Boolean,
            val emergencyNumber: String,
            val medNumber: String,
            val qrAttendance: Boolean
    )
    /**
     * A fresh OkHttpClient is built for each call, and the GET is enqueued so that onCreate is not
     * blocked.
     */
    private fun doGetRequestFor(url: String){
        client = OkHttpClient()
        val MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")

        val request: Request = Request.Builder()
                .url(url)
                .build()
        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                // Failure callbacks run off the main thread, so the dialog and toast work is
                // posted to the main-thread handler.
                mHandler?.post {
                    if (progress != null) {
                        progress!!.cancel()
                    }
                    android.widget.Toast.makeText(this@HybridMain, "Server Timeout", android.widget.Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(response: Response) {
                if (!response.isSuccessful) {
                    mHandler?.post {
                        if (progress!= null) {
                            progress!!.cancel()
                        }
                        Log.d("Error :",response.message())
                    }
                    // The body is closed before the throw, which releases the connection.
                    response.body().close()
                    throw IOException("Unexpected code " + response)
                } else {
                    if (progress!= null) {
                        progress!!.cancel()
                    }

                    val responseString = response.body().string()
                    // An empty, null or unreadable reply gives no rows, so every tile is hidden.
                    val helpLines = try { (Gson().fromJson(responseString, Array<HelpLine>::class.java) ?: arrayOf()).toList() } catch (e: JsonSyntaxException) { listOf<HelpLine>() }

                    Log.d("Emergency Data: ",helpLines.toString())
                    Log.d("Campus",helpLines.firstOrNull()?.campus.toString())

                    // The stored campus is matched against each row by plain string equality.
                    val campus = CampusSelection.getDefaults("Campus",this@HybridMain)

                    // Views can only be touched on the UI thread. The first row whose campus
                    // matches decides all three features. For example, with rows for campuses A
                    // and B and a stored campus B, row B's flags apply; if the stored campus is in
                    // no row, helpLine is null, both call tiles become INVISIBLE and row2
                    // collapses.
                    runOnUiThread{
                        //medical layout
                        val helpLine = helpLines.firstOrNull{
                            it.campus == campus
                        }
                        if (helpLine!=null &&helpLine.hasMedEmergency) {
                            findViewById<LinearLayout>(R.id.call_emergency).visibility = View.VISIBLE
                            medNumber = helpLine.medNumber
                        } else {
                            // INVISIBLE keeps the tile's space in the layout, whereas GONE on row2
                            // below removes the whole row from the layout.
                            findViewById<LinearLayout>(R.id.call_emergency).visibility = View.INVISIBLE
                        }
                        //Security Helpline
                        if (helpLine!=null && helpLine.hasSecEmergency) {
                            findViewById<LinearLayout>(R.id.call_security).visibility = View.VISIBLE
                            emergencyNumber = helpLine.emergencyNumber
                        } else {
                            findViewById<LinearLayout>(R.id.call_security).visibility = View.INVISIBLE
                        }
                        //QR Attendance
                        if (helpLine!=null && helpLine.qrAttendance) {
                            findViewById<LinearLayout>(R.id.row2).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.mark_att).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.row2).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.mark_att).visibility = View.INVISIBLE
                        }
                    }
                    mHandler?.post {
                        Log.d("Inside Hnadler", "handelre")
                    }

                }
            }
        })
    }
    /**
     * activeNetworkInfo is null when there is no default network, so this returns true only when a
     * network exists and is connected.
     */
    fun isConnected(): Boolean {
        var connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        return (networkInfo != null && networkInfo.isConnected)
    }

    /**
     * The return value is not used by onCreate; what matters is the side effect of appending to
     * courses. Any JSONException ends the loop early, and courses parsed before it stay in the
     * list. For example, if the third entry lacks "merger_id", the first two courses are kept and
     * the rest are skipped.
     */
    private fun coursesManagement(coursesJson: String): List<*> {
        val list = ArrayList<Course_Object>()
        var obj_course: Course_Object

        try {
            // "RegisteredCourseDetails" is read as a string and parsed again into a JSONArray, so
            // it works whether the field holds an array or an encoded array string.
            val obj = JSONObject(coursesJson)
            //GETTING COURES ARRAY
            val json = JSONArray(obj.getString("RegisteredCourseDetails"))

            for (i in 0 until json.length()) {
                val courseJson = json.getJSONObject(i)
                obj_course = Course_Object()

                //SETTING COURSE TITLE
                obj_course.title = courseJson.getString("Title")
                obj_course.courseNo = courseJson.getString("Course_No")
                obj_course.section = courseJson.getString("StudentClass")
                obj_course.faculty = courseJson.getString("Name")
                obj_course.course_marks_scheme_id = courseJson.getInt("course_marks_scheme_id")
                obj_course.offeredCourse_ID = courseJson.getInt("offered_course_id")
                obj_course.merger_id = courseJson.getInt("merger_id")
                obj_course.isVirtualCourse = courseJson.getBoolean("isVirtualCourse")
                obj_course.department = courseJson.getString("Title")
                obj_course.invisibleDescription = false

                list.add(obj_course)

                // Each parsed entry is also copied into courses, which is the list that the
                // adapter and the click handler actually use.
                courses.add(Course(obj_course.title, obj_course.courseNo, obj_course.section, "0", obj_course.faculty, obj_course.offeredCourse_ID, obj_course.merger_id, obj_course.isVirtualCourse,obj_course.course_marks_scheme_id ))
            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return list

    }

    /**
     * Mutable holder filled field by field during parsing; any field not set keeps its empty or
     * zero default.
     */
    class Course_Object {
        var title: String = ""
        var courseNo: String = ""
        var faculty: String = ""
        var section: String = ""
        var presents: String = ""
        var absents: String = ""
        var lectures: String = ""
        var department: String = ""
        var credits: Int = 0
        var course_marks_scheme_id: Int = 0
        var offeredCourse_ID: Int = 0
        var merger_id: Int = 0
        var isVirtualCourse : Boolean=false
        var invisibleDescription: Boolean? = null
    }
}
