/*
 * Shows one GDB item passed in through the intent under "gdb", loads any answer the student
 * already saved, and lets them submit a new answer. onCreate fills the date, marks and topic views
 * from the GDBS object, wires the input and back button, then posts a fetch request. Both network
 * methods build a JSON body, show a blocking dialog kept in the shared progress field, and enqueue
 * an OkHttp call. Replies arrive on a background thread, are parsed with Gson and handed to UI
 * methods that move to the main thread through runOnUiThread or mHandler. Once an answer is known,
 * the answer view is shown and the input is hidden.
 */
package brinetor.com.cui

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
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
import com.stfalcon.chatkit.messages.MessageInput
import java.io.IOException
import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.textColor
import org.jetbrains.anko.yesButton
import org.json.JSONObject

class GDBDetail : AppCompatActivity() {
    /**
     * Set in onCreate from the intent; getGDBAnswer, doPostRequest and updateUI dereference it
     * with !!, so it must be assigned before any of them runs.
     */
    var gdb_data: GDBS? = null
    private var client: OkHttpClient? = null
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; network callbacks post through it to touch views.
     */
    var mHandler: Handler? = Handler()
    /**
     * Each request replaces this with a fresh dialog, so every cancel call targets the most
     * recently shown one.
     */
    internal var progress: ProgressDialog? = null
    /**
     * Holds the submitted text so it can be shown in the answer view once the server confirms the
     * save.
     */
    internal var gdbText: String =""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdbdetail)
        findViewById<View>(R.id.toolbar).setBackgroundColor(0)
        val imm=  getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A missing "gdb" extra makes this cast throw, because the target type is non-null.
        gdb_data = intent.getSerializableExtra("gdb") as GDBS
        Log.d("GDB: ", gdb_data.toString())
        // onCreate already runs on the main thread, so runOnUiThread executes updateUI immediately
        // rather than queueing it.
        runOnUiThread(java.lang.Runnable {
            updateUI()
        })
        findViewById<MessageInput>(R.id.gdb_input).setInputListener {
            // submitMessage reads the input field synchronously here, before the listener returns
            // true to the input widget.
            this.submitMessage()
            true
        }
        findViewById<ImageView>(R.id.gdb_detail_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // Fetches any saved answer right after setup; it relies on gdb_data being assigned above.
        getGDBAnswer(CIIT.getInstance().getGDBAnswerURL(this))
    }

    /**
     * Text that is empty or whitespace-only raises an alert and sends nothing; otherwise the text
     * is stored, the keyboard is hidden and the answer is posted.
     */
    private fun submitMessage() {
        val s = findViewById<MessageInput>(R.id.gdb_input).getInputEditText().getText()
        if (!s.isBlank()) {
            gdbText = (findViewById<MessageInput>(R.id.gdb_input).getInputEditText().getText()).toString()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0)
            val url = CIIT.getInstance().getGDBSubmitURL(this)
            Log.d("URL : ", url)
            doPostRequest(url)
        } else {
                alert("Please enter some answer first.") {
                    title = "GDB Answer"
                    yesButton {
                        Toast.makeText(this@GDBDetail, "Ok", Toast.LENGTH_SHORT).show()
                    }
                    noButton {  }
                }.show()

        }
    }

    private fun doPostRequest(url: String) {
        setProgressDialogueWith("Submitting", "Please Wait ...")

        this.client = OkHttpClient()
        val JSON = MediaType.parse("application/json; charset=utf-8")
        var json = JSONObject()
        // Every key is added once to a fresh object, so accumulate has the same effect as put
        // here.
        json.accumulate("RegNo", CIIT.getInstance().getDefaults("RegNo", this))
        json.put("GDBID", gdb_data!!.ID)
        // The answer is read from the field again rather than from gdbText; both hold the same
        // text as long as the field is unchanged between the two reads.
        json.accumulate("GDBAnswer", (findViewById<MessageInput>(R.id.gdb_input).getInputEditText()).getText())
        json.accumulate("CampusCode", CIIT.getInstance().getDefaults("campusCode", this))
        json.put("OfferedCourseId", gdb_data!!.OfferedCourseId)
        json.accumulate("FromIP", CIIT.getInstance().getLocalIpAddress())
        Log.d("JSON :", json.toString())

        val body = RequestBody.create(JSON, json.toString())
        val request = Request.Builder()
                .url(url)
                .post(body)
                .build()
        var call = client?.newCall(request)
        if(call!=null) {
            call.enqueue(object : com.squareup.okhttp.Callback {
                // OkHttp runs this on a background thread, which is why the dialog and toast are
                // handled through mHandler.
                override fun onFailure(request: Request, e: IOException) {
                    e.printStackTrace()
                    mHandler?.post {
                        progress?.cancel()
                        Toast.makeText(this@GDBDetail, "Server Timeout", Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onResponse(response: Response) {
                    // On a non-2xx status, the toast is posted, the body is closed, and the
                    // exception ends the callback before any parsing happens.
                    if (!response.isSuccessful()) {
                        mHandler?.post {
                            progress?.cancel()
                            var toast = Toast.makeText(this@GDBDetail, "Error : " + response.message(), Toast.LENGTH_SHORT)
                            toast.show()
                            toast.show()
                        }
                        response.body().close()
                        throw IOException("Unexpected code " + response)
                    }
                    progress?.cancel()
                    val s = response.body().string()
                    val builder = GsonBuilder()
                    builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setPrettyPrinting()
                    val gsonPretty = builder.create();
                    // The date pattern only affects Date fields in the reply; the parsed result
                    // then drives which dialog updateAnswerResponse shows.
                    val gdbData = gsonPretty.fromJson(s, GDBSaveAnswerResponse::class.java)
                    Log.d("Response String: ", gdbData.toString())
                    // updateAnswerResponse switches to the UI thread itself, so it is safe to call
                    // from this callback thread.
                    this@GDBDetail.updateAnswerResponse(gdbData)
                    progress?.cancel()
                    mHandler?.post {
                        progress?.cancel()
                    }
                }
            })
        }
    }

    /**
     * Posts the same identifiers as doPostRequest but without the answer text or campus code,
     * asking the server for the saved answer and the GDB status.
     */
    private fun getGDBAnswer(url: String) {
        setProgressDialogueWith("Submitting", "Please Wait ...")
        this.client = OkHttpClient()
        val JSON = MediaType.parse("application/json; charset=utf-8")
        var json = JSONObject()
        json.accumulate("RegNo", CIIT.getInstance().getDefaults("RegNo", this))
        json.put("GDBID", gdb_data!!.ID)
        json.put("OfferedCourseId", gdb_data!!.OfferedCourseId)
        json.accumulate("FromIP", CIIT.getInstance().getLocalIpAddress())
        Log.d("JSON :", json.toString())

        val body = RequestBody.create(JSON, json.toString())
        val request = Request.Builder()
                .url(url)
                .post(body)
                .build()
        var call = client?.newCall(request)
        if(call!=null) {
            call.enqueue(object : Callback {
                override fun onFailure(request: Request, e: IOException) {
                    e.printStackTrace()
                    mHandler?.post {
                        progress?.cancel()
                        Toast.makeText(this@GDBDetail, "Server Timeout", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(response: Response) {
                    if (!response.isSuccessful()) {
                        mHandler?.post {
                            progress?.cancel()
                            var toast = Toast.makeText(this@GDBDetail, "Error : " + response.message(), Toast.LENGTH_SHORT)
                            toast.show()
                            toast.show()
                        }
                        response.body().close()
                        throw IOException("Unexpected code " + response)
                    }
                    progress?.cancel()
                    val s = response.body().string()
                    val builder = GsonBuilder()
                    builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setPrettyPrinting()
                    val gsonPretty = builder.create();
                    var gdbDetailAnswer = gsonPretty.fromJson(s, GDBDetailAnswer::class.java)
                    Log.d("Response String: ", gdbDetailAnswer.toString())
                    // Only the statuses "OPEN" and "CLOSED" are handled: a non-empty Answer is
                    // shown, an empty one gets the placeholder. For example, Status "CLOSED" with
                    // Answer "" calls updateUIForEmptyAnswer, while any other status leaves the
                    // views unchanged.
                    if ((gdbDetailAnswer.Status == "OPEN") && gdbDetailAnswer.Answer.length > 0) {
                        updateUIFor(gdbDetailAnswer.Answer)
                    }
                    if ((gdbDetailAnswer.Status == "CLOSED") && gdbDetailAnswer.Answer.length > 0) {
                        updateUIFor(gdbDetailAnswer.Answer)
                    }
                    if ((gdbDetailAnswer.Status == "CLOSED") && gdbDetailAnswer.Answer.length == 0) {
                        updateUIForEmptyAnswer()
                    }
                    if ((gdbDetailAnswer.Status == "OPEN") && gdbDetailAnswer.Answer.length == 0) {
                        updateUIForEmptyAnswer()
                    }
                    progress?.cancel()
                    mHandler?.post {
                        progress?.cancel()
                    }
                }
            })
        }
    }
    /**
     * Builds a dialog the user cannot dismiss, so it stays up until a callback cancels it; both
     * callers invoke it on the main thread.
     */
    fun setProgressDialogueWith(title: String, subTitle: String) {
        progress = ProgressDialog(this)
        progress?.setTitle(title)
        progress?.setMessage(subTitle)
        progress?.setCancelable(false)
        progress?.show()
    }
    /**
     * Only the placeholder text and its grey color are set; the input is left as it is, so a
     * student can still answer an open GDB.
     */
    fun updateUIForEmptyAnswer(){
        runOnUiThread(java.lang.Runnable {
            findViewById<TextView>(R.id.student_answer).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.student_answer).setText("No Answer Submitted For this GDB.")
            findViewById<TextView>(R.id.student_answer).textColor = Color.DKGRAY
        })

    }
    /**
     * Hiding the input after showing an existing answer keeps the same GDB from being answered a
     * second time from this screen.
     */
    fun updateUIFor(answer: String) {
        runOnUiThread(java.lang.Runnable {
            findViewById<TextView>(R.id.student_answer).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.student_answer).setText(answer)
            findViewById<MessageInput>(R.id.gdb_input).setVisibility(View.GONE)

        })

    }

    fun updateAnswerResponse(gdbData: GDBSaveAnswerResponse) {
        runOnUiThread(java.lang.Runnable {

            // Only an explicit true counts as saved; any other value takes the error branch, and
            // the input stays visible for another try.
            if (gdbData.isSaved== true) {
                findViewById<TextView>(R.id.student_answer).setVisibility(View.VISIBLE)
                findViewById<MessageInput>(R.id.gdb_input).setVisibility(View.GONE)
                // Shows the locally stored text rather than anything echoed back by the server.
                findViewById<TextView>(R.id.student_answer).setText(gdbText)
                var toast = Toast.makeText(this@GDBDetail, "Answer Submitted", Toast.LENGTH_SHORT)
                toast.show()
                toast.show()
                alert("Answer Submitted.") {
                    title = "GDB Answer"
                    yesButton {
                    }
                }.show()
            }else{
                alert("Error Submitting Answer.") {
                    title = "GDB Answer"
                    yesButton {

                    }
                }.show()
            }
        })

    }

    /**
     * Hides the input for a CLOSED GDB and fills the date, marks and topic views from gdb_data.
     */
    private fun updateUI() {
        if (gdb_data?.Status == "CLOSED") {
            findViewById<MessageInput>(R.id.gdb_input).setVisibility(View.GONE)
        }
        findViewById<TextView>(R.id.start_date).setText(gdb_data?.DisplayStartDate?.formattedDate1())
        findViewById<TextView>(R.id.end_date).setText(gdb_data?.DisplayEndDate?.formattedDate1())
        // Any negative mark is shown as "Un-marked": -1 gives "Un-marked", while 0 is shown as
        // "0".
        if (gdb_data!!.ObtainedMarks < 0) {
            findViewById<TextView>(R.id.obtained_marks).setText("Un-marked")
        } else {
            findViewById<TextView>(R.id.obtained_marks).setText(gdb_data?.ObtainedMarks.toString())
        }
        // Topic is rendered as HTML with no base URL, so relative links or images in it have
        // nothing to resolve against.
        findViewById<WebView>(R.id.topic_webview).loadDataWithBaseURL(null, gdb_data?.Topic, "text/html", "utf-8", null);

    }

}
