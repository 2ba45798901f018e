/*
 * Shows one event, using the Intent extras Title, SubTitle, DateTime, Description and ImageURL.
 * Each text extra except DateTime is rendered as HTML. The image is fetched through the Universal
 * Image Loader singleton, which onCreate configures, and a progress bar takes the image's place
 * until loading ends. Tapping the image captures its drawing cache and opens a full-screen dialog
 * with a zoomable copy, made zoomable by PhotoViewAttacher.
 */
package brinetor.com.cui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Event_Details extends AppCompatActivity {

    private TextView title, subTitle, description, time;
    private ImageView back_button, image;
    /**
     * Visible only between the start and the end of the image load.
     */
    ProgressBar progressBar;
    /**
     * Set from the image's drawing cache on each tap; popMenu shows this bitmap.
     */
    Bitmap bitmap;
    /**
     * Holds the attacher of the most recently opened dialog; each open replaces it.
     */
    PhotoViewAttacher mAttacher;
    ImageLoaderTask imageLoaderTask;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_details);

        title = (TextView) findViewById(R.id.event_Details_Title);
        subTitle = (TextView) findViewById(R.id.event_Details_SubTitle);
            description = (TextView) findViewById(R.id.event_Details_description);
        time = (TextView) findViewById(R.id.event_Details_Time);
        image = (ImageView) findViewById(R.id.event_Details_Image);
        back_button = (ImageView) findViewById(R.id.event_Details_Back_Button);
        progressBar = (ProgressBar) findViewById(R.id.event_Details_Progressbar);

        // The Intent must carry extras, or getExtras() returns null and this line throws.
        title.setText(Html.fromHtml(getIntent().getExtras().getString("Title")));
        subTitle.setText(Html.fromHtml(getIntent().getExtras().getString("SubTitle")));
        time.setText(getIntent().getExtras().getString("DateTime"));
        description.setText(Html.fromHtml(getIntent().getExtras().getString("Description")));

        // Keeps one memory-cache size per image, names disk files by MD5 and runs the newest
        // request first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Event_Details.this)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Configures the process-wide singleton that imageLoader then refers to.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888 and has no alpha. Only the disk
        // cache is used, so reopening an event reuses the downloaded file.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        imageLoader.displayImage(getIntent().getExtras().getString("ImageURL"), image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the image view is shown again with whatever drawable it already has.
                progressBar.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
            }
        }, new ImageLoadingProgressListener() {
            // Byte progress is ignored; only the visibility changes above mark progress.
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }
        });
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached bitmap serves popMenu; loadPhoto reuses the view's drawable directly
                // instead.
                image.buildDrawingCache();
                bitmap = image.getDrawingCache();
                Display display = getWindowManager().getDefaultDisplay();
                // Screen size in pixels, used to make the dialog's image fill the screen.
                int width = display.getWidth();
                int height = display.getHeight();
                loadPhoto(image, width, height);
            }
        });
    }

    private void popMenu(String title, String imageURL) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the image shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.zoomed_image,
                (ViewGroup) findViewById(R.id.zoomed_Image_Root));
        ImageView imageView = (ImageView) view.findViewById(R.id.popup_ImageView);
        imageView.setImageBitmap(bitmap);
        mAttacher = new PhotoViewAttacher(imageView);

        dialog.setContentView(view);
        dialog.show();
    }

    private void loadPhoto(ImageView imageView, int width, int height) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_fullimage_dialog,
                (ViewGroup) findViewById(R.id.layout_root));
        ImageView image = (ImageView) view.findViewById(R.id.fullimage);
        // Shares the drawable that has already loaded, so no new download is made.
        image.setImageDrawable(imageView.getDrawable());
        /**Height Width will make complete screen*/
        image.getLayoutParams().height = height;
        image.getLayoutParams().width = width;
        image.setAdjustViewBounds(true);

        /**PhotoViewAttacher makes the image zoomable*/
        mAttacher = new PhotoViewAttacher(image);
        // Needed because the layout params were changed directly rather than through
        // setLayoutParams.
        image.requestLayout();
        dialog.setContentView(view);
        dialog.show();
    }

    public void onBackPressed(){
        super.onBackPressed();
        // Uses a fade for the exit, as Dining does.
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }
}
