/*
 * Shows the GDB entries of one course, fetched from a server. onCreate reads the Course passed in
 * the intent, connects the adapter to gdbList, and starts doPostRequest. That method shows a
 * blocking progress dialog and posts the registration number, the course's merger_id and the
 * device IP as JSON. The OkHttp callback runs off the main thread, so list and adapter updates are
 * posted to mHandler on the main looper. Tapping a row opens GDBDetail with that entry.
 */
package brinetor.com.cui

import android.app.ProgressDialog
import android.content.Intent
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

import kotlinx.android.synthetic.main.activity_gdb.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast
import org.json.JSONObject

class GDB : AppCompatActivity() {

    /**
     * The adapter shares this list by reference, so rows appear once items are added here and the
     * adapter is notified.
     */
    var gdbList: MutableList<GDBS> = mutableListOf()
    private var client: OkHttpClient? = null
    internal var responseData = ""
    var course: Course? = null
    internal var progress: ProgressDialog? = null
    var gdbAdapter: GDBRecyclerAdapter? = null
    private var mHandler: Handler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdb)
        // The cast throws if the extra is missing or is not a Course. doPostRequest depends on
        // course being set here first.
        course = intent.getSerializableExtra("course") as Course
        client = OkHttpClient()
        mHandler = Handler(Looper.getMainLooper())

        gdb_recycler_view.layoutManager = LinearLayoutManager(this)
        gdbAdapter = GDBRecyclerAdapter(gdbList, object : RecyclerViewItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Passes the tapped GDBS entry to GDBDetail as the "gdb" extra.
                startActivity(Intent(this@GDB, GDBDetail::class.java).putExtra("gdb", gdbList[position]))
            }
        })

        gdb_back.onClick { onBackPressed() }
        gdb_recycler_view.adapter = gdbAdapter

        Log.d("GDB List URL: ", CIIT.getInstance().getGDBListURL(this))
        doPostRequest(CIIT.getInstance().getGDBListURL(this))

    }

    private fun doPostRequest(url: String) {


        // The dialog can't be cancelled by the user, so only the cancel calls in the callbacks
        // close it.
        setProgressDialogueWith("Loading", "Please Wait ...")
        client = OkHttpClient()
        val JSON = MediaType.parse("application/json; charset=utf-8")
        var json = JSONObject()
        // On a fresh JSONObject, accumulate stores the value the same way put does.
        json.accumulate("RegNo", CIIT.getInstance().getDefaults("RegNo", this))
        json.put("OfferedCourseId", course!!.merger_id)
        json.accumulate("FromIP", CIIT.getInstance().getLocalIpAddress())
        Log.d("JSON :", json.toString())
        val body = RequestBody.create(JSON, json.toString())
        val request = Request.Builder()
                .url(url)
                .post(body)
                .build()

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread.
        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                // Toasts and dialog changes must run on the main thread, which is why they are
                // posted to the handler.
                mHandler?.post {
                    progress?.cancel()
                    Toast.makeText(this@GDB, "Server Timeout", Toast.LENGTH_SHORT).show()
                }

            }

            override fun onResponse(response: Response) {
                // A status outside 200–299 closes the dialog, shows the server's message and
                // closes the body. It then throws, so the parsing below is skipped.
                if (!response.isSuccessful) {
                    mHandler?.post {
                        progress?.cancel()
                        toast("Error : " + response.message()).show()
                    }
                    response.body().close()
                    throw IOException("Unexpected code " + response)
                }
                val responseString = response.body().string()
                // Date fields are parsed as year-month-day, a literal T, then
                // hours:minutes:seconds. Pretty printing affects only output, not parsing.
                val gson = GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .setPrettyPrinting()
                        .create()
                val model = gson.fromJson(responseString, GDBDetails::class.java)
                Log.d("Response String: ", model.toString())
                progress?.cancel()
                mHandler?.post {
                    // Items are appended, not swapped for earlier ones. An empty result leaves the
                    // list unchanged and shows a toast.
                    if (!model.GDBDetail.isEmpty()) {
                        gdbList.addAll(model.GDBDetail)
                        gdbAdapter?.notifyDataSetChanged()
                    } else {
                        toast("No GDB data.").show()
                    }

                    Log.d("Inside Hnadler", "handelre")
                    progress?.cancel()
                }
            }

        })

    }

    /**
     * Each call creates a new dialog and replaces the reference to the previous one.
     */
    fun setProgressDialogueWith(title: String, subTitle: String) {
        progress = ProgressDialog(this)
        progress?.setTitle(title)
        progress?.setMessage(subTitle)
        progress?.setCancelable(false)
        progress?.show()
    }


}
