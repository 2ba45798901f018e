/*
 * Shows a campus-specific photo gallery as a scrolling list of cards. On start and on each
 * swipe-to-refresh, it checks connectivity and fetches the selected campus's Campus_Life.json with
 * OkHttp. The body is stored in shared preferences under "Photo_Gallery", and a main-thread post
 * then reads it back, parses it into Photo_Gallery_Object items and installs a new
 * Photo_GalleryAdapter. An empty stored value, or JSON that fails to parse, falls back to the
 * bundled islamabad_photo_gallery.txt asset. The adapter loads card images through the Universal
 * Image Loader singleton configured in onCreate, toggles description length on tap and opens
 * Event_Details on card tap.
 */
package brinetor.com.cui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class Photo_Gallery extends AppCompatActivity
{
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private View view_ListView, recyclerView, progressBar;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    MainActivity http = new MainActivity();
    SwipeRefreshLayout mSwipeRefreshLayout;
    Boolean flag = false;
    List myPhotos = new ArrayList();
    String photo_galleryData = "";
    AsyncTask asyncTask;
    ImageLoaderTask obj_Image = new ImageLoaderTask();
    ImageView back;
    Toolbar toolbar;
    OkHttpClient client;
    /**
     * Holds the last response body; it is written on OkHttp's worker thread and read inside the
     * runnable posted to the main thread.
     */
    String responseData = "";
    /**
     * Bound to the main looper so network callbacks can touch views and show toasts on the UI
     * thread.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallery);
        back = (ImageView)findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener()
         {
             @Override
             public void onClick(View view)
             {
                 onBackPressed();
             }
         });

        toolbar = (Toolbar)findViewById(R.id.photo_gallery_Toolbar);
        setSupportActionBar(toolbar);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.photo_gallery_SwipeRefresh);
        view_ListView = findViewById(R.id.photo_gallery_RecyclerView);


        mRecyclerView = (RecyclerView) findViewById(R.id.photo_gallery_RecyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Created before the first request because doGetRequest uses this shared client.
        client = new OkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());

        // The request is asynchronous and its result is posted to the main thread, so
        // loadPhoto_Gallery cannot run until onCreate returns; the image loader and layout manager
        // set up below are therefore ready before the adapter binds.
        if(isConnected()) {

            getGalleryFromServer();
        }
        else
        {
            Snackbar.make(view_ListView, "Please check your internet connection", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }

        // Disk cache files are named by the MD5 hash of the image URL, and LIFO ordering loads the
        // most recently requested images (the rows just scrolled into view) first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 400x300 image decodes to
        // about 240 KB rather than 480 KB; with the memory cache off, images are re-read from disk
        // when rows rebind.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_placeholder)
                .showImageOnFail(R.drawable.img_placeholder)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {

                        if(isConnected()) {

                            getGalleryFromServer();
                        }
                        else
                        {
                            Snackbar.make(view_ListView, "Please check your internet connection", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                        }
                        // The refresh spinner is cleared right away; the fetch continues in the
                        // background and replaces the adapter when it finishes.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * Reads the "Campus" preference and compares it case-insensitively, so "lahore" and "Lahore"
     * both select Lahore/Campus_Life.json. The seven names are distinct, so at most one request is
     * sent; for any other value none is sent and the list keeps its current contents.
     */
    private void getGalleryFromServer()
    {
        try {
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Islamabad")) {
                doGetRequest(Config.base_URL + "Islamabad/Campus_Life.json", "Campus_Life");
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Lahore")) {
                doGetRequest(Config.base_URL + "Lahore/Campus_Life.json", "Campus_Life");
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Attock")) {
                doGetRequest(Config.base_URL + "Attock/Campus_Life.json", "Campus_Life");
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Sahiwal")) {
                doGetRequest(Config.base_URL + "Sahiwal/Campus_Life.json", "Campus_Life");
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Vehari")) {
                doGetRequest(Config.base_URL + "Vehari/Campus_Life.json", "Campus_Life");
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Wah")) {
                doGetRequest(Config.base_URL + "Wah/Campus_Life.json", "Campus_Life");
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Abbottabad")) {
                doGetRequest(Config.base_URL + "Abbottabad/Campus_Life.json", "Campus_Life");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag is sent as the Authorization header value. The callback runs on an OkHttp worker
     * thread, which is why every UI action inside it goes through mHandler.
     */
    void doGetRequest(String url, String tag) throws IOException {
        Request request=new Request.Builder()
                .header("Authorization", tag)
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, IOException e) {
                e.printStackTrace();
                // A network failure only shows a toast; the list keeps whatever adapter it already
                // had.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Photo_Gallery.this, "Server Timeout", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // For a non-2xx status the body is closed and an IOException is thrown from the
                // callback, so neither the stored gallery nor the list is updated.
                if (!response.isSuccessful()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                // string() reads the whole body, so this must happen before the body is closed.
                responseData = response.body().string();
                // Saving the response first means loadPhoto_Gallery reads this latest data back
                // from preferences, and the data persists for later runs.
                CampusSelection.setDefaults("Photo_Gallery", responseData, Photo_Gallery.this);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ResponseDataGetRequest", responseData);
                        loadPhoto_Gallery();
                    }
                });
            }
        });
    }


    // Falls back to the gallery bundled in the assets.
    private List invalidJson()
    {
        // Asset read errors are only logged; photo_galleryData then keeps its previous value,
        // which is parsed below.
        try {
            photo_galleryData = readFromAssets(this,"islamabad_photo_gallery.txt");
            Log.d("DataLoadedFrom=", "Default File");
            Toast.makeText(this, "Default File Loaded", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the asset text also fails to parse, photo_galleryDataManagement calls back into this
        // method.
        return photo_galleryDataManagement(photo_galleryData);
    }

    private void loadPhoto_Gallery()
    {
            // A stored empty string selects the bundled asset; any non-empty stored value is used
            // as-is, and unparsable JSON is caught later in parsing.
            if (CampusSelection.getDefaults("Photo_Gallery", this).isEmpty())
            {
                Toast.makeText(this, "Default File Loaded", Toast.LENGTH_SHORT).show();
                try {
                    photo_galleryData = readFromAssets(this, "islamabad_photo_gallery.txt");
                    Log.d("DataLoadedFrom=", "Default File");

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                photo_galleryData = CampusSelection.getDefaults("Photo_Gallery", this);
                Log.d("DataLoadedFrom=", "From Url");
            }

            // A fresh adapter is built on each load, so a refresh replaces the whole list rather
            // than merging new items into it.
            mAdapter = new Photo_GalleryAdapter(photo_galleryDataManagement(photo_galleryData));
            mRecyclerView.setAdapter(mAdapter);
    }
    /**
     * Expects a JSON array of objects, each with "Title", "Description" and "imageURL" string
     * keys. A missing key or non-array text throws JSONException and discards all items parsed so
     * far in favour of the asset list. For example, if item 2 lacks "Title", count is 1 and the
     * toast reads "Invalid JSON1"; a failure at item 0 also shows 0.
     */
    private List photo_galleryDataManagement(String inputStreamText)
    {
        List photo_gallery = new ArrayList();
        JSONArray jsonArray;
        // index of the last entry that was added
        int count = 0;
        try
        {
            jsonArray = new JSONArray(inputStreamText);
            for (int index = 0; index < jsonArray.length(); index++)
            {

                JSONObject jsonObject = jsonArray.getJSONObject(index);
                Photo_Gallery_Object photo_galleryObj = new Photo_Gallery_Object();

                photo_galleryObj.setTitle(jsonObject.getString("Title"));
                photo_galleryObj.setDescription(jsonObject.getString("Description"));
                photo_galleryObj.setImageURL(jsonObject.getString("imageURL"));
                // Starting with true marks the description as collapsed, which the adapter's click
                // handler uses to decide whether to expand or collapse.
                photo_galleryObj.setFirstTime(true);

                photo_gallery.add(photo_galleryObj);
                count = index;
            }
        }

        catch (JSONException e)
        {
            e.printStackTrace();
            Toast.makeText(this, "Invalid JSON" + Integer.toString(count), Toast.LENGTH_SHORT).show();
            photo_gallery = invalidJson();
        }
        return photo_gallery;
    }
    /**
     * readLine drops line terminators, so lines are joined with no separator; JSON text survives
     * this, but line breaks inside string values are lost. A missing asset makes open() throw
     * IOException to the caller.
     */
    public static String readFromAssets(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

        // read until end of file, joining the lines
        StringBuilder sb = new StringBuilder();
        String line = reader.readLine();
        while (line != null) {
            sb.append(line);
            line = reader.readLine();
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Builds a borderless, title-less dialog with a transparent window background, showing the
     * given title and description in the event_details layout.
     */
    private void popMenu(String Title, String Description)
    {
        Dialog custom_caption_Dialog = new Dialog(this);
        custom_caption_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custom_caption_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View captionLayout = inflater.inflate(R.layout.event_details, (ViewGroup) findViewById(R.id.event_Details_Root));
        TextView Caption = (TextView) captionLayout.findViewById(R.id.event_Details_Title);
        TextView description = (TextView) captionLayout.findViewById(R.id.event_Details_description);

        Caption.setText(Title);
        description.setText(Description);
        custom_caption_Dialog.setContentView(captionLayout);
        custom_caption_Dialog.show();

    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
            return true;
        else
            return false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds Photo_Gallery_Object items to photo_gallery_card views, using the outer activity's
     * imageLoader and options for the pictures.
     */
    public class Photo_GalleryAdapter extends RecyclerView.Adapter<Photo_GalleryAdapter.Photo_GalleryViewHolder>
    {

        private List<Photo_Gallery_Object> photo_galleryList;


        public Photo_GalleryAdapter(List<Photo_Gallery_Object> list) {
            this.photo_galleryList = list;
        }

        @Override
        public int getItemCount() {
            return photo_galleryList.size();
        }

        @Override
        public void onBindViewHolder(final Photo_GalleryViewHolder galleryViewHolder, int i)
        {
            final Photo_Gallery_Object currentPhoto = photo_galleryList.get(i);
            // Title and description are rendered as HTML, so markup in the JSON appears as
            // formatted text.
            galleryViewHolder.Title.setText(Html.fromHtml(currentPhoto.getTitle()));
            galleryViewHolder.Description.setText(Html.fromHtml(currentPhoto.getDescription()));
            try {
                // A failed image display is swallowed here, leaving the placeholder set in options
                // as the image.
                imageLoader.displayImage(currentPhoto.getImageURL(), galleryViewHolder.Image, options);
            }
            catch (Exception e){
            }

            galleryViewHolder.Description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The expanded or collapsed state is kept on the item object: true expands to
                    // at most 15 lines with no ellipsis, false collapses back to 5 lines ending in
                    // an ellipsis.
                    if(currentPhoto.getFirstTime())
                    {
                        galleryViewHolder.Description.setEllipsize(null);
                        galleryViewHolder.Description.setMaxLines(15);
                        currentPhoto.setFirstTime(false);
                    }
                    else
                    {
                        currentPhoto.setFirstTime(true);
                        galleryViewHolder.Description.setEllipsize(TextUtils.TruncateAt.END);
                        galleryViewHolder.Description.setMaxLines(5);
                    }
                }
            });

            galleryViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SubTitle is always sent as an empty string, and DateTime carries whatever
                    // the item holds; the parser in this class never sets it.
                    startActivity(new Intent(Photo_Gallery.this, Event_Details.class).putExtra("Title", currentPhoto.getTitle()).putExtra("SubTitle", "").putExtra("Description", currentPhoto.getDescription()).putExtra("DateTime", currentPhoto.getDatetime()).putExtra("ImageURL", currentPhoto.imageURL));
                }
            });

        }

        @Override
        public Photo_GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.photo_gallery_card, viewGroup, false);

            return new Photo_GalleryViewHolder(itemView);
        }

        /**
         * Caches the four card views once per inflated row, so binding does not repeat the
         * lookups.
         */
        public class Photo_GalleryViewHolder extends RecyclerView.ViewHolder
        {
            protected TextView Title;
            protected TextView Description;
            protected ImageView Image;
            protected View cardView;

            public Photo_GalleryViewHolder(View view) {
                super(view);
                Title = (TextView) view.findViewById(R.id.photo_gallery_Card_Title);
                Description = (TextView) view.findViewById(R.id.photo_gallery_Card_description);
                Image = (ImageView) view.findViewById(R.id.photo_gallery_Card_image);
                cardView = view.findViewById(R.id.photo_gallery_Card_CardView);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs the fade-in/fade-out pair after the activity finishes, replacing the default
        // transition.
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }

    /**
     * Non-static inner class, so each instance is tied to the activity; firstTime is a boxed
     * Boolean, and the parser always sets it before the adapter reads it.
     */
    public class Photo_Gallery_Object
    {
        protected Boolean firstTime;
        protected String title;
        protected String subTitle;
        protected String description;
        protected String datetime;
        protected String imageURL;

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

}
