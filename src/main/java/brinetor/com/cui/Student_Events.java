/*
 * Builds the events screen. loadEvents picks stored JSON or the bundled asset,
 * eventsDataManagement turns the JSON array into StudentEvent_Object items, and
 * StudentEventsAdapter binds them to event cards that open Event_Details on a tap. loadEvents,
 * eventsDataManagement and invalidJson all share the eventsData field. When parsing fails,
 * invalidJson swaps in the asset text and parses that once more, or yields an empty list.
 * Universal Image Loader, configured in onCreate, fills each card's image from its URL, using a
 * disk cache and a placeholder.
 */
package brinetor.com.cui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the events stored under "Events", or those of the asset file student_events.txt when none
 * are stored. Refreshing reads them again.
 */
public class Student_Events extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    Toolbar toolbar;
    /**
     * Shared loader and display settings used by onBindViewHolder; onCreate sets both before any
     * row is bound.
     */
    ImageLoader imageLoader;
    DisplayImageOptions options;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Boolean flag = false;
    private View progressBar, recyclerView, view_ListView;
    AsyncTask asyncTask;
    ImageView back;
    List myEvents = new ArrayList();
    /**
     * Raw JSON last chosen by loadEvents or invalidJson. invalidJson compares against it to tell
     * whether the asset is the same text that just failed.
     */
    String eventsData="";
    ImageLoaderTask obj_Image = new ImageLoaderTask();
    MainActivity http = new MainActivity();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events);
        back = (ImageView) findViewById(R.id.back);

        // The toolbar back icon behaves like the system Back key, including the fade in
        // onBackPressed.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        toolbar = (Toolbar) findViewById(R.id.event_Toolbar);
        setSupportActionBar(toolbar);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.events_SwipeRefresh);
        view_ListView = findViewById(R.id.events_RecyclerView);
        mRecyclerView = (RecyclerView) findViewById(R.id.events_RecyclerView);
        mRecyclerView.setHasFixedSize(true);

        // The adapter is attached here, but rows are bound only when the RecyclerView lays out.
        // That happens after onCreate has set the layout manager and the image loader that binding
        // uses.
        loadEvents();


        // Configures the process-wide ImageLoader singleton: one cached size per image in memory,
        // disk files named by the MD5 of the URL, and the most recently queued request loaded
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Student_Events.this)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        // Cards show img_placeholder while loading and on failure. Images are kept on disk but not
        // in memory, and are decoded as RGB_565 at two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_placeholder)
                .showImageOnFail(R.drawable.img_placeholder)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).build();

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only re-reads the stored "Events" text or the asset; the connection
                // check just gates it. Loading is synchronous, so the spinner is cleared right
                // after.
                if (isConnected())
                    loadEvents();
                else
                    Snackbar.make(view_ListView,"Please check your internet connection",Snackbar.LENGTH_SHORT)
                        .setAction("Action",null).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Fallback after a parse failure: it remembers the failing text, replaces eventsData with the
     * asset text and parses that through eventsDataManagement. Without the equality check, an
     * invalid asset would make the two methods call each other without end. If the asset read
     * throws, eventsData is unchanged, so the result is an empty list.
     */
    private List invalidJson(){
        String failed = eventsData;
        try {
            eventsData = readFromAssets(Student_Events.this,"student_events.txt");
            Log.d("DataLoadedFrom=","Default File");
            Toast.makeText(this, "Default File Loaded", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The asset is parsed only if it is not the text that just failed.
        return TextUtils.equals(eventsData, failed) ? new ArrayList() : eventsDataManagement(eventsData);
    }
    /*
    Method to Load JSON Data from Default or Local File
     */
    private void loadEvents(){
        // A null or empty stored "Events" value selects the asset; otherwise the stored text is
        // used. A new adapter is created on every call, so a refresh replaces the list rather than
        // appending to it.
        List myEvents;
        if (TextUtils.isEmpty(CampusSelection.getDefaults("Events", this))) {
            Toast.makeText(Student_Events.this, "Default File Loaded", Toast.LENGTH_SHORT).show();
            try {
                eventsData = readFromAssets(Student_Events.this,"student_events.txt");
                Log.d("DataLoadedFrom=","Default File");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            eventsData = CampusSelection.getDefaults("Events", this);
            Log.d("DataLoadedFrom=","From Url");
        }
        myEvents = eventsDataManagement(eventsData);
        mAdapter = new StudentEventsAdapter(myEvents);
        mRecyclerView.setAdapter(mAdapter);
    }

    /*
    Method to managed JSON input & convert them in StudentEvent_Object objects
     */
    private List eventsDataManagement(String eventsJson){
        // Each array element must have the keys Title, Description, imageURL, DateTime and
        // Subtitle. getString throws on a missing key, so one bad element discards all items
        // parsed so far, and the whole result then comes from invalidJson.
        List myEvents = new ArrayList<>();

        // index of the last event that was added
        int index =0;
        try {
            // Text that is not a JSON array throws here and goes straight to the fallback.
            JSONArray eventsArray = new JSONArray(eventsJson);
            for (int i = 0; i < eventsArray.length(); i++) {
                JSONObject obj = eventsArray.getJSONObject(i);
                StudentEvent_Object myEventObj = new StudentEvent_Object();
                myEventObj.setTitle(obj.getString("Title"));
                myEventObj.setDescription(obj.getString("Description"));
                myEventObj.setImageURL(obj.getString("imageURL"));
                // Drops a midnight time: "2018-03-14T00:00:00" becomes "2018-03-14", while
                // "10:00 pm" or "May 8, 2000" is kept whole.
                String time[] = obj.getString("DateTime").split("[ T]00:00", -1);
                myEventObj.setDatetime(time[0]);
                myEventObj.setSubTitle(obj.getString("Subtitle"));
                myEventObj.setFirstTime(true);
                myEvents.add(myEventObj);
                index = i;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The number shown is the last index that parsed. For example, if element 2 lacks
            // Subtitle, elements 0 and 1 set index to 1 and the toast reads "Invalid JSON1".
            Toast.makeText(Student_Events.this, "Invalid JSON"+Integer.toString(index), Toast.LENGTH_SHORT).show();
            myEvents = invalidJson();
        }
        return myEvents;
    }
    /**
     * Reads an asset file and joins its lines with no separator, so line breaks are dropped; JSON
     * still parses when the breaks fall between tokens. Bytes are decoded with the platform
     * default charset. An IOException from open, including a missing file, or from readLine
     * reaches the caller.
     */
    public static String readFromAssets(Context context, String fileName) throws IOException {
        BufferedReader reader =
                new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));

        StringBuilder sb = new StringBuilder();
        String line = reader.readLine();
        while (line != null) {
            sb.append(line);
            line = reader.readLine();
        }

        reader.close();
        return  sb.toString();
    }

    private List createList(int size) {
        List result = new ArrayList();
        for (int i=1; i <= size; i++) {
            StudentEvent_Object eventsObject = new StudentEvent_Object();
            eventsObject.title = "Title" + i;
            eventsObject.description =  "Lorem ipsum dummy text will be here \nlorem ipsum lorem ipsumm"+ i;
            eventsObject.datetime = i + " days ago";

            result.add(eventsObject);

        }
        return result;
    }

    /**
     * Binds a fixed list of StudentEvent_Object to events_card rows. Each load builds a new
     * adapter rather than changing this list.
     */
    public class StudentEventsAdapter extends RecyclerView.Adapter<StudentEventsAdapter.StudentEventsViewHolder>{

        private List<StudentEvent_Object> eventsList;

        public StudentEventsAdapter(List<StudentEvent_Object> eventsList) {
            this.eventsList = eventsList;
        }

        @Override
        public int getItemCount() {
            return eventsList.size();
        }

        @Override
        public void onBindViewHolder(StudentEventsViewHolder holder, int position) {
            final StudentEvent_Object currentEvent = eventsList.get(position);
            // Title, subtitle and description are parsed as HTML, so tags and entities in the JSON
            // render as formatting; the time is shown as plain text.
            holder.title.setText(Html.fromHtml(currentEvent.getTitle()));
            holder.subTitle.setText(Html.fromHtml(currentEvent.getSubTitle()));
            holder.description.setText(Html.fromHtml(currentEvent.getDescription()));
            holder.time.setText(currentEvent.getDatetime());
            // Exceptions from the image loader are ignored, so the click listener below is still
            // attached.
            try {
                imageLoader.displayImage(currentEvent.getImageURL(), holder.image, options);
            }catch (Exception e){

            }
            // currentEvent is final so the listener can capture it. The tap nudges the card 10 px
            // to the right and passes the raw strings, not the HTML-parsed text, to Event_Details
            // as extras.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.animate().translationX(10);
                    startActivity(new Intent(Student_Events.this,Event_Details.class)
                            .putExtra("Title",currentEvent.getTitle())
                            .putExtra("SubTitle",currentEvent.getSubTitle())
                            .putExtra("Description",currentEvent.getDescription())
                            .putExtra("DateTime",currentEvent.getDatetime())
                            .putExtra("ImageURL",currentEvent.imageURL));
                    overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                }
            });

        }

        @Override
        public StudentEventsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with attachToRoot false, because RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.events_card, viewGroup, false);
            return new StudentEventsViewHolder(itemView);
        }


        /**
         * Looks up the card's views once per holder, so binding does not search the layout again.
         */
        public class StudentEventsViewHolder extends RecyclerView.ViewHolder {
            protected TextView title,subTitle,description,time;
            protected ImageView image;
            protected View cardView;
            public StudentEventsViewHolder(View v) {
                super(v);

                title =  (TextView) v.findViewById(R.id.events_Title);
                subTitle = (TextView) v.findViewById(R.id.events_subTitle);
                description = (TextView) v.findViewById(R.id.events_description);
                time = (TextView)  v.findViewById(R.id.events_time);
                image = (ImageView) v.findViewById(R.id.events_image);
                cardView = v.findViewById(R.id.events_CardView);
            }
        }
    }
    /**
     * Shows a untitled dialog with title titleText and description descriptionText. The
     * zero-colour drawable makes the window background transparent.
     */
    private void popMenu(String titleText,String descriptionText) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        View customView = inflater.inflate(R.layout.event_details, (ViewGroup) findViewById(R.id.event_Details_Root));

        TextView title= (TextView) customView.findViewById(R.id.event_Details_Title);
        TextView description= (TextView) customView.findViewById(R.id.event_Details_description);
        title.setText(titleText);
        description.setText(descriptionText);
        dialog.setContentView(customView);

        dialog.show();

    }

    /**
     * Plain holder for one event. As an inner class, each instance keeps a reference to its
     * Student_Events activity. The parser sets firstTime to true.
     */
    public class StudentEvent_Object{
        protected String title,description,datetime,imageURL,subTitle;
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
     * Returns true only when there is an active network and it reports connected, so airplane mode
     * or no network gives false. Requires the ACCESS_NETWORK_STATE permission.
     */
    public boolean isConnected()
    {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * The fade is applied after super.onBackPressed() finishes the activity, replacing the default
     * exit animation.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

    }


}
