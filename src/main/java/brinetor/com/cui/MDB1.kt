/*
 * Shows a list of entries for the course passed in the launching intent, loaded with a JSON POST
 * request. onCreate reads the course, builds an adapter over mdbList, then calls doPostRequest.
 * OkHttp runs the call on a worker thread. Its callbacks parse the reply with Gson into mdbData,
 * then post to mHandler, which runs on the main looper. There the entries are copied into mdbList
 * and the adapter is refreshed, or an empty-list message is shown. A progress dialog is shown
 * before the request and cancelled from the callbacks.
 */
package brinetor.com.cui

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response

import java.io.IOException

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class MDB1 : AppCompatActivity() {

    /**
     * Assigned on the worker thread in onResponse and read in the Runnable it posts; stays null
     * until a response parses.
     */
    var mdbData: MDBDetail? = null
    private var mHandler: Handler? = null
    private var client: OkHttpClient? = null
    var adapter: MDBRecyclerAdapter? = null
    internal var responseData = ""
    var course: Course? = null
    /**
     * The adapter keeps a reference to this exact list, so results must be added in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    var mdbList = mutableListOf<MDBDetail.MDB>()
    /**
     * Replaced by each setProgressDialogueWith call, so the callbacks cancel only the most recent
     * dialog.
     */
    internal var progress: ProgressDialog? = null
    private var mdbListURL = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mdb1)
        var context = this
        mdbListURL = CIIT.getInstance().getMdbListURL(context)
        // The launching intent must carry a Course under "course"; if the extra is missing or of
        // another type, the cast throws and the screen fails to open.
        course = this.intent.getSerializableExtra("course") as Course
        client = OkHttpClient()
        mHandler = Handler(Looper.getMainLooper())
        val recyclerView = findViewById(R.id.mdb_recycler_view) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        Log.d("MDB List URL : ", mdbListURL)
        // The click handler indexes mdbList by the clicked adapter position, so the list and the
        // adapter's contents must stay in step.
        adapter = MDBRecyclerAdapter(mdbList, object : RecyclerViewItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                startActivity(intentFor<MDB2>(
                        "ID" to mdbList[position].ID,
                        "OfferedCourseId" to mdbList[position].OfferedCourseId,
                        "startDate" to mdbList[position].DisplayStartDate,
                        "endDate" to mdbList[position].DisplayEndDate,
                        "graded" to mdbList[position].Graded,
                        "topic" to mdbList[position].Topic,
                        "status" to mdbList[position].Status,
                        "name" to mdbList[position].Status
                    )
                )
            }
        })
        val backButton = findViewById(R.id.mdb1_back) as ImageView
        backButton.onClick {
            onBackPressed()
        }
        recyclerView.adapter = adapter
        doPostRequest(mdbListURL)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Builds a body such as {"RegNo":…, "OfferedCourseId":…, "FromIP":…}. accumulate acts like put
     * for a new key, and all three keys here are distinct, so each holds a single value rather
     * than an array.
     */
    private fun doPostRequest(url: String) {
        setProgressDialogueWith("Loading", "Please Wait ...")
        this.client = OkHttpClient()
        val JSON = MediaType.parse("application/json; charset=utf-8")
        var json = JSONObject()
        json.accumulate("RegNo", CIIT.getInstance().getDefaults("RegNo", this))
        // course is assigned in onCreate before this method is called, so the non-null assertion
        // holds on that path.
        json.put("OfferedCourseId", course!!.merger_id)
        json.accumulate("FromIP", CIIT.getInstance().getLocalIpAddress())
        Log.d("JSON :", json.toString())
        val requestBody = RequestBody.create(JSON, json.toString())
        val request = Request.Builder().url(url).post(requestBody).build()
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread; that is why
        // every view change below goes through mHandler.
        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                mHandler?.post(object : Runnable {
                    override fun run() {
                        if (progress != null)
                            progress!!.cancel()
                        Toast.makeText(this@MDB1, "Server Timeout", Toast.LENGTH_SHORT).show()
                    }
                })
            }

            @Throws(IOException::class)
            override fun onResponse(response: Response) {
                // On a non-success status the dialog is cancelled on the main thread and the body
                // is closed before throwing, so parsing and the list update are skipped.
                if (!response.isSuccessful) {
                    mHandler?.post(object : Runnable {
                        override fun run() {
                            progress?.cancel()

                        }
                    })
                    response.body().close()
                    throw IOException("Unexpected code " + response)
                } else {
                    progress?.cancel()
                }

                // string() reads the whole body in one pass, and a body can be consumed only once.
                val res = response.body().string()
                val gson = GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .setPrettyPrinting()
                        .create()

                // Gson fills fields by matching JSON key names. The date format affects only Date
                // fields, and every MDB field is an Int or a String, so dates stay as the server's
                // text.
                mdbData = gson.fromJson(res, MDBDetail::class.java)
                Log.d("Data : ", mdbData.toString())
                mHandler?.post(object : Runnable {
                    override fun run() {
                        // An empty result hides the RecyclerView and shows the no_quizdata_message
                        // view instead of the list.
                        if (mdbData!!.MDBDetail.isNotEmpty()) {
                            mdbList.addAll(mdbData!!.MDBDetail)
                            UpdateUI()
                        } else {
                            val recyclerView = this@MDB1.findViewById(R.id.mdb_recycler_view) as RecyclerView
                            recyclerView.visibility = View.GONE
                            val noQuizzesMessage = this@MDB1.findViewById(R.id.no_quizdata_message) as TextView
                            noQuizzesMessage.visibility = View.VISIBLE
                        }

                        Log.d("Inside Hnadler", "handelre")
                        if (progress != null)
                            progress!!.cancel()
                    }
                })
            }
        })
    }

    /**
     * Called from the main-looper Runnable, so runOnUiThread runs the refresh at once rather than
     * queueing it.
     */
    fun UpdateUI() {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Returns false when there is no active network, and otherwise reports whether that network is
     * connected.
     */
    fun isConnected(): Boolean {
        val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected

    }

    /**
     * The dialog cannot be cancelled by the user, so only the calls to cancel() in the callbacks
     * close it.
     */
    fun setProgressDialogueWith(title: String, subTitle: String) {
        this.progress= ProgressDialog(this)
        this.progress?.setTitle(title)
        this.progress?.setMessage(subTitle)
        this.progress?.setCancelable(false)
        this.progress?.show()
    }
}
