/*
 * Shows a scrolling list of contact cards, each with a title, name, phone, email and a remotely
 * loaded image. onCreate wires the back control, then loadContacts takes the JSON text stored
 * under Contact_Us, or the bundled contact_us.txt asset when that is empty. contactsManagement
 * turns that text into Contacts_Object items for ContactsAdapter. The shared ImageLoader is set up
 * after the adapter is attached, which still comes before any binding, because RecyclerView binds
 * rows in layout passes after onCreate returns. Tapping a card opens Web_View with that contact's
 * websiteURL.
 */
package brinetor.com.cui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

public class Contact_Us extends AppCompatActivity {
    ImageView back;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    ImageLoaderTask obj_ImageLoader;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    private View progressBar, recyclerView, view_ListView;
    List myPrograms = new ArrayList();
    String contactsData = "";
    Integer[] mThumbIds = {
            R.drawable.islamabad_camp, R.drawable.islamabad_camp,
            R.drawable.lahore, R.drawable.abot,
            R.drawable.wah, R.drawable.sahi,
            R.drawable.veh, R.drawable.attock,
            R.drawable.virtual, R.drawable.attock,
            R.drawable.media11, R.drawable.media12,
            R.drawable.media13
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        obj_ImageLoader = new ImageLoaderTask();

        // decoration_Image serves as the back control here. The fade is requested right after
        // onBackPressed so that it replaces the default closing animation.
        back = (ImageView) findViewById(R.id.decoration_Image);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        });

        // view_ListView and mRecyclerView hold the same view, one as a plain View and one cast to
        // RecyclerView.
        this.view_ListView = this.findViewById(R.id.contact_us_RecyclerView);
        mRecyclerView = (RecyclerView)findViewById(R.id.contact_us_RecyclerView);
        // setHasFixedSize(true) tells RecyclerView that adapter changes never change its own size,
        // so it can skip measuring itself again.
        mRecyclerView.setHasFixedSize(true);

        // The adapter is set before the layout manager. RecyclerView lays out no rows until it has
        // both, so this order shows nothing early.
        loadContacts();

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        //Image Loader Object

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // init configures the process-wide singleton. Universal Image Loader keeps the first
        // configuration it gets and only warns on later init calls. LIFO makes the newest request
        // run first, so rows just scrolled into view load before rows already scrolled away.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        // Rows show img_placeholder while loading and after a failure. RGB_565 uses 2 bytes per
        // pixel instead of 4 and drops alpha. Downloads are cached on disk but not in memory, so
        // each bind decodes the image again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading( R.drawable.img_placeholder )
                .showImageOnFail( R.drawable.img_placeholder )
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();

    }
    //Loads the contact list stored under "Contact_Us", or from the bundled asset file when none is stored

    private void loadContacts(){
        try {
            // TextUtils.isEmpty treats both null and "" as missing, so either case falls back to
            // the asset.
            contactsData = CampusSelection.getDefaults("Contact_Us", this);
            if (TextUtils.isEmpty(contactsData)) {
                contactsData=readFromAssets(getApplicationContext(),"contact_us.txt");
            }
            Log.d("DataLoadedFrom=", "From Url");
            // Only an IOException from the asset read skips this step. The list then has no
            // adapter and shows no rows.
            mAdapter = new ContactsAdapter(contactsManagement(contactsData));
            mRecyclerView.setAdapter(mAdapter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON array of objects, each holding Title, Name, Phone, Email, ImageURL and
     * websiteURL (lower-case w). getString throws on a missing key, which ends the loop. With five
     * entries where the third lacks Email, the result holds only the first two. Text that is not
     * an array gives an empty list.
     */
    private List contactsManagement(String json){
        List lstContacts = new ArrayList();
        try {
            JSONArray contactsArray = new JSONArray(json);
            Contacts_Object contact;
            for(int i=0; i<contactsArray.length(); i++){
                JSONObject contactJson = contactsArray.getJSONObject(i);
                contact=new Contacts_Object();
                contact.setTitle(contactJson.getString("Title"));
                contact.setName(contactJson.getString("Name"));
                contact.setPhone(contactJson.getString("Phone"));
                contact.setEmail(contactJson.getString("Email"));
                contact.setImageURl(contactJson.getString("ImageURL"));
                contact.setWebsiteURl(contactJson.getString("websiteURL"));
                lstContacts.add(contact);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lstContacts;
    }

    /**
     * A plain value holder filled by contactsManagement. As a non-static inner class, each
     * instance keeps a reference to the activity.
     */
    public class Contacts_Object{
        protected String title;
        protected String name;
        protected String phone;
        protected String email;
        protected String imageURl;
        protected String websiteURl;

        public String getWebsiteURl() {
            return websiteURl;
        }

        public void setWebsiteURl(String websiteURl) {
            this.websiteURl = websiteURl;
        }

        public String getImageURl() {
            return imageURl;
        }

        public void setImageURl(String imageURl) {
            this.imageURl = imageURl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
    /**
     * Binds each Contacts_Object to a contact_us_card row, reading from the list passed in, with
     * no copy made.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactsViewHolder>{

        private List<Contacts_Object> ContactsList;

        public class ContactsViewHolder extends RecyclerView.ViewHolder {
            protected TextView title, name, phone, email;
            protected ImageView image;
            protected View cardView;

            /**
             * Looks up the row's views once, so binding does not repeat findViewById.
             */
            public ContactsViewHolder(View v) {
                super(v);
                title =  (TextView) v.findViewById(R.id.contact_us_Card_Title);
                name =  (TextView)v.findViewById(R.id.contact_us_card_Name);
                phone = (TextView) v.findViewById(R.id.contact_us_card_Phone);
                email =  (TextView)v.findViewById(R.id.contact_us_card_Email);
                image =  (ImageView) v.findViewById(R.id.contact_us_card_Image);
                cardView = v.findViewById(R.id.contact_us_card_CardView);
            }
        }

        public ContactsAdapter(List<Contacts_Object> contactsList) {
            this.ContactsList = contactsList;
        }

        @Override
        public int getItemCount() {
            return ContactsList.size();
        }

        @Override
        public void onBindViewHolder(ContactsViewHolder contactsViewHolder, int i) {
            final Contacts_Object contact = ContactsList.get(i);
            contactsViewHolder.title.setText(contact.getTitle());
            contactsViewHolder.name.setText(contact.getName());
            contactsViewHolder.phone.setText(contact.getPhone());
            contactsViewHolder.email.setText(contact.getEmail());
            // A new listener replaces the old one on every bind, so a recycled card always opens
            // the URL of the contact it now shows.
            contactsViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Contact_Us.this,Web_View.class)
                            .putExtra("websiteURL",contact.getWebsiteURl()));

                }
            });
            // Reads the imageURl field directly. A failed download leaves img_placeholder, set as
            // the fail image in options.
            imageLoader.displayImage(contact.imageURl, contactsViewHolder.image, options);
        }

        @Override
        public ContactsAdapter.ContactsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Passing the parent with attachToRoot false gives the card the parent's layout params
            // and leaves attaching to RecyclerView.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_us_card, viewGroup, false);
            return new ContactsViewHolder(itemView);
        }

    }
    /**
     * Joins the asset's lines with no separator, so line breaks vanish. JSON survives, because
     * whitespace between tokens is optional, but a string value split across lines would lose its
     * break. InputStreamReader uses the platform default charset, which is UTF-8 on Android.
     */
    public static String readFromAssets(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
        StringBuilder sb = new StringBuilder();
        String line = reader.readLine();
        while (line != null) {
            sb.append(line);
            line = reader.readLine();
        }
        reader.close();
        return sb.toString();
    }
}
