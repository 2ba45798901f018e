/*
 * Builds the news screen. loadData chooses the stored "News" JSON or the student_news.txt asset,
 * and newsDataManagement parses it into StudentNews_Object items kept in myNews. Cards show title,
 * description, time and image, and a tap opens Event_Details. The loading, parsing and fallback
 * methods all share the newsData and myNews fields. A parse failure falls back through invalidJson
 * to another asset.
 */
package brinetor.com.cui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the news stored under "News", or those of the asset file student_news.txt when none are
 * stored. Unlike the events screen, parsing also attaches the adapter.
 */
public class Student_News extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    ImageView back;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Boolean flag = false;
    private View progressBar, recyclerView,view_ListView;
    /**
     * Current items. newsDataManagement and its fallback reassign this list; it is never appended
     * to across loads.
     */
    List<StudentNews_Object> myNews = new ArrayList<>();
    /**
     * Raw JSON last chosen by loadData or invalidJson. invalidJson compares against it to detect a
     * fallback that would parse the same failed text.
     */
    String newsData="";
    ImageLoaderTask obj_ImageLoad = new ImageLoaderTask();
    MainActivity http = new MainActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);


        back = (ImageView) findViewById(R.id.back);

        // The back icon acts like the system Back key, with the fade from onBackPressed.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.news_SwipeRefresh);
        view_ListView = findViewById(R.id.news_RecyclerView);
        mRecyclerView = (RecyclerView) findViewById(R.id.news_RecyclerView);
        mRecyclerView.setHasFixedSize(true);

            // Same singleton loader setup as the events screen: MD5-named disk files, one cached
            // size per image in memory, and the newest request first. Images are disk-cached only
            // and decoded as RGB_565.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Student_News.this)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO).build();

            ImageLoader.getInstance().init(config);
            imageLoader = ImageLoader.getInstance();
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_placeholder)
                    .showImageOnFail(R.drawable.img_placeholder)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();
            // Parsing attaches the adapter here, before the layout manager below. Rows are bound
            // only when layout runs after onCreate, by which time imageLoader and options are set.
            loadData();
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // As on the events screen, refresh re-reads the stored or asset text
                // synchronously, so the spinner is cleared at once.
                if (isConnected())
                    loadData();
                else
                    Snackbar.make(view_ListView,"Please check your internet connection",Snackbar.LENGTH_SHORT)
                            .setAction("Action",null).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }
    /**
     * Parse-failure fallback that reads islamabad_news.txt, a different asset from the
     * student_news.txt default in loadData. If that read throws, newsData keeps the failed text,
     * the check below matches, and an empty list is returned instead of parsing it again.
     */
    private List invalidJson(){
        String failed = newsData;
        try {
            newsData = readFromAssets(Student_News.this,"islamabad_news.txt");
            Log.d("DataLoadedFrom=","Default File");
            Toast.makeText(this, "Default File Loaded", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The asset is parsed only if it is not the text that just failed.
        return TextUtils.equals(newsData, failed) ? new ArrayList() : newsDataManagement(newsData);
    }

    private void loadData(){
        // A null or empty stored "News" value selects the asset. The return value of
        // newsDataManagement is not needed, because that method also fills myNews and sets the
        // adapter.
        if (TextUtils.isEmpty(CampusSelection.getDefaults("News", this))) {
            Toast.makeText(Student_News.this, "Default File Loaded", Toast.LENGTH_SHORT).show();
            try {
                newsData = readFromAssets(Student_News.this,"student_news.txt");
                Log.d("DataLoadedFrom=","Default File");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            newsData = CampusSelection.getDefaults("News", this);
            Log.d("DataLoadedFrom=","From Url");
        }
        newsDataManagement(newsData);
    }

    private List newsDataManagement(String newsJson){

        // Each element needs the keys Title, Description, imageURL, DateTime and Subtitle; a
        // missing key throws and discards the items parsed so far. For example, if element 3
        // fails, the toast reads "Invalid JSON2".
        myNews = new ArrayList<>();
        // index of the last news item that was added
        int index = 0;
        try {
            JSONArray newsArray = new JSONArray(newsJson);
            for (int i = 0; i < newsArray.length(); i++){
                JSONObject obj = newsArray.getJSONObject(i);
                StudentNews_Object myNewsObj = new StudentNews_Object();
                myNewsObj.setTitle(obj.getString("Title"));
                myNewsObj.setDescription(obj.getString("Description"));
                myNewsObj.setImageURL(obj.getString("imageURL"));
                // Drops a midnight time: "2018-03-14T00:00:00" becomes "2018-03-14", while
                // "10:00 pm" or "00:30" is kept whole.
                String time[] = obj.getString("DateTime").split("[ T]00:00", -1);
                myNewsObj.setDatetime(time[0]);
                myNewsObj.setSubTitle(obj.getString("Subtitle"));
                myNewsObj.setFirstTime(true);
                myNews.add(myNewsObj);
                // get(i) names the item just added, since each loop pass adds exactly one.
                Log.d("Loop",myNews.get(i).getDescription());
                index = i;
            }
        } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Student_News.this, "Invalid JSON"+Integer.toString(index), Toast.LENGTH_SHORT).show();
                // The nested call made by invalidJson has already set myNews and an adapter. This
                // assignment and the adapter below then replace them with the same returned list.
                myNews = invalidJson();
        }

        mAdapter = new StudentNewsAdapter(myNews);
        mRecyclerView.setAdapter(mAdapter);
        return myNews;
    }
    /**
     * Same asset reader as the events screen: lines are joined without separators, and IO errors
     * reach the caller.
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

    /**
     * Returns true only with an active, connected network. Requires ACCESS_NETWORK_STATE.
     */
    public boolean isConnected()
    {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }







    /**
     * Binds StudentNews_Object items to news_card rows. Each load replaces the whole adapter.
     */
    public class StudentNewsAdapter extends RecyclerView.Adapter<StudentNewsAdapter.StudentNewsViewHolder> {

        private List<StudentNews_Object> newsList;

        public StudentNewsAdapter(List<StudentNews_Object> newsList) {
            this.newsList = newsList;
        }

        @Override
        public int getItemCount() {
            return newsList.size();
        }

        @Override
        public void onBindViewHolder(StudentNewsViewHolder holder, int position) {
            final StudentNews_Object currentNews = newsList.get(position);
            // Shown as plain text, unlike the events cards, which parse HTML. The subtitle does
            // not appear on the card but is still passed to Event_Details.
            holder.title.setText(currentNews.getTitle());
            holder.description.setText(currentNews.getDescription());
            holder.time.setText(currentNews.getDatetime());

            // Exceptions from the image loader are ignored, so the click listener is still set.
            try{
                imageLoader.displayImage(currentNews.getImageURL(), holder.image, options);
            }catch (Exception e){

            }
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // News items open the same Event_Details screen as events, with the same extra
                    // keys.
                    startActivity(new Intent(Student_News.this,Event_Details.class)
                            .putExtra("Title",currentNews.getTitle())
                            .putExtra("SubTitle",currentNews.getSubTitle())
                            .putExtra("Description",currentNews.getDescription())
                            .putExtra("DateTime",currentNews.getDatetime())
                            .putExtra("ImageURL",currentNews.imageURL));
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                }
            });


        }

        @Override
        public StudentNewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.news_card, viewGroup, false);
            return new StudentNewsViewHolder(itemView);
        }


        /**
         * Finds the card views once per holder; news cards have no subtitle view.
         */
        public class StudentNewsViewHolder extends RecyclerView.ViewHolder {
            protected TextView title,description,time;
            protected ImageView image;
            protected View cardView;
            public StudentNewsViewHolder(View v) {
                super(v);

                title =  (TextView) v.findViewById(R.id.news_Title);
                description = (TextView) v.findViewById(R.id.news_description);
                time = (TextView)  v.findViewById(R.id.news_time);
                image = (ImageView) v.findViewById(R.id.news_image);
                cardView = v.findViewById(R.id.news_CardView);
            }
        }
    }

    /**
     * Holds one news item. As an inner class, each instance references its Student_News activity.
     */
    public class StudentNews_Object{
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

    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * The fade is applied after super.onBackPressed() finishes the activity.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

    }

}
