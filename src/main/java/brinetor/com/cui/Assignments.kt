/*
 * Shows the assignments of one offered course for one student in a list, and lets each row either
 * download the assignment resource or upload a file as the submission. onCreate reads the course
 * and registration values from CIIT defaults, binds the adapter to the shared assignments list and
 * calls getAllAssignments, whose GET reply Gson parses and the main thread adds to that list. A
 * tap on a row's download view sends a JSON POST whose Base64 reply saveFile writes into Downloads
 * and openFile hands to a viewer. Any other tap stores the row in globalPosition and opens a
 * document chooser; onActivityResult locates or copies the chosen file, checks its size and passes
 * it to uploadFile. Each request shows a non-cancelable dialog held in progress, gets its reply on
 * OkHttp's worker thread and returns to the main thread through runOnUiThread or mHandler; a
 * successful upload reloads the list.
 */
package brinetor.com.cui

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.OpenableColumns
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast
import org.json.JSONObject

class Assignments : AppCompatActivity() {

    /**
     * Read once in onCreate from CIIT defaults; getAllAssignments appends both values to the URL
     * with !!, so a missing value throws NullPointerException there.
     */
    var courseID: String? = null
    var regNo: String? = null
    /**
     * Wraps the very assignments list below, so the screen is refreshed by clearing or adding to
     * that list and then calling notifyDataSetChanged.
     */
    var adapter: AssignmentsRecyclerAdapter? = null
    /**
     * Each request method replaces this with a new client just before it uses it.
     */
    private var client: OkHttpClient? = null
    /**
     * Created with the activity on the main thread, so Runnables posted to it from OkHttp
     * callbacks run on the main thread.
     */
    internal var mHandler: Handler? = Handler()
    internal var responseData = ""
    /**
     * Holds only the most recent dialog from setProgressDialogueWith, so every cancel call reaches
     * that one alone.
     */
    internal var progress: ProgressDialog? = null
    /**
     * Mutated only on the main thread: getAllAssignments clears it and the runOnUiThread block of
     * doGetRequest fills it. Row positions from the adapter index into it.
     */
    var assignments: MutableList<Assignmento> = ArrayList()
    /**
     * Row chosen for upload. It is kept across the chooser round trip because onActivityResult
     * receives no position, and it is reset to 0 after the upload reply.
     */
    var globalPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignments)

        courseID = CIIT.getInstance().getDefaults("offeredCourseId", this@Assignments)
        regNo = CIIT.getInstance().getDefaults("RegNo", this@Assignments)

        val assignmentRecyclerView: RecyclerView = findViewById(R.id.assignmentoRecyclerView)
        assignmentRecyclerView.layoutManager = LinearLayoutManager(this@Assignments)

        adapter = AssignmentsRecyclerAdapter(assignments, object : RecyclerViewItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Both download and upload use shared storage, so while WRITE_EXTERNAL_STORAGE is
                // not granted either action is refused with a toast.
                if(hasPermissions(this@Assignments,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Only the download view starts a download; a tap anywhere else on the row
                    // starts the upload flow.
                    if (view.id == R.id.download) {
                        downloadFile(position)
                    } else {
                        globalPosition = position
                        showFileChooser()
                    }
                }else{
                    toast("Permission Denied.").show()
                }
            }
        })

        assignmentRecyclerView.adapter = adapter

        val assign_back_button: ImageView = findViewById(R.id.assign_back)
        assign_back_button.onClick {
           onBackPressed()
        }

        // The adapter is attached before loading, so rows appear as soon as the reply is added to
        // the list.
        if (CIIT.getInstance().isConnected(this@Assignments)) {
            getAllAssignments()
        } else {
            toast("Please check your connectivity and come back again.").show()
        }

    }

    /**
     * Formats the current date in the default time zone as zero-padded day/month/year, e.g. the
     * fifth of March gives 05/03 followed by the four-digit year; uploadFile sends it as
     * DateUploaded.
     */
    private fun getDate() :String{
        val dateFormatter = SimpleDateFormat("dd/MM/yyyy")
        val date = Date()
        return dateFormatter.format(date)
    }

    /**
     * Empties the list and redraws it before requesting, so a reload, which also runs after a
     * successful upload, never shows old rows next to new ones. The URL is the CIIT assignments
     * base followed by courseID, a slash and regNo.
     */
    fun getAllAssignments() {
        assignments.clear()
        adapter?.notifyDataSetChanged()
        val assignmentsURL = (CIIT.getInstance().getAssignmentsURL(this@Assignments) + courseID!! + "/" +
                regNo!!)
        Log.d("Assignments URL", assignmentsURL)
        if (CIIT.getInstance().isConnected(this@Assignments)) {
            doGetRequest(assignmentsURL)
        } else {
            toast("Please check your connectivity and come back again").show()
        }
    }

    /**
     * Only builds the URL; doPostRequest reads the tapped row's ResourceId and saveFile handles
     * the reply.
     */
    fun downloadFile(position: Int){
        val downloadURL = CIIT.getInstance().getDownloadResourceURL(this)
        Log.d("Download Resource URL: ",downloadURL)
        doPostRequest(downloadURL,position)
    }


    /**
     * GETs the assignment list from url, which must be non-null, and fills assignments from the
     * JSON array in the reply.
     */
    private fun doGetRequest(url: String?) {
        setProgressDialogueWith("Loading", "Please Wait ...")
        client = OkHttpClient()
        val request = Request.Builder()
                .url(url!!)
                .build()
        if (client != null) {
            val call = client!!.newCall(request)
            if (call != null) {
                call.enqueue(object : Callback {
                    // Network errors such as timeouts end here; the dialog is cancelled and a
                    // toast is shown, both on the main thread.
                    override fun onFailure(request: Request, e: IOException) {
                        e.printStackTrace()
                        mHandler?.post(Runnable{
                            progress?.cancel()
                            Toast.makeText(this@Assignments,"Server Timeout", Toast.LENGTH_SHORT).show()
                        })

                    }

                    override fun onResponse(response: Response) {
                        // On a non-2xx status the dialog is cancelled on the main thread, the body
                        // is closed and an IOException is thrown, so nothing is parsed and the
                        // list stays empty.
                        if (!response.isSuccessful) {
                            mHandler?.post(Runnable{
                                progress?.cancel()
                                Log.d("Error :",response.message())
                            })
                            response.body().close()
                            throw IOException("Unexpected code " + response)
                        }
                        progress?.cancel()
                        val responseString = response.body().string()
                        val gson = GsonBuilder()
                                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                .setPrettyPrinting()
                                .create()

                        // The reply must be a JSON array of Assignmento objects. Gson returns null
                        // for an empty body, which isNullOrEmpty treats like [] and reports as no
                        // data.
                        val assignmentArray = gson.fromJson(
                                responseString,
                                Array<Assignmento>::class.java)
                        Log.d("Response: ",responseString)
                        // The list and adapter are touched only here, on the main thread, because
                        // this callback runs on OkHttp's worker thread.
                        runOnUiThread {
                            if (!assignmentArray.isNullOrEmpty()) {
                                assignments.addAll(assignmentArray)
                                adapter?.notifyDataSetChanged()
                                toast("Total Assignments = " + assignments.size).show()
                            } else {
                                toast("No Assignments Data Avaialble.").show()
                            }
                        }

                        mHandler?.post(Runnable {
                            Log.d("Inside Hnadler", "handelre")
                            progress?.cancel()
                        })
                    }
                })
            }
        }
    }

    /**
     * Sends file as a JSON body holding its bytes in Base64 plus metadata from the row at
     * position, so position must still index assignments when this runs. The whole file is read
     * into memory first.
     */
    private fun uploadFile(url: String?,position: Int,file:File) {
        setProgressDialogueWith("Uploading", "Please Wait ...")
        Log.d("Upload File ULR: ",url)
        client = OkHttpClient()
        val JSON = MediaType.parse("application/json; charset=utf-8")

            // Size in whole kilobytes by integer division, e.g. 2,500 bytes gives 2; it is sent as
            // text.
            val fileSize: Int = (file.length()/1024).toInt()
            val json = JSONObject()
            // accumulate acts like put here because each key is new; a repeated key would turn its
            // value into a JSON array.
            json.accumulate("Student_ID", CIIT.getInstance().getDefaults("RegNo", this@Assignments))
            json.accumulate("FileName", file.name)
            // Base64.DEFAULT wraps the encoded text with line breaks, so FileData reaches the
            // server with newlines in it.
            json.accumulate("FileData",Base64.encodeToString(file.readBytes(),Base64.DEFAULT))
            // This is the extension without its dot, e.g. pdf, or empty when the name has none; it
            // is not a MIME type.
            json.accumulate("ContentType", file.extension)
            json.accumulate("FileSize", fileSize.toString())
            // AssignmentID and OfferedCourse_ID come from the row that was tapped before the
            // chooser opened.
            json.put("AssignmentID",assignments.get(position).AssignmentID)
            json.put("OfferedCourse_ID",assignments.get(position).MergerId)
            json.accumulate("CampusCode",CIIT.getInstance().getDefaults("campusCode",this@Assignments))
            json.accumulate("UploadedByIP","203.0.113.1")
            json.accumulate("SessionId","")
            json.accumulate("DateUploaded", getDate())
            Log.d("Date :",getDate())

            val JSONBody = RequestBody.create(JSON,json.toString())

        val request = Request.Builder()
                .url(url!!)
                .post(JSONBody)
                .build()

        if (client != null) {
            val call = client!!.newCall(request)
            if (call != null) {
                call.enqueue(object : Callback {
                    override fun onFailure(request: Request, e: IOException) {
                        e.printStackTrace()
                        mHandler?.post(Runnable {
                            progress?.cancel()
                            Toast.makeText(this@Assignments, "Server Timeout", Toast.LENGTH_SHORT).show()
                        })

                    }

                    override fun onResponse(response: Response) {
                        // A non-2xx status shows the server's message, closes the body and throws,
                        // so the list is not reloaded.
                        if (!response.isSuccessful) {
                            mHandler?.post(Runnable {
                                progress?.cancel()
                                toast("Error : "+response.message()).show()
                            })
                            response.body().close()
                            throw IOException("Unexpected code " + response)
                        }

                        val responseString = response.body().string()
                        Log.d("Response String: ", responseString)
                        runOnUiThread {
                           // Only a reply containing "successfully" is shown and triggers a reload
                           // of the list; any other text is only logged.
                           if(responseString.contains("successfully")){
                               toast(responseString).show()
                               getAllAssignments()
                           }
                        }
                        progress?.cancel()

                        // This is posted to the main thread after the reload queued above, so the
                        // reset happens after it; the next tap on a row sets the value again.
                        mHandler?.post(Runnable {
                            globalPosition = 0
                            Log.d("Inside Hnadler", "handelre")
                            progress?.cancel()
                        })
                    }
                })
            }
        }
    }

    /**
     * Asks the server for the tapped row's resource and saves the reply. The body carries RegNo,
     * the row's ResourceId, CampusCode, a PortalFileTypeID of -1 and the device's local IP.
     */
    private fun doPostRequest(url: String?,position: Int) {
        setProgressDialogueWith("Loading", "Please Wait ...")
        client = OkHttpClient()
        val JSON = MediaType.parse("application/json; charset=utf-8")
        val json = JSONObject()
        json.accumulate("RegNo", CIIT.getInstance().getDefaults("RegNo", this@Assignments))
        // ResourceId is taken from the row that was tapped, so position must index assignments as
        // it stands at the time of the tap.
        json.put("ResourceId",assignments[position].ResourceId)
        json.accumulate("CampusCode",CIIT.getInstance().getDefaults("campusCode",this@Assignments))
        json.accumulate("PortalFileTypeID",-1)
        json.accumulate("FromIP",CIIT.getInstance().getLocalIpAddress())

        Log.d("JSON :",json.toString())
        val JSONBody = RequestBody.create(JSON,json.toString())

        val request = Request.Builder()
                .url(url!!)
                .post(JSONBody)
                .build()
        if (client != null) {
            val call = client!!.newCall(request)
            if (call != null) {
                call.enqueue(object : Callback {
                    override fun onFailure(request: Request, e: IOException) {
                        e.printStackTrace()
                        mHandler?.post(Runnable{
                            progress?.cancel()
                            Toast.makeText(this@Assignments,"Server Timeout", Toast.LENGTH_SHORT).show()
                        })

                    }

                    override fun onResponse(response: Response) {
                        if (!response.isSuccessful) {
                            mHandler?.post(Runnable{
                                progress?.cancel()
                                toast("Error : "+response.message()).show()
                            })
                            response.body().close()
                            throw IOException("Unexpected code " + response)
                        }

                        val responseString = response.body().string()
                        val gson = GsonBuilder()
                                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                .setPrettyPrinting()
                                .create()
                        // The reply is parsed into a single file object; saveFile needs its
                        // FileData as Base64 text and its FileName.
                        val fileData = gson.fromJson(responseString,file::class.java)
                        Log.d("Response String: ",fileData.toString())
                        runOnUiThread {
                            // Decoding, writing and starting the viewer all happen on the main
                            // thread.
                            saveFile(fileData)
                        }
                        progress?.cancel()

                        mHandler?.post(Runnable {
                            Log.d("Inside Hnadler", "handelre")
                            progress?.cancel()
                        })
                    }
                })
            }
        }
    }

    /**
     * Decodes the Base64 payload, writes it into the public Downloads folder under the server's
     * file name and then opens it. Any failure inside the try shows an error toast instead of the
     * success toast, including a rejected name, a folder that can't be created or no app to open
     * the file.
     */
    fun saveFile(fileData :file){
        val decodedString = Base64.decode(fileData.FileData,Base64.DEFAULT)
        try {
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // Both branches write and open the file the same way. The second first tries to create
            // the Downloads folder; if that fails, createNewFile throws into the catch.
            if(path.exists()) {
                Log.d("Path Exists : ",path.toString())
                // resolveInside throws IOException for a name that would leave Downloads, e.g.
                // ../x.
                val destinationFile = resolveInside(path, fileData.FileName)
                destinationFile.createNewFile()

                Log.d("File Path: ",destinationFile.path)

                // false means truncate, so an existing file with that name is replaced, not
                // appended to.
                val stream = FileOutputStream(destinationFile, false)

                stream.use {
                    stream.write(decodedString)
                    stream.flush()
                }
                openFile(this@Assignments,destinationFile)
            }else {

                Log.d("Path Doesn't Exist : ",path.toString())
                path.mkdir()
                val destinationFile = resolveInside(path, fileData.FileName)
                destinationFile.createNewFile()

                Log.d("File Name: ",destinationFile.name)

                val stream = FileOutputStream(destinationFile, false)

                stream.use {
                    stream.write(decodedString)

                    stream.flush()
                }
                openFile(this@Assignments,destinationFile)
            }
            toast("File has been downloaded in Downloads Folder.").show()
            }catch (e :Exception){
            Log.d("Error :",e.toString())
            toast("Error: Couldn't download file. "+e.message).show()
            }
        }


    /**
     * Copies a picked document into the cache under its display name. A document that can't be
     * read gives a file that doesn't exist.
     */
    private fun copyToCache(uri: Uri): File {
        // The last URI segment is used as the name when the provider gives no display name.
        var name = uri.lastPathSegment
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { if (it.moveToFirst()) name = it.getString(0) }
        // Keeping only the last path part puts the copy directly in cacheDir even if the display
        // name contains slashes; a null name becomes the text null.
        val copy = File(cacheDir, File(name.toString()).name)
        try {
            contentResolver.openInputStream(uri).use { input -> copy.outputStream().use { input.copyTo(it) } }
        } catch (e: IOException) {
            // A failed copy is removed, so the caller sees a file that doesn't exist.
            copy.delete()
        }
        return copy
    }

    /**
     * Resolves name under base and throws IOException unless the canonical result lies strictly
     * inside base. The separator in the prefix test rejects siblings that only share the prefix:
     * base /x/Download with name ../Download2/a gives /x/Download2/a, which fails. A name of . or
     * .. also fails, and a null name throws from the File constructor.
     */
    private fun resolveInside(base: File, name: String?): File {
        val destination = File(base, name)
        val basePath = base.canonicalFile.path
        val destinationPath = destination.canonicalFile.path
        if (!destinationPath.startsWith(basePath + File.separator)) {
            throw IOException("Invalid file name: " + name)
        }
        return destination
    }

    /**
     * Each call makes a new non-cancelable dialog and replaces the reference, so the dialog closes
     * only when code calls progress?.cancel().
     */
    fun setProgressDialogueWith(title: String, subTitle: String) {
        progress = ProgressDialog(this@Assignments)
        progress?.setTitle(title)
        progress?.setMessage(subTitle)
        progress?.setCancelable(false)
        progress?.show()
    }

    /**
     * 101 is the request code that onActivityResult checks; the chooser offers every file type.
     */
    private fun showFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
            try {
                startActivityForResult(intent, 101)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(this, "Error: Couldn't choose file.",Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Returns true for a null context or an empty permission list; otherwise returns false as soon
     * as one permission is not granted.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Request code passed along with the storage permission prompt.
     */
    private val REQUEST_EXTERNAL_STORAGE = 1
    private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE")

    /**
     * Prompts for both read and write storage when write access is not yet granted; an existing
     * write grant skips the prompt.
     */
    private fun verifyStoragePermissions(activity: Activity) {
        // Check if we have write permission
        val permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Hands file to another app for viewing, choosing a MIME type from the text of its path.
     */
    private fun openFile(context: Context, file: File) {
        // A file:// URI may not leave the app, so the viewer gets one from the FileProvider.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        // Branches are tested from top to bottom with contains on the whole path, and the first
        // match wins. So report.docx matches .doc, slides.pptx matches .ppt and clip.mpeg matches
        // .mpeg before .mpe. A pattern in a folder name or earlier in the file name also counts,
        // e.g. notes.pdf.txt opens as a PDF.
        when {
            file.toString().contains(".doc") -> // Word document
                intent.setDataAndType(uri, "application/msword")
            file.toString().contains(".docx") -> // Word document
                intent.setDataAndType(uri, "application/msword")
            file.toString().contains(".pdf") -> // PDF file
                intent.setDataAndType(uri, "application/pdf")
            file.toString().contains(".ppt") -> // Powerpoint file
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
            file.toString().contains(".pptx") -> // Powerpoint file
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
            file.toString().contains(".xls") -> // Excel file
                intent.setDataAndType(uri, "application/vnd.ms-excel")
            file.toString().contains(".xlsx") -> // Excel file
                intent.setDataAndType(uri, "application/vnd.ms-excel")
            file.toString().contains(".zip") -> // ZIP file
                intent.setDataAndType(uri, "application/zip")
            file.toString().contains(".rar") -> // RAR file
                intent.setDataAndType(uri, "application/x-rar-compressed")
            file.toString().contains(".rtf") -> // RTF file
                intent.setDataAndType(uri, "application/rtf")
            file.toString().contains(".wav") ->
                intent.setDataAndType(uri, "audio/x-wav")
            file.toString().contains(".mp3") -> // MP3 file
                intent.setDataAndType(uri, "audio/x-wav")
            file.toString().contains(".gif") -> // GIF file
                intent.setDataAndType(uri, "image/gif")
            file.toString().contains(".jpg") -> // JPG file
                intent.setDataAndType(uri, "image/jpeg")
            file.toString().contains(".jpeg") -> // JPEG file
                intent.setDataAndType(uri, "image/jpeg")
            file.toString().contains(".png") -> // PNG file
                intent.setDataAndType(uri, "image/jpeg")
            file.toString().contains(".txt") -> // text file
                intent.setDataAndType(uri, "text/plain")
            file.toString().contains(".3gp") ->
                // Video files
                intent.setDataAndType(uri, "video/*")
            file.toString().contains(".mpg") -> intent.setDataAndType(uri, "video/*")
            file.toString().contains(".mpeg") -> intent.setDataAndType(uri, "video/*")
            file.toString().contains(".mpe") -> intent.setDataAndType(uri, "video/*")
            file.toString().contains(".mp4") -> intent.setDataAndType(uri, "video/*")
            file.toString().contains(".avi") -> intent.setDataAndType(uri, "video/*")
            else ->
                // Unknown extension: Android lets the user choose among all installed apps
                intent.setDataAndType(uri, "*/*")
        }

        // NEW_TASK lets the start work from any Context, and the read grant lets the viewer open
        // the content URI. If no app handles the type, startActivity throws
        // ActivityNotFoundException, and saveFile's catch turns it into its error toast.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    /**
     * The storage prompt is raised each time this activity's window is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        verifyStoragePermissions(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data:Intent?) {
        if (requestCode == 101 && data != null ) {

            // A cancelled chooser falls through without a message, because data is non-null only
            // when the request code matched.
            if (resultCode == Activity.RESULT_OK) {
                val selectedfileUri = data.data  //The uri with the location of the file
                val selectedPath = selectedfileUri.path
                val filePathArray = selectedPath.split(":", limit = 2)
                // The text after the first ':' is kept, or the whole path when it has none. A
                // document that is no file there is copied from its provider into the cache.
                var selectedFilePath = filePathArray[filePathArray.size - 1]
                val file = File(selectedFilePath).takeIf { it.exists() } ?: copyToCache(selectedfileUri)
                Log.d("File Name:",file.name)
                Log.d("File Extension:",file.extension)
                val fileSize: Int = (file.length()/1024).toInt()
                if(file.exists()) {
                    // Uses integer division twice: the upload is refused when file.length()/1024
                    // is 5000 or more, that is from 5,120,000 bytes. A file of 4,999 KB gives 4
                    // and is sent.
                    if (fileSize/1000 > 4) {
                        toast("File too big to be uploaded by a mobile device.").show()
                    } else {
                        // globalPosition still holds the row tapped before the chooser opened.
                        uploadFile(CIIT.getInstance().getUploadAssignmentURL(this),globalPosition,file)
                    }
                }
                else {
                    toast("File doesn't exist").show()
                }
            }
        }
        else {
            // Reached when the request code differs or no data came back, so results for any other
            // request code also show this toast.
            toast("No File Selected.").show()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
