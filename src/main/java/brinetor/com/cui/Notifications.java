/*
 * Shows a list of notifications that it fetches as a JSON array from a server. The fetch runs
 * through OkHttp, the raw body is handed to CampusSelection.setDefaults under the key
 * "Notifications", and a Runnable posted to the main thread reads it back in loadNotifications.
 * notificationsDataManagement turns each element's title and message into a Notification_Object,
 * and NotificationsAdapter binds these into cards that expand or collapse on tap. When the stored
 * value is empty or fails to parse, a bundled asset file is parsed instead. Network callbacks
 * never touch views directly; every UI change goes through mHandler, which is bound to the main
 * looper.
 */
package brinetor.com.cui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends AppCompatActivity
{
    Toolbar toolbar;

    ImageView back;

    ImageLoader imageLoader;
    DisplayImageOptions options;

    /**
     * Raw JSON text last chosen for display, taken either from the stored server response or from
     * the asset file; invalidJson parses whatever is left here if its own asset read fails.
     */
    String notificationsData = "";

    ImageLoaderTask obj_Image = new ImageLoaderTask();

    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView textView;
    Boolean flag = false;

    private View progressBar;
    private View recyclerView;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private View view_ListView;

    OkHttpClient client;
    private Handler mHandler;

    MainActivity http = new MainActivity();

    /**
     * Written on OkHttp's worker thread in onResponse, then read by the Runnable posted to the
     * main thread, which runs after the write.
     */
    String responseData = "";

    List myNotifications = new ArrayList();

    AsyncTask asyncTask;

    /**
     * Pops the activity as usual, then swaps in fade animations for the exit.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);
        back = (ImageView) findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar = (Toolbar) findViewById(R.id.notifications_Toolbar);
        setSupportActionBar(toolbar);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.notifications_SwipeRefresh);
        view_ListView = findViewById(R.id.notifications_RecyclerView);
        textView = (TextView) findViewById(R.id.notifications_Textview);

        mRecyclerView = (RecyclerView) findViewById(R.id.notifications_RecyclerView);
        // The list area keeps its own size whatever the adapter holds, so item changes need no
        // relayout of the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);

        client = new OkHttpClient();
        // Bound to the main looper so Runnables posted from OkHttp callbacks can show toasts and
        // change views.
        mHandler = new Handler(Looper.getMainLooper());

        // Calling this before the image loader is set up works because the response is posted back
        // to this same main thread, so loadNotifications and the adapter's displayImage calls run
        // only after onCreate has returned.
        if(isConnected())
        {
            getNotificationsFromServer();
        }
        else
        {
            Snackbar.make(view_ListView, "Please check your internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        // LIFO processing loads the most recently requested images first, disk cache files are
        // named by MD5 of the URI, and only one decoded size per URI is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);

        imageLoader = ImageLoader.getInstance();

        // The placeholder shows while loading and after a failure; images are cached on disk only,
        // and RGB_565 decoding uses 2 bytes per pixel instead of ARGB_8888's 4.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_placeholder)
                .showImageOnFail(R.drawable.img_placeholder)
                .cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    if(isConnected())
                    {
                        getNotificationsFromServer();
                    }
                    else
                    {
                        Snackbar.make(view_ListView, "Please check your internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }

                    // The fetch is asynchronous, so the spinner is cleared at once, before any new
                    // data arrives.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        );
    }

    /**
     * Starts a fetch whose result arrives later through the Callback in doGetRequest; IOExceptions
     * from building the request are only logged.
     */
    private void getNotificationsFromServer()
    {
        try
        {
            // The Authorization header carries the literal text "Notifications".
            doGetRequest("http://faculty.university.example:8088/api/MobileNotifications", "Notifications");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET with the given Authorization header and returns at once; the work continues on
     * OkHttp's threads through the Callback below.
     */
    void doGetRequest(String url, String authorization) throws IOException
    {
        Request request = new Request.Builder()
                .header("Authorization", authorization)
                .url(url)
                .build();

        // enqueue runs the call off the main thread, and both callback methods run on an OkHttp
        // worker thread.
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                e.printStackTrace();
                // Toast must be shown from the main thread, hence the post.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(Notifications.this, "Server Timeout", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                // On a non-2xx status, the body is closed to release the connection and
                // loadNotifications is never reached, so the current list stays on screen.
                if (!response.isSuccessful())
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                        }
                    });

                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                // string() reads the whole body and closes it, so it can be called only once per
                // response.
                responseData = response.body().string();
                // Stored before the post below, so loadNotifications reads this fresh body back
                // from CampusSelection with the same key.
                CampusSelection.setDefaults("Notifications", responseData, Notifications.this);

                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.d("ResponseDataGetRequest", responseData);
                        loadNotifications();
                    }
                });
            }
        });
    }

    /**
     * Fallback used when parsing fails: reads the bundled asset and parses it.
     */
    private List invalidJson()
    {
        try
        {
            notificationsData = readFromAssets(this, "islamabad_notifications.txt");
            Log.d("DataLoadedFrom=", "Default File");
            Toast.makeText(this, "Default File Loaded", Toast.LENGTH_SHORT).show();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return notificationsDataManagement(notificationsData);
    }

    /**
     * Must run on the main thread, because it sets the adapter and notificationsDataManagement
     * toggles view visibility.
     */
    private void loadNotifications()
    {
        // An empty stored value selects the asset file; anything else is treated as the server's
        // JSON.
        if(CampusSelection.getDefaults("Notifications", this).isEmpty())
        {
            Toast.makeText(this, "Default File Loaded", Toast.LENGTH_SHORT).show();
            try
            {
                notificationsData = readFromAssets(this, "islamabad_notifications.txt");
                Log.d("DataLoadedFrom=", "Default File");
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            notificationsData = CampusSelection.getDefaults("Notifications", Notifications.this);
            Log.d("DataLoadedFrom=", "From Url");
        }

        // A new adapter replaces the old one on every load, so the list is rebuilt whole rather
        // than merged.
        mAdapter = new NotificationsAdapter(notificationsDataManagement(notificationsData));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Parses a JSON array and toggles the empty-state text. For example,
     * [{"title":"A","message":"B"}] yields one item with title A and description B, its other text
     * fields "" and firstTime true, with textView hidden. An empty array [] returns an empty list
     * and shows textView instead of the swipe layout.
     */
    private List notificationsDataManagement(String data)
    {
        List result = new ArrayList();
        try
        {
            JSONArray notificationsArray = new JSONArray(data);
            if (notificationsArray.length() >= 1)
            {
                textView.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);

                for (int index = 0; index < notificationsArray.length(); index++)
                {
                    JSONObject notificationJson = notificationsArray.getJSONObject(index);
                    Notifications.Notification_Object notificationObject = new Notifications.Notification_Object();
                    // getString throws JSONException when a key is missing, so one bad element
                    // drops the whole partly filled result in favour of the fallback.
                    notificationObject.setTitle(notificationJson.getString("title"));
                    notificationObject.setDescription(notificationJson.getString("message"));
                    notificationObject.setImageURL("");
                    notificationObject.setDatetime("");
                    notificationObject.setSubTitle("");
                    // true means the card starts collapsed to five ellipsized lines.
                    notificationObject.setFirstTime(true);

                    result.add(notificationObject);
                }
            }
            else
            {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();

            // The message reads "Invalid JSON0".
            Toast.makeText(this, "Invalid JSON" + Integer.toString(0), Toast.LENGTH_SHORT).show();

            // The result is replaced entirely by the asset's parsed list.
            result = invalidJson();
        }
        return result;
    }

    /**
     * Reads an asset as text in the platform default charset, joining lines with no separator, so
     * line breaks inside the file are lost. It throws IOException when the asset cannot be opened.
     */
    public static String readFromAssets(Context context, String filename) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

        StringBuilder sb = new StringBuilder();
        String line = reader.readLine();
        while (line != null)
        {
            sb.append(line);
            line = reader.readLine();
        }

        reader.close();
        return sb.toString();
    }

    /**
     * Builds size sample items numbered from 1. For example, size 2 gives Title1 ("1 days ago")
     * and Title2 ("2 days ago"); image URL, subtitle and firstTime are not set.
     */
    private List createList(int size)
    {
        List result = new ArrayList();
        for (int i = 1; i <= size; i++)
        {
            Notification_Object notification = new Notification_Object();
            notification.title = "Title" + i;
            notification.description = "Lorem ipsum dummy text will be here \nlorem ipsum lorem ipsumm" + i;
            notification.datetime = i + " days ago";
            result.add(notification);
        }
        return result;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as disconnected.
     */
    public boolean isConnected()
    {
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return ((networkInfo != null) && networkInfo.isConnected());
    }

    /**
     * Inner class, so each instance holds a reference to the enclosing activity. firstTime records
     * whether the card is collapsed (true) or expanded (false).
     */
    public class Notification_Object
    {
        protected String title;
        protected String description;
        protected String datetime;
        protected String imageURL;
        protected String subTitle;
        protected Boolean firstTime;

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public Boolean getFirstTime() {
            return firstTime;
        }

        public void setFirstTime(Boolean firstTime) {
            this.firstTime = firstTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getImageURL() {
            return imageURL;
        }

        public void setImageURL(String imageURL) {
            this.imageURL = imageURL;
        }
    }

    /**
     * Binds Notification_Object items into notifications_card views. The expand state lives on
     * each model object, not on the view holder.
     */
    public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsViewHolder>
    {
        private List<Notifications.Notification_Object> notificationsList;

        public NotificationsAdapter (List<Notifications.Notification_Object> notificationsList)
        {
            this.notificationsList = notificationsList;
        }

        @Override
        public int getItemCount()
        {
            return notificationsList.size();
        }

        @Override
        public void onBindViewHolder(final NotificationsAdapter.NotificationsViewHolder notificationViewHolder, int i)
        {
            // Title, subtitle and description are rendered as HTML, and the description's movement
            // method makes its links clickable.
            final Notifications.Notification_Object currentNotification = notificationsList.get(i);
            notificationViewHolder.title.setText(Html.fromHtml(currentNotification.getTitle()));
            notificationViewHolder.subTitle.setText(Html.fromHtml(currentNotification.getSubTitle()));
            notificationViewHolder.description.setText(Html.fromHtml(currentNotification.getDescription()));
            notificationViewHolder.description.setMovementMethod(LinkMovementMethod.getInstance());
            // A recycled card takes the expanded or truncated state of the row it now shows.
            notificationViewHolder.description.setEllipsize(currentNotification.getFirstTime() ? TextUtils.TruncateAt.END : null);
            // Five lines when collapsed and fifteen when expanded, the same limits the click
            // handler uses.
            notificationViewHolder.description.setMaxLines(currentNotification.getFirstTime() ? 5 : 15);
            notificationViewHolder.time.setText(currentNotification.getDatetime());

            // Any exception from displayImage is swallowed so that binding the row still finishes.
            try
            {
                imageLoader.displayImage(currentNotification.getImageURL(), notificationViewHolder.image, options);
            }
            catch (Exception e)
            {}

            // Tapping the description toggles between expanded and truncated text
            notificationViewHolder.description.setOnClickListener(new View.OnClickListener() {

                // The new state is written to the model as well as the view, so a later rebind of
                // this row restores it.
                @Override
                public void onClick(View v) {
                    if(currentNotification.getFirstTime())
                    {
                        notificationViewHolder.description.setEllipsize(null);
                        notificationViewHolder.description.setMaxLines(15);
                        currentNotification.setFirstTime(false);
                    }
                    else
                    {
                        currentNotification.setFirstTime(true);
                        notificationViewHolder.description.setEllipsize(TextUtils.TruncateAt.END);
                        notificationViewHolder.description.setMaxLines(5);
                    }
                }
            });
        }

        @Override
        public NotificationsAdapter.NotificationsViewHolder onCreateViewHolder(ViewGroup parent, int i)
        {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_card, parent, false);
            return new NotificationsAdapter.NotificationsViewHolder(itemView);
        }

        public class NotificationsViewHolder extends RecyclerView.ViewHolder
        {

            protected TextView title;
            protected TextView subTitle;
            protected TextView description;
            protected TextView time;
            protected ImageView image;
            protected View cardView;

            /**
             * Looks up the card's child views once per inflation, so binding does not search the
             * view tree again.
             */
            public NotificationsViewHolder(View v)
            {
                super(v);
                title = (TextView) v.findViewById(R.id.notifications_Title);
                subTitle = (TextView) v.findViewById(R.id.notifications_subTitle);
                description = (TextView) v.findViewById(R.id.notifications_description);
                time = (TextView) v.findViewById(R.id.notifications_time);
                image = (ImageView) v.findViewById(R.id.notifications_image);
                cardView = v.findViewById(R.id.notifications_CardView);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
