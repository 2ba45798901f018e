/*
 * Shows one discussion board thread and lets the user post to it or reply to a message in it.
 * onCreate reads the board id, course id, topic, status and dates from the launching intent, wires
 * the views and calls doPostRequest, which clears the shared message list and refills it from a
 * JSON POST. Tapping a message records its position as the reply target, and the input listener
 * passes it to submitMessage. When the server answers "true", submitMessage resets the reply state
 * and reloads the thread. OkHttp callbacks run off the main thread, so they reach the views
 * through mHandler or runOnUiThread, and UpdateUI chooses where to scroll.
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
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response
import com.stfalcon.chatkit.messages.MessageInput

import java.io.IOException
import java.text.SimpleDateFormat

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class MDB2 : AppCompatActivity() {


    /**
     * Built over mdbMessagesList, so the list is changed in place and the adapter is then
     * notified. Replacing the list object would leave the adapter showing the old one.
     */
    var messages_adapter: MDBMessageRecyclerAdapter? = null
    internal var progress: ProgressDialog? = null
    private var client: OkHttpClient? = null
    private var mHandler: Handler? = null
    internal var responseData: String = ""
    private var mdbMessagesListURL: String = ""
    /**
     * Cleared and refilled by each doPostRequest, so it always holds only the latest server
     * response.
     */
    var mdbMessagesList: MutableList<MDBMessage.Messages> = ArrayList()
    /**
     * Board id from the "ID" extra, or 0 when the extra is absent. It is sent as MDBID by both
     * requests.
     */
    var ID: Int? = null
    var offeredCourseId: Int? = null
    var topicText: String? = null
    var mdbMessageData: MDBMessage? = null
    /**
     * True for a new top-level post, false for a reply. UpdateUI uses it to choose between
     * scrolling to the bottom and scrolling to the tapped message.
     */
    var initiatedMessage = true
    /**
     * Index of the tapped message in mdbMessagesList, or -1 when none is tapped. It is set back to
     * -1 only after a send succeeds.
     */
    var messagePosition: Int = -1
    /**
     * Position of the last tapped message; UpdateUI scrolls back to it after a reply reloads the
     * list.
     */
    var scrollPos: Int = 0
    /**
     * Read from the "status" extra and also passed to the adapter; "CLOSED" hides the input bar.
     */
    var status = ""
    /**
     * Set by submitMessage so that only the next UpdateUI scrolls; UpdateUI then clears it.
     */
    var messagePosted = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mdb2)

        mdbMessagesListURL = CIIT.instance.getMdbMessagesURL(this)

        // Missing integer extras fall back to 0.
        ID = intent.getIntExtra("ID", 0)
        offeredCourseId = intent.getIntExtra("OfferedCourseId", 0)
        topicText = intent.getStringExtra("topic")
        status = intent.getStringExtra("status")

        if (status == "CLOSED") {
            findViewById<MessageInput>(R.id.input).visibility = View.GONE
        }

        // Runs after topicText is read, because it writes the topic into its TextView.
        setDisPlayDates()

        client = OkHttpClient()
        // Bound to the main looper so network callbacks can post view updates back to the UI
        // thread.
        mHandler = Handler(Looper.getMainLooper())

        //RECYCLERVIEW USING CHAT ADAPTER
        findViewById<RecyclerView>(R.id.mdb_messages_recycler_view).layoutManager = LinearLayoutManager(this)
        // The adapter gets the same list instance that doPostRequest refills.
        messages_adapter = MDBMessageRecyclerAdapter(status, mdbMessagesList, object : RecyclerViewItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Tapping a message starts a reply to it
                initiatedMessage = false
                scrollPos = position
                findViewById<MessageInput>(R.id.input).inputEditText.isFocusableInTouchMode = true
                findViewById<MessageInput>(R.id.input).inputEditText.requestFocus()
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(findViewById<MessageInput>(R.id.input).inputEditText, InputMethodManager.SHOW_IMPLICIT)
                messagePosition = position
            }
        })

        findViewById<ScrollView>(R.id.mdb_scrollView).smoothScrollTo(0, 0)


        //  Message Input Listener
        findViewById<MessageInput>(R.id.input)
                .setInputListener {
                    var replyToId = 0
                    // For example, tapping the third row sets messagePosition to 2, so replyToId
                    // becomes mdbMessagesList[2].MessageId.
                    if (messagePosition != -1) {
                        // The reply target is the tapped message's id. With no message tapped, 0 is
                        // sent.
                        replyToId = mdbMessagesList[messagePosition].MessageId
                        initiatedMessage = false
                    } else {
                        initiatedMessage = true
                    }
                    // The board's id comes from the extras, so a send works before the thread has loaded.
                    submitMessage(ID!!, replyToId, findViewById<MessageInput>(R.id.input).inputEditText.text.toString())
                    // send message
                    true

                }

        // Go back
        findViewById<ImageView>(R.id.mdb2_back).onClick {
            onBackPressed()
        }


        findViewById<RecyclerView>(R.id.mdb_messages_recycler_view).adapter = messages_adapter

        // Loads the thread for the first time; later reloads come only from a successful
        // submitMessage.
        doPostRequest(mdbMessagesListURL)
    }


    //MARK : NETWORK REQUESTS

    override fun onBackPressed() {
        super.onBackPressed()
    }

    @Throws(IOException::class)
    internal fun doPostRequest(url: String) {
        // Called on the main thread both here and from submitMessage's handler post. Clearing
        // first means a reload replaces the messages instead of appending to them.
        mdbMessagesList.clear()
        messages_adapter?.notifyDataSetChanged()
        // The dialog cannot be dismissed by tapping outside, so the callbacks below cancel it on
        // every path.
        setProgressDialogueWith("Loading", "Please Wait ...")
        // Replaces the client made in onCreate; submitMessage then sends through this newer
        // instance.
        client = OkHttpClient()
        val JSON = MediaType.parse("application/json; charset=utf-8")
        val json = JSONObject()
        // On a fresh JSONObject, accumulate with a new key acts like put, so each field holds a
        // single value.
        json.accumulate("RegNo", CIIT.instance.getDefaults("RegNo", this))
        json.put("OfferedCourseId", offeredCourseId)
        json.put("MDBID", ID)
        json.accumulate("FromIP", CIIT.instance.getLocalIpAddress())
        Log.d("JSON :", json.toString())
        val body = RequestBody.create(JSON, json.toString())

        val request = Request.Builder()
                .url(url)
                .post(body)
                .build()

        // enqueue returns at once and calls back on an OkHttp worker thread.
        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                //handle timeout
                mHandler?.post {
                    progress?.cancel()
                    Toast.makeText(this@MDB2, "Server Timeout", Toast.LENGTH_SHORT).show()
                }
            }

            @Throws(IOException::class)
            override fun onResponse(response: Response) {

                // On a non-2xx reply it shows the toast on the main thread, closes the body and
                // then throws, so no parsing takes place.
                if (!response.isSuccessful) {

                    //if error
                    mHandler?.post {
                        progress?.cancel()
                        Toast.makeText(this@MDB2, "Error : " + response.message(), Toast.LENGTH_SHORT).apply { show() }.show()
                    }

                    response.body().close()
                    throw IOException("Unexpected code " + response)
                }

                progress?.cancel()

                //PARSE RESPONSE STRING TO GSON
                val responseString = response.body().string()
                // The date pattern is the same one setDisPlayDates uses to parse the intent's
                // dates.
                val mGson = GsonBuilder()
                        .setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss")
                        .setPrettyPrinting()
                        .create()
                mdbMessageData  = mGson.fromJson(responseString, MDBMessage::class.java)
                Log.d("Response String: ", responseString)

                // The list and the adapter are updated only when the response holds at least one
                // message.
                if (mdbMessageData?.MDBMessages!!.isNotEmpty()) {
                    //Update recycler view to show new chat
                    runOnUiThread { mdbMessagesList.addAll(mdbMessageData!!.MDBMessages) }
                    Log.d("Message 0 ", mdbMessageData!!.MDBMessages.toString())
                    UpdateUI()
                }

                // Queued after the addAll, so it scrolls to the newest loaded item. When the
                // response was empty it skips the scroll, because size - 1 would be -1.
                mHandler?.post {
                    //Scroll to end of the recycler view
                    if(mdbMessagesList.isNotEmpty()) {
                        findViewById<RecyclerView>(R.id.mdb_messages_recycler_view).scrollToPosition(mdbMessagesList.size - 1)
                    }
                    Log.d("Inside Hnadler", "handelre")
                    progress?.cancel()
                }
            }
        })
    }

    // MARK :    Update Utils

    fun UpdateUI() {
        // Notifies the adapter every time but scrolls only once per post. A new post goes to the
        // bottom of both the ScrollView and the list, while a reply returns to the tapped row.
        runOnUiThread(object : Runnable {
            override fun run() {
                Log.d("Updating ....", "Update")
                messages_adapter?.notifyDataSetChanged()
                if (messagePosted) {
                    if (initiatedMessage) {
                        findViewById<ScrollView>(R.id.mdb_scrollView).fullScroll(View.FOCUS_DOWN)
                        findViewById<RecyclerView>(R.id.mdb_messages_recycler_view).scrollToPosition(mdbMessagesList.size - 1)
                    } else {
                        findViewById<RecyclerView>(R.id.mdb_messages_recycler_view).scrollToPosition(scrollPos)
                    }
                    messagePosted = false
                }
            }
        })
    }

    fun isConnected(): Boolean {
        // Returns true only when an active network exists and reports itself connected; a null
        // network gives false.
        val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    fun setProgressDialogueWith(title: String, subTitle: String) {
        // Each call creates a new dialog and overwrites the reference, so only the newest one can
        // be cancelled through progress.
        progress = ProgressDialog(this@MDB2)
        progress?.setTitle(title)
        progress?.setMessage(subTitle)
        progress?.setCancelable(false) // disable dismiss by tapping outside of the dialog
        progress?.show()
    }

    fun setDisPlayDates() {
        // The "startDate" and "endDate" extras must match this pattern for parse to succeed. They
        // are then shown as a short weekday, the day of the month and a short month.
        val apiFormat = SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss")
        val startDate = apiFormat.parse(intent.getStringExtra("startDate"))
        val endDate = apiFormat.parse(intent.getStringExtra("endDate"))

        val displayFormat = SimpleDateFormat("EEE, d MMM")
        val startDisplay = displayFormat.format(startDate)
        val endDisplay = displayFormat.format(endDate)

        findViewById<TextView>(R.id.mdb_start_date).text = startDisplay
        findViewById<TextView>(R.id.mdb_end_date).text = endDisplay
        // Any non-empty "graded" extra shows "Yes", and a missing or empty one shows "No".
        findViewById<TextView>(R.id.graded).text = if (intent.getStringExtra("graded").isNullOrEmpty()) "No" else "Yes"
        findViewById<TextView>(R.id.topic_text).text = topicText
    }

    private fun submitMessage(mdbId: Int, replyToId: Int, messageText: String) {
        // Set before sending so the UpdateUI triggered by the reload afterwards performs its
        // scroll.
        messagePosted = true
        val JSON = MediaType.parse("application/json; charset=utf-8")
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard opened by tapping a message, using the currently focused view's
        // window token.
        imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        val json = JSONObject()
        json.accumulate("MessageBy", CIIT.instance.getDefaults("RegNo", this))
        json.accumulate("MessageByDisplayText", CIIT.instance.getDefaults("studentName", this))
        json.put("MDBID", ID)
        // A value of 0 means the message does not reply to any other message.
        json.put("ReplyToId", replyToId)
        json.accumulate("MessageText", messageText)
        json.accumulate("FromIP", CIIT.instance.getLocalIpAddress())
        Log.d("JSON :", json.toString())
        val body = RequestBody.create(JSON, json.toString())
        val url = CIIT.instance.getSubmitMessageURL(this)
        val request = Request.Builder()
                .url(url)
                .post(body)
                .build()

        // Uses the client most recently made by doPostRequest.
        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                //handle timeout
                mHandler?.post {
                    progress?.cancel()
                    Toast.makeText(this@MDB2, "Server Timeout", Toast.LENGTH_SHORT).show()
                }
            }

            @Throws(IOException::class)
            override fun onResponse(response: Response) {

                if (!response.isSuccessful) {

                    //if error
                    mHandler?.post {
                        progress?.cancel()
                        Toast.makeText(this@MDB2, "Error handling request", Toast.LENGTH_SHORT).apply { show() }.show()
                    }

                    response.body().close()
                    throw IOException("Unexpected code " + response)
                }

                progress?.cancel()

                val responseString = response.body().string()
                mHandler?.post {
                    Log.d("Inside Hnadler", responseString)
                    // Only a response body of exactly "true" counts as success. It resets the
                    // reply state and reloads the whole thread; any other body shows a failure
                    // toast and leaves the reply target as it was.
                    if(responseString == "true") {
                        initiatedMessage = true
                        messagePosition = -1
                        doPostRequest(mdbMessagesListURL)
                    }else {
                        Toast.makeText(this@MDB2, "Message Not Sent.", Toast.LENGTH_SHORT).apply { show() }.show()
                    }
                    progress?.cancel()
                }
            }
        })
    }
}
