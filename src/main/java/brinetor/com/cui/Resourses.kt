/*
 * Shows the learning resources of one course, passed in through the intent, and lets the user
 * download and open any of them. onCreate wires the RecyclerView to resourcesList and starts an
 * asynchronous GET whose JSON array fills that list. Tapping a row posts a JSON request for that
 * resource. The reply carries a Base64 file that is written to the public Downloads folder and
 * handed to a viewer through a FileProvider URI. OkHttp callbacks run off the main thread, so list
 * changes, toasts and saving are posted to mHandler, and one shared progress dialog is shown and
 * cancelled around each request.
 */
package brinetor.com.cui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Base64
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
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class Resourses : AppCompatActivity() {
    /**
     * A fresh client is assigned before every request, so this only ever holds the most recently
     * created one.
     */
    private var client: OkHttpClient? = null;
    var course: Course? = null
    var offeredCourseID: Int? = null
    /**
     * Holds only the most recently created dialog, so cancel calls from any callback act on
     * whichever request started last.
     */
    internal var progress: ProgressDialog? = null
    var courseID: String? = null
    var resourcesAdapter: ResourcesRecyclerAdapter? = null
    /**
     * Bound to the main looper in onCreate; it must exist before any request, since the callbacks
     * reach the UI only through it.
     */
    private var mHandler: Handler? = null
    /**
     * Set true only when the permission is already granted at check time; the click handler does
     * its own check instead of reading this flag.
     */
    var write_permission: Boolean = false

    internal var responseData = ""
    /**
     * The adapter is given this same list object, so click positions index straight into it; it is
     * changed only on the main thread, followed by notifyDataSetChanged.
     */
    var resourcesList: MutableList<LearningResources> = arrayListOf()
    /**
     * Evaluated once, when the activity instance is constructed.
     */
    var localIP: String? = CIIT.getInstance().getLocalIpAddress()

    /**
     * Runs after onCreate, so the permission prompt appears while the first resource request may
     * already be in flight.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        verifyStoragePermissions(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resourses)

        // A missing "course" extra makes this non-null cast throw, so every caller must supply it.
        course = intent.getSerializableExtra("course") as Course
        courseID = course!!.merger_id.toString()

        client = OkHttpClient()
        mHandler = Handler(Looper.getMainLooper())
        val recyclerView = findViewById<RecyclerView>(R.id.resource_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The permission is checked at tap time, so a grant given after the first prompt takes
        // effect without restarting.
        resourcesAdapter =
        ResourcesRecyclerAdapter(resourcesList, object : RecyclerViewItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (hasPermissions(this@Resourses, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    downloadFile(position)
                } else {
                    val toast = Toast.makeText(this@Resourses, "Permission Denied.", Toast.LENGTH_SHORT)
                    toast.show()
                    toast.show()
                }
            }
        })
        findViewById<ImageView>(R.id.resources_back).onClick{
            onBackPressed()
        }
        findViewById<RecyclerView>(R.id.resource_recycler_view).adapter = resourcesAdapter
        // Called after the adapter is attached, so the later notifyDataSetChanged has a bound view
        // to refresh.
        getAllResources()
    }

    /**
     * The URL is the base plus merger_id, trimmed courseNumber and stored RegNo, slash-separated:
     * merger_id 12, courseNumber " CS101 " and RegNo "R7" append "12/CS101/R7".
     */
    private fun getAllResources() {
        var url = CIIT.getInstance().getResourcesURL(this)
        url += course!!.merger_id.toString() + "/" + course!!.courseNumber!!.trim() + "/" + CIIT.getInstance().getDefaults("RegNo", this)
        Log.d("Resource URL", url)
        val connected = CIIT.getInstance().isConnected(this)
        if (connected) {
            doGetRequest(url)
        } else {
            val toast = Toast.makeText(this, "Please check your connectivity and come back again", Toast.LENGTH_SHORT)
            toast.show()
            toast.show()
        }
    }

    private fun doGetRequest(url: String) {
        setProgressDialogueWith("Loading","Please Wait ...")
        client = OkHttpClient()

        val request = Request.Builder()
                .url(url)
                .build()
        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                mHandler?.post {
                    progress?.cancel()
                    val toast = Toast.makeText(this@Resourses, "Server Timeout", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
            // A non-success status closes the body and throws, which ends this callback before any
            // parsing; only success responses reach the JSON step.
            override fun onResponse(response: Response) {
                if (!response.isSuccessful) {
                    mHandler?.post { // Update UI
                        progress?.cancel()
                    }
                    response.body().close()
                    throw IOException("Unexpected code " + response)
                } else {
                    progress?.cancel()
                }
                val result = response.body().string()
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setPrettyPrinting().create()
                // The body must be a JSON array; dates inside are parsed with the pattern above.
                val resources = gson.fromJson(result, Array<LearningResources>::class.java)
                Log.d("Response: ", result)
                mHandler?.post {
                    // An empty array leaves the list untouched and swaps the RecyclerView for the
                    // results_Message2 text instead.
                    if (!resources.isEmpty()) {
                        resourcesList.addAll(resources)
                        resourcesAdapter?.notifyDataSetChanged()
                    } else {
                        runOnUiThread{
                            findViewById<RecyclerView>(R.id.resource_recycler_view).visibility = View.GONE
                            findViewById<TextView>(R.id.results_Message2).visibility = View.VISIBLE
                        }
                    }
                    Log.d("Inside Hnadler", "handelre")
                    progress?.cancel()
                }
            }
        })
    }
    fun UpdateUI() {
        runOnUiThread{
            resourcesAdapter?.notifyDataSetChanged()
        }
    }
    /**
     * Each call builds a new non-cancelable dialog, so only a request callback's cancel can close
     * it.
     */
    fun setProgressDialogueWith(title:String , subTitle:String)
    {
        progress = ProgressDialog(this)
        progress?.setTitle(title)
        progress?.setMessage(subTitle)
        progress?.setCancelable(false) // disable dismiss by tapping outside of the dialog
        progress?.show()
    }

    /**
     * The URL does not depend on the item; the resource is chosen by position inside the POST
     * body.
     */
    fun downloadFile(position:Int) {
        val url = CIIT.getInstance().getDownloadResourceURL(this)
        Log.d("Download Resource URL: ", url)
        doPostRequest(url,position)
    }

    /**
     * The body carries RegNo, ResourceId, CampusCode, PortalFileTypeID and FromIP; accumulate on a
     * key not yet present stores the value just as put does.
     */
    private fun doPostRequest(url: String,position: Int) {
        setProgressDialogueWith("Loading","Please Wait ...")
        client = OkHttpClient()
        val JSON = MediaType.parse("application/json; charset=utf-8")
        val jsonObject = JSONObject()
        jsonObject.accumulate("RegNo", CIIT.getInstance().getDefaults("RegNo",this))
        // position must be a valid index into resourcesList, which holds because taps come from
        // the adapter built on the same list.
        jsonObject.put("ResourceId", resourcesList[position].ResourceId)
        jsonObject.accumulate("CampusCode", CIIT.getInstance().getDefaults("campusCode",this))
        jsonObject.accumulate("PortalFileTypeID", resourcesList[position].PortalFileTypeID)
        jsonObject.accumulate("FromIP", CIIT.getInstance().getLocalIpAddress())
        Log.d("JSON :", jsonObject.toString())

            val body = RequestBody.create(JSON, jsonObject.toString())
            val request = Request.Builder()
                    .url(url)
                    .post(body)
                    .build()
            client?.newCall(request)?.enqueue(object : Callback {
                override fun onFailure(request: Request, e: IOException) {
                    e.printStackTrace()
                    mHandler?.post {
                        progress?.cancel()
                        val toast = Toast.makeText(this@Resourses, "Server Timeout", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
                override fun onResponse(response: Response) {
                    if (!response.isSuccessful) {
                        mHandler?.post{ // Update UI
                            progress?.cancel()
                            val toast = Toast.makeText(this@Resourses, "Error : " + response.message(), Toast.LENGTH_SHORT)
                            toast.show()
                            toast.show()
                        }
                        response.body().close()
                        throw IOException("Unexpected code " + response)
                    }
                    val result = response.body().string()
                    val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setPrettyPrinting().create()
                    // The reply is mapped onto the file type, whose FileName and FileData fields
                    // saveFile then reads.
                    val fileData = gson.fromJson(result, file::class.java)
                    Log.d("Response String: ",fileData.toString())
                    progress?.cancel()
                    // Saving is posted to the main thread because it may show a toast and start
                    // the viewer activity.
                    mHandler?.post {
                        saveFile(fileData)
                        Log.d("Inside Hnadler", "handelre")
                        progress?.cancel()
                    }
                }
            })
    }

    fun saveFile(fileData: file){
        val data = Base64.decode(fileData.FileData,Base64.DEFAULT)
        try {
            val path: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // Both branches do the same work; the only difference is creating the folder first
            // when it is missing. FileOutputStream with append false replaces any earlier file of
            // the same name.
            if (path.exists()) {
                Log.d("Path Exists : ", path.toString())
                // The name comes from the server, so it is resolved through resolveInDirectory to
                // keep the write inside Downloads.
                var file = resolveInDirectory(path, fileData.FileName)
                file.createNewFile()
                Log.d("File Name: ", file.name)
                val stream = FileOutputStream(file, false)
                stream.use {
                    stream.write(data)
                    stream.flush()
                }
                openFile(this, file)
            } else {
                Log.d("Path Doesn't Exist : ", path.toString())
                path.mkdir()
                var file = resolveInDirectory(path, fileData.FileName)
                file.createNewFile()
                Log.d("File Name: ", file.name)
                val stream = FileOutputStream(file, false)
                stream.use {
                    stream.write(data)
                    stream.flush()
                }
                openFile(this, file)
            }
        } catch (ex: Exception) {
            Log.d("Error :",ex.toString())
            val toast = Toast.makeText(this, "Error: Couldn't download file. " + ex.message, Toast.LENGTH_SHORT)
            toast.show()
            toast.show()
        }

    }
    /**
     * Compares canonical paths: base /sdcard/Download with "a.pdf" gives /sdcard/Download/a.pdf
     * and passes, while "../a.pdf" becomes /sdcard/a.pdf and is rejected. Appending the separator
     * also rejects a sibling such as /sdcard/Downloads2 and a name that resolves to the base
     * itself. A null name makes the File constructor throw a NullPointerException.
     */
    private fun resolveInDirectory(base: File, name: String?): File {
        val target = File(base, name)
        val basePath = base.canonicalPath
        if (!target.canonicalPath.startsWith(basePath + File.separator)) {
            throw IOException("Invalid file name: " + name)
        }
        return target
    }

    /**
     * Prefers a CIITAppData folder on mounted external storage, creating it if needed, and falls
     * back to the app's internal filesDir when storage is unmounted or the folder cannot be made,
     * so the result is never null.
     */
    fun getDataFolder(context: Context): File {
        var dataDir: File? = null
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            dataDir = File(Environment.getExternalStorageDirectory(), "CIITAppData")
            if (!dataDir.isDirectory) {
                dataDir.mkdirs()
            }
        }
        if (dataDir == null || !dataDir.isDirectory) {
            dataDir = context.filesDir
        }
        return dataDir!!
    }

    fun openFile(context: Context, file: File) {
        // A file:// URI may not leave the app, so the viewer gets one from the FileProvider.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        val path = file.toString()
        // The MIME type is chosen by substring tests on the whole path, and the first match wins:
        // "notes.docx" hits ".doc" and gets application/msword, and "a.pdf.txt" is sent as PDF
        // because the PDF test comes before the text test.
        if (path.contains(".doc") || path.contains(".docx")) {
            intent.setDataAndType(uri, "application/msword")
        } else if (path.contains(".pdf")) {
            intent.setDataAndType(uri, "application/pdf")
        } else if (path.contains(".ppt") || path.contains(".pptx")) {
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
        } else if (path.contains(".xls") || path.contains(".xlsx")) {
            intent.setDataAndType(uri, "application/vnd.ms-excel")
        } else if (path.contains(".zip") || path.contains(".rar")) {
            intent.setDataAndType(uri, "application/zip")
        } else if (path.contains(".rtf")) {
            intent.setDataAndType(uri, "application/rtf")
        } else if (path.contains(".wav") || path.contains(".mp3")) {
            intent.setDataAndType(uri, "audio/x-wav")
        } else if (path.contains(".gif")) {
            intent.setDataAndType(uri, "image/gif")
        } else if (path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png")) {
            intent.setDataAndType(uri, "image/jpeg")
        } else if (path.contains(".txt")) {
            intent.setDataAndType(uri, "text/plain")
        } else if (path.contains(".3gp") || path.contains(".mpg") || path.contains(".mpeg") || path.contains(".mpe") || path.contains(
                        ".mp4") || path.contains(".avi")) {
            intent.setDataAndType(uri, "video/*")
        } else {
            // unknown extension: let the user pick an application
            intent.setDataAndType(uri, "*/*")
        }
        // NEW_TASK lets this start from any Context, and the read grant lets the receiving app
        // open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Throws ActivityNotFoundException when no installed app handles the type; called from
        // saveFile, that lands in its catch.
        context.startActivity(intent)
    }
    /**
     * Builds a plain path Uri for the external Download folder and lets the user pick an app
     * through a chooser.
     */
    fun openFolder() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        val storageDir: File = Environment.getExternalStorageDirectory()
        intent.setDataAndType(Uri.parse(storageDir.path + "/Download/"), "*/*")
        startActivity(Intent.createChooser(intent, "Open folder"))
    }

     /**
      * Returns false at the first permission not granted. A null context or an empty permission
      * list returns true.
      */
     fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }


    /**
     * Request code that identifies this storage prompt in the permission result callback.
     */
    private val REQUEST_EXTERNAL_STORAGE = 1
    private val PERMISSIONS_STORAGE = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Prompts for read and write storage together when write is not granted; otherwise it just
     * records the grant in write_permission.
     */
    fun verifyStoragePermissions(activity: Activity) {
        // Check if we have write permission
        val permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
        } else {
            write_permission = true
        }
    }
}
