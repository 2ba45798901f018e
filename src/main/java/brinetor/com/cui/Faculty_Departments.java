/*
 * Shows the description card for one department chosen by the caller. The list data comes from a
 * campus server, a saved copy or a bundled asset. onCreate reads the intent extras. When a network
 * is present, getDepartmentsFromServer picks a URL from the stored campus name, and doGetRequest
 * fetches it off the main thread, saves the body through CampusSelection.setDefaults and posts
 * loadDepartments back to the main thread. loadDepartments prefers that saved JSON and falls back
 * to the asset faculty.txt, and departmentsManagement turns the JSON array into Departments_Object
 * items for DepartmentsAdapter. The adapter shows only the card whose department matches
 * selected_Department, and the user can collapse or expand its description.
 */
package brinetor.com.cui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class Faculty_Departments extends AppCompatActivity {
    TextView toolbar_Title,Title;
    ImageView toolbar_Icon,image,back;
    int icon;
    Boolean flag=false;
    private View progressBar,recyclerView;
    private View view_ListView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    List myDepartments = new ArrayList();
    /**
     * Filled from the Selected_Department extra. An item gets a visible card only when its
     * department field, which comes from the JSON key Title, equals this value, ignoring case.
     */
    String selected_Department;
    /**
     * Holds the JSON text that loadDepartments last chose. If the asset read fails on the first
     * load it stays empty, and an empty string parses to an empty list.
     */
    String DepartmentsData = "";
    /**
     * Written on the OkHttp callback thread before the post to the main thread, so the logged body
     * is the one just received.
     */
    String responseData = "";
    OkHttpClient client;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faculty_departments);
        back=findViewById(R.id.back_Button);
        image=(ImageView)findViewById(R.id.faculty_Image);
        Title=(TextView)findViewById(R.id.faculty_Department_Title);
        toolbar_Title=(TextView)findViewById(R.id.faculty_Department_Toolbar_Title);
        toolbar_Icon=(ImageView)findViewById(R.id.faculty_Department_Toolbar_Icon);
        // The starting intent must carry extras, because getExtras() is used directly;
        // Selected_Department, Title and Icon are all read from them.
        selected_Department=getIntent().getExtras().getString("Selected_Department");

        toolbar_Title.setText(getIntent().getExtras().getString("Title"));
        // Icon is a drawable resource id. getInt returns 0 when the extra is absent, and
        // getDrawable cannot resolve id 0, so callers must pass it.
        icon =getIntent().getExtras().getInt("Icon");
        toolbar_Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), icon, null));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        view_ListView=findViewById(R.id.departments_RecyclerView);
        mRecyclerView = (RecyclerView) findViewById(R.id.departments_RecyclerView);
        // Item changes do not alter the RecyclerView's own size, so layout can skip re-measuring
        // it when the adapter content changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                    // Every scroll state change, including the return to idle, hides the header
                    // image; tapping the title is the only way to show it again.
                    image.setVisibility(View.GONE);
            }
        });
        //Here new client is made for making okhttp server request
        client = new OkHttpClient();
        // OkHttp runs its callbacks on its own worker thread, so results are posted through this
        // main-looper handler before they touch views or show toasts.
        mHandler = new Handler(Looper.getMainLooper());
        // When offline no request is sent, and the stored list, or else the asset, is shown.
        if(isConnected()){
            getDepartmentsFromServer();
        }else{
            Snackbar.make(mRecyclerView, "Please check your internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            loadDepartments();
        }
        Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image.setVisibility(View.VISIBLE);
            }
        });
        // In the online case the posted loadDepartments runs on the main thread only after
        // onCreate returns, so this layout manager is already attached by then.
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }


    // This method is called to check whether connection is available or not
    public boolean isConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so both checks are
        // needed to report a usable connection.
        return (activeNetInfo != null && activeNetInfo.isConnected());
    }
    private void getDepartmentsFromServer() {
        try {
            // The stored campus is compared with seven distinct names, ignoring case, so at most
            // one request is sent. A name that matches none sends no request and leaves the list
            // without an adapter.
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Islamabad")){
                doGetRequest(Config.base_URL+"Islamabad" + "/" + "Faculties_Departments.json","Faculty_Departments");
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Lahore")){
                // For example, the campus Lahore gives Config.base_URL followed by
                // Lahore/Faculties_Departments.json.
                doGetRequest(Config.base_URL+"Lahore" + "/" + "Faculties_Departments.json","Faculty_Departments");
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Attock")){
                doGetRequest(Config.base_URL+"Attock" + "/" + "Faculties_Departments.json","Faculty_Departments");
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Sahiwal")){
                doGetRequest(Config.base_URL+"Sahiwal" + "/" + "Faculties_Departments.json","Faculty_Departments");
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Vehari")){
                doGetRequest(Config.base_URL+"Vehari" + "/" + "Faculties_Departments.json","Faculty_Departments");
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Wah")){
                doGetRequest(Config.base_URL+"Wah" + "/" + "Faculties_Departments.json","Faculty_Departments");
            }
            if (CampusSelection.getDefaults("Campus", this).equalsIgnoreCase("Abbottabad")){
                doGetRequest(Config.base_URL+"Abbottabad" + "/" + "Faculties_Departments.json","Faculty_Departments");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // This method is used for performing okhttp get request
    void doGetRequest(String url,String header) throws IOException {
        // The header argument becomes the Authorization value verbatim; every call in this class
        // passes Faculty_Departments.
        Request request = new Request.Builder()
                .header("Authorization", header)
                .url(url)
                .build();

        // enqueue returns at once; the request runs on OkHttp's worker threads and reports back
        // through the callbacks below.
        client.newCall(request).enqueue(new Callback() {
            @Override

            public void onFailure(Request request, IOException e) {
                // Network errors and timeouts end here: nothing is saved and no list is loaded,
                // and only a short toast is posted to the main thread.
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Faculty_Departments.this,"Server Timeout",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A status outside 200 to 299 closes the body and throws, so the saved copy stays
                // unchanged and loadDepartments is not called for this response.
                if (!response.isSuccessful()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                // string() reads the whole body into memory. The body is saved before
                // loadDepartments is posted, so that call finds the new data in storage.
                responseData = response.body().string();
                CampusSelection.setDefaults("Faculty_Departments",responseData,Faculty_Departments.this);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ResponseDataGetRequest",responseData);
                        // loadDepartments reads the saved copy back rather than responseData, so
                        // an empty body falls through to the asset file.
                        loadDepartments();

                    }
                });
            }
        });
    }
    private void loadDepartments(){
        // TextUtils.isEmpty is true for null as well as for an empty string, so both a never-saved
        // value and an empty saved value select the bundled asset.
        if (TextUtils.isEmpty(CampusSelection.getDefaults("Faculty_Departments", this))) {
            Toast.makeText(this, "Default File Loaded", Toast.LENGTH_SHORT).show();
            try {
                // If the asset cannot be read, DepartmentsData keeps its earlier value.
                DepartmentsData=readFromAssets(this, "faculty.txt");
                Log.d("DataLoadedFrom=","Default File");

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else{
            DepartmentsData=CampusSelection.getDefaults("Faculty_Departments", this);
            Log.d("DataLoadedFrom=","From Url");
        }

        // A new adapter is built on each load, replacing any earlier one along with its collapse
        // states.
        mAdapter = new DepartmentsAdapter(departmentsManagement(DepartmentsData));
        mRecyclerView.setAdapter(mAdapter);
    }
    private List departmentsManagement(String departmentsJson){
        List DepartmentsList = new ArrayList();
        try {
            // A string that is empty or not an array makes the JSONArray constructor throw, which
            // is caught below and yields an empty list.
            JSONArray jarr = new JSONArray(departmentsJson);
            for (int i=0;i<jarr.length();i++){
                // getString throws when a key is missing, which stops the loop, but objects parsed
                // before the bad one stay in the returned list. For example, if the third object
                // lacks Description, the list has two items.
                JSONObject obj = jarr.getJSONObject(i);
                Departments_Object department = new Departments_Object();
                // The JSON key Department fills title, and the key Title fills department. The
                // adapter shows title as the heading and matches department against
                // selected_Department.
                department.setTitle(obj.getString("Department"));
                department.setDescription(obj.getString("Description"));
                department.setDepartment(obj.getString("Title"));
                // Every item starts expanded. The adapter unboxes this flag with ==, so it must
                // never be left null.
                department.setInvisibleDescription(false);
                DepartmentsList.add(department);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return DepartmentsList;
    }
    /**
     * List item model. invisibleDescription records whether the description is collapsed; it lives
     * on the model rather than in the view holder, so it survives view recycling.
     */
    public class Departments_Object {
        protected String title,description,department;
        protected Boolean invisibleDescription;

        /**
         * Leaves invisibleDescription null, so its setter must be called before the adapter binds
         * the item.
         */
        public Departments_Object() {

        }

        public Departments_Object(String title, String description,String department, Boolean invisibleDescription) {
            this.title=title;
            this.description = description;
            this.invisibleDescription = invisibleDescription;
            this.department=department;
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

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public Boolean getInvisibleDescription() {
            return invisibleDescription;
        }

        public void setInvisibleDescription(Boolean invisibleDescription) {
            this.invisibleDescription = invisibleDescription;
        }
    }
    /**
     * Binds Departments_Object items to cards. It keeps a reference to the given list rather than
     * a copy.
     */
    public class DepartmentsAdapter extends RecyclerView.Adapter<DepartmentsAdapter.DepartmentsViewHolder> {

        private List<Departments_Object> DepartmentsList;

        // Class Constructor
        public DepartmentsAdapter(List<Departments_Object> DepartmentsList){
            this.DepartmentsList = DepartmentsList;
        }

        @Override
        public int getItemCount(){
            return DepartmentsList.size();
        }

        @Override
        public void onBindViewHolder(final DepartmentsViewHolder holder, final int position) {

            final Departments_Object department = DepartmentsList.get(position);
            // Items that do not match still take a row, but with the card set to GONE. Title and
            // description are written only for the match, because hidden cards never show them.
            if(department.getDepartment().equalsIgnoreCase(selected_Department)){
                holder.info_CardView.setVisibility(View.VISIBLE);
            holder.title.setText(department.getTitle());
            // Html.fromHtml renders markup in the description instead of showing the tags
            // literally.
            holder.description.setText(Html.fromHtml(department.getDescription()));}
            else {
                holder.info_CardView.setVisibility(View.GONE);
            }
            // Each bind restores the description visibility and the plus or minus icon from the
            // model flag, because a recycled holder may still show another item's state.
            if(department.invisibleDescription==false){
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_minus_blue, null));
            }
            if(department.invisibleDescription==true){
                holder.descriptionView.setVisibility(View.GONE);
                holder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_plus_blue, null));
            }
            // A new listener replaces the previous item's on every bind, and it flips the flag on
            // this item's model. For example, a fresh item shows its description with the minus
            // icon; one tap hides it, shows the plus icon and sets the flag to true.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(department.invisibleDescription==true){
                        holder.descriptionView.setVisibility(View.VISIBLE);
                        holder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_minus_blue, null));
                        department.invisibleDescription=false;
                    }else{
                        holder.descriptionView.setVisibility(View.GONE);
                        holder.hideInfo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_plus_blue, null));
                        department.invisibleDescription=true;
                    }
                }
            });
        }


        @Override
        public DepartmentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself; parent is still
            // passed so the card's layout params apply.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.faculty_departments_card, parent, false);
            return new DepartmentsViewHolder(itemView);
        }
        /**
         * Looks up each card's views once at creation, so binding does not repeat findViewById.
         */
        public class DepartmentsViewHolder extends RecyclerView.ViewHolder {
            protected TextView title,description;
            protected View descriptionView,titleView,info_CardView;
            protected ImageView hideInfo;

            public DepartmentsViewHolder(View v)
            {
                super(v);
                title = (TextView) v.findViewById(R.id.departments_Card_Title);
                description= (TextView) v.findViewById(R.id.departments_Card_Description);
                hideInfo=(ImageView)v.findViewById(R.id.departments_Card_PlusButton);
                descriptionView=v.findViewById(R.id.departments_Card_DescriptionLayout);
                titleView=v.findViewById(R.id.departments_Card_TitleLayout);
                info_CardView=v.findViewById(R.id.faculty_Departments_card_CardView);
            }
        }
    }
    /**
     * Reads a text asset and joins its lines with no separator. For example, the lines [ and
     * {"a":1}] become [{"a":1}]. The JSON still parses, but a string value split across lines
     * loses its line break.
     */
    public static String readFromAssets(Context context,String fileName) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));

    // do reading, usually loop until end of file reading
    StringBuilder sb = new StringBuilder();
    String mLine = reader.readLine();
    while (mLine != null) {
        sb.append(mLine); // process line
        mLine = reader.readLine();
    }
    reader.close();

    return sb.toString();
}
    /**
     * Both the system back action and the toolbar back button pass through here, so each exit
     * plays the fade animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
