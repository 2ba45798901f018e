/*
 * Shows the videos of a course passed in by intent, fetched as JSON over HTTP. onCreate reads the
 * course, sets up the image loader and a list whose adapter shares videosList, then calls
 * getAllVideos, which checks connectivity before doGetRequest runs. The parsed items are added and
 * the adapter refreshed on the main thread. A tap on a row's YouTube, Vimeo or HTML button opens
 * that URL with an ACTION_VIEW intent.
 */
package brinetor.com.cui

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.squareup.okhttp.Callback
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

import java.io.IOException

import kotlinx.android.synthetic.main.activity_videos.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class Videos : AppCompatActivity() {

    /**
     * Shared by reference with the adapter, so items added here appear once notifyDataSetChanged
     * runs.
     */
    var videosList: MutableList<Video> = ArrayList()
    internal var responseData = ""
    internal var progress: ProgressDialog? = null
    var videosAdapter: VideosRecyclerAdapter? = null
    var course: Course? = null
    var courseID: String? = null
    private var mHandler: Handler? = null
    private var client: OkHttpClient? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videos)
        // The caller must put a Course under "course"; a missing extra makes this cast throw.
        course = intent.getSerializableExtra("course") as Course
        client = OkHttpClient()
        mHandler = Handler(Looper.getMainLooper())

        val config = ImageLoaderConfiguration.Builder(this).build()
        ImageLoader.getInstance().init(config)

        videos_recycler_view.layoutManager = LinearLayoutManager(this)
        videosAdapter = VideosRecyclerAdapter(videosList, object : RecyclerViewItemClickListener {

            override fun onItemClick(view: View, position: Int) {
                // The three buttons share one listener, so the clicked view's id picks which URL
                // of the row's Video to open.
                when (view.getId()) {


                    R.id.youtube -> {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(videosList[position].YoutubeURL)))
                    }

                    R.id.vimeo -> {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(videosList[position].URL)))

                    }

                    R.id.html -> {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(videosList[position].HTMLURL)))

                    }
                }
            }
        })

        videos_recycler_view.adapter = videosAdapter


        video_back.onClick {
            onBackPressed()
        }
        getAllVideos()

    }

    private fun getAllVideos() {
        var url = CIIT.getInstance().getVideosURL(this) + course!!.courseNumber
        Log.d("Videos URL", url)
        // When offline only a toast is shown; no request is made and the list stays empty.
        if (CIIT.getInstance().isConnected(this)) {

            doGetRequest(url)
        } else {
            var toast = Toast.makeText(this, "Please check your connectivity and come back again", Toast.LENGTH_SHORT).apply { show() }
            toast.show()
        }
    }

    private fun doGetRequest(url: String?) {

        // The dialog cannot be dismissed by the user; each callback path cancels it.
        setProgressDialogueWith("Loading", "Please Wait ...")

        client = OkHttpClient()
        val request = Request.Builder().url(url).build()

        // enqueue returns at once and both callbacks run on an OkHttp worker thread, which is why
        // UI work goes through mHandler or runOnUiThread.
        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                e.printStackTrace()
                mHandler?.post {
                    progress?.cancel()
                    Toast.makeText(this@Videos, "Server Timeout", Toast.LENGTH_SHORT).show()
                }
            }


            @Throws(IOException::class)
            override fun onResponse(response: Response) {
                if (!response.isSuccessful) {
                    mHandler?.post {
                        progress?.cancel()
                        var toast = Toast.makeText(this@Videos, "Error handling request.", Toast.LENGTH_SHORT).apply { show() }
                        toast.show()
                    }
                    response.body().close()
                    throw IOException("Unexpected code " + response)


                } else {
                    progress?.cancel()

                    val responseData = response.body().string()
                    val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setPrettyPrinting().create()

                    // Gson fills the property from the JSON key named ListVideoLesson, matching by
                    // field name.
                    val result = gson.fromJson(responseData, VideoData::class.java)

                    Log.d("Response: ", result.ListVideoLesson.size.toString())

                    if (!result.ListVideoLesson.isEmpty()) {
                        // This block and the one in UpdateUI are queued on the main thread in that
                        // order, so the items are added before the adapter is told to refresh.
                        runOnUiThread { videosList.addAll(result.ListVideoLesson) }
                        UpdateUI()
                    }

                    // Runs for both empty and non-empty results, so the dialog is closed either
                    // way.
                    mHandler?.post {
                        Log.d("Inside Hnadler", "handelre")
                        progress?.cancel()
                    }
                }
            }
        })
    }

    /**
     * Can be called from any thread; the refresh itself runs on the main thread.
     */
    fun UpdateUI() {
        this@Videos.runOnUiThread {
            videosAdapter?.notifyDataSetChanged()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Each call builds a new dialog and replaces the stored reference, so a later cancel only
     * reaches the latest one.
     */
    fun setProgressDialogueWith(title: String, subTitle: String) {
        progress = ProgressDialog(this)
        progress?.setTitle(title)
        progress?.setMessage(subTitle)
        progress?.setCancelable(false)
        progress?.show()

    }
}
