/*
 * Loads a course's announcements from a server and shows them in a list. onCreate reads the Course
 * from the launch intent and attaches an adapter backed by announcementsList. It then calls
 * doPostRequest, which posts a JSON body through OkHttp on a background thread. The callback
 * parses the reply with Gson and either fills the shared list and refreshes the adapter, or swaps
 * the list for a no-data message.
 */
package brinetor.com.cui

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response

import java.io.IOException

import kotlinx.android.synthetic.main.activity_announcements.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class Announcements : AppCompatActivity() {
    var regNo : String? = null
    var course : Course? = null
    var offeredCourseID : Int? = null
    private var client: OkHttpClient? = null
    internal var responseData: String = ""
    internal var mHandler: Handler? = null
    internal var progress : ProgressDialog? = null
    /**
     * The adapter keeps this same list instance, so items added here appear once
     * notifyDataSetChanged runs.
     */
    var announcementsList = mutableListOf<AnnouncementDetail.Announce> ( )
    var announcementsAdapter : AnnouncementsRecyclerAdapter? = null
    var localIP = CIIT.getInstance().getLocalIpAddress()
    var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcements)
        regNo = "REG/XX00-XXX-000/XXX"
        offeredCourseID = 81029
        // The launching intent must carry a Course under the key "course"; if it is absent, the
        // cast of null throws and the screen does not open.
        course = intent.getSerializableExtra("course") as Course
        client = OkHttpClient()
        mHandler = Handler(Looper.getMainLooper())
        announcements_recycler_view.layoutManager = LinearLayoutManager(this)
        announcementsAdapter = AnnouncementsRecyclerAdapter(announcementsList, object : RecyclerViewItemClickListener{
            override fun onItemClick(view: View, position: Int) {
            }
        })
        announce_back.onClick { onBackPressed() }
        announcements_recycler_view.adapter = announcementsAdapter
        url = CIIT.getInstance().getAnnouncementsURL(this)
        Log.d("Announcements URL: ",url)
        // The request starts only after the adapter is attached, so the callback always has an
        // adapter to notify.
        doPostRequest(url)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }


    private fun doPostRequest(url: String) {
        setProgressDialogueWith("Loading" , "Please Wait ...")
        this.client = OkHttpClient()
        val JSON = MediaType.parse("application/json; charset=utf-8")
        val jsonObject = JSONObject()
        // The body carries RegNo read through CIIT's stored defaults, the course's offeredCourseId
        // and the local IP; on a fresh JSONObject, accumulate acts like put.
        jsonObject.accumulate("RegNo" , CIIT.getInstance().getDefaults("RegNo",this))
        jsonObject.put("OfferedCourseId" , course!!.offeredCourseId)
        jsonObject.accumulate("FromIP" , localIP)
        Log.d("JSON :",jsonObject.toString())
        val body = RequestBody.create(JSON, jsonObject.toString())
        val request = Request.Builder()
                .url(url)
                .post(body)
                .build()

        // enqueue returns at once and runs the callback on an OkHttp worker thread, so UI work
        // inside it is posted to the main thread through mHandler or runOnUiThread.
        this.client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                this@Announcements.mHandler?.post {
                    progress?.cancel()
                    Toast.makeText(this@Announcements , "Server Timeout" ,Toast.LENGTH_SHORT).show()
                }

            }

            override fun onResponse(response: Response) {
                // On a status outside 200–299, the dialog is dismissed, the body is closed and an
                // IOException is thrown out of the callback instead of parsing.
                if (!response.isSuccessful)
                {
                    this@Announcements.mHandler?.post {
                        progress?.cancel()
                    }
                    response.body().close()
                    throw IOException("Unexpected code $response")
                }
                progress?.cancel()
                var jsonData: String = response.body().string()
                // Gson reads date fields as year-month-day, a literal T, then
                // hours:minutes:seconds; the reply maps to an object whose AnnouncementDetail
                // array holds Announce entries.
                var gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setPrettyPrinting().create()
                var announcementsData: AnnouncementDetail = gson.fromJson(jsonData , AnnouncementDetail::class.java)
                if(!announcementsData.AnnouncementDetail.isEmpty()){
                    Log.d("Announcements Data : " , announcementsData.toString())
                    // Both runOnUiThread calls come from this worker thread, so they queue on the
                    // main thread in order and addAll finishes before UpdateUI notifies the
                    // adapter.
                    runOnUiThread { announcementsList.addAll(announcementsData.AnnouncementDetail) }
                    UpdateUI()
                }
                else{
                    // An empty array hides the recycler view and shows no_data_message in its
                    // place.
                    runOnUiThread {
                        announcements_recycler_view.visibility = View.GONE
                        no_data_message.visibility = View.VISIBLE
                    }
                }
                this@Announcements.mHandler?.post {
                    Log.d("Inside Hnadler" , "handelre")
                    progress?.cancel()
                }
            }
        })

    }

    fun UpdateUI(){
        runOnUiThread {
            announcementsAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Each call builds a new non-cancellable dialog and replaces the reference, so later cancel
     * calls reach the latest dialog.
     */
    fun setProgressDialogueWith(title:String,subTitle:String){
        progress = ProgressDialog(this)
        progress?.setTitle(title)
        progress?.setMessage(subTitle)
        progress?.setCancelable(false)
        progress?.show()
    }
}
