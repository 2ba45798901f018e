/*
 * Shows one notification's title and description, taken from the starting Intent's extras "Title"
 * and "Description" and rendered as HTML with clickable links. The back button and the system back
 * both finish the activity with a fade transition. popMenu and loadPhoto each open a borderless,
 * transparent dialog holding an image with PhotoViewAttacher zoom: popMenu uses the bitmap field,
 * and loadPhoto copies another ImageView's drawable at a given size. onCreate calls neither
 * helper.
 */
package brinetor.com.cui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Notifications_Details extends AppCompatActivity
{
    private TextView title;
    private TextView subTitle;
    private TextView description;
    private TextView time;
    private ImageView image;
    private ImageView back_button;

    PhotoViewAttacher mAttacher;
    ImageLoader imageLoader;
    ImageLoaderTask obj_ImageLoader;
    DisplayImageOptions options;
    Bitmap bitmap;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notifications_details);

        title = (TextView) findViewById(R.id.notifications_Details_Title);
        subTitle = (TextView) findViewById(R.id.notifications_Details_SubTitle);
        description = (TextView) findViewById(R.id.notifications_Details_description);
        time = (TextView) findViewById(R.id.notifications_Details_Time);
        image = (ImageView) findViewById(R.id.notifications_Details_Image);
        back_button = (ImageView) findViewById(R.id.notifications_Details_Back_Button);
        progressBar = (ProgressBar) findViewById(R.id.notifications_Details_Progressbar);

        // Set before the text so that links in the HTML description respond to taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());

        // Requires the Intent to carry string extras "Title" and "Description"; both are rendered
        // as HTML.
        title.setText(Html.fromHtml(getIntent().getExtras().getString("Title")));
        description.setText(Html.fromHtml(getIntent().getExtras().getString("Description")));

        back_button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBackPressed();
                }
            }
        );
    }

    private void popMenu (String title, String text)
    {
        Dialog dialog = new Dialog(this);
        // The title feature has to be dropped before setContentView is called on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.zoomed_image, (ViewGroup) findViewById(R.id.zoomed_Image_Root));

        ImageView zoomed_Image = (ImageView) layout.findViewById(R.id.popup_ImageView);
        zoomed_Image.setImageBitmap(bitmap);

        // Adds pinch-zoom and panning to the image; each call replaces the attacher kept in
        // mAttacher.
        mAttacher = new PhotoViewAttacher(zoomed_Image);

        dialog.setContentView(layout);
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private void loadPhoto(ImageView imageView, int width, int height)
    {
        Dialog nagDialog = new Dialog(this);
        nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.custom_fullimage_dialog, (ViewGroup) findViewById(R.id.layout_root));

        ImageView image = (ImageView) layout.findViewById(R.id.fullimage);
        // Reuses the source view's drawable rather than loading the image again.
        image.setImageDrawable(imageView.getDrawable());

        // Width and height are in pixels, and requestLayout below applies them.
        image.getLayoutParams().height = height;
        image.getLayoutParams().width = width;
        image.setAdjustViewBounds(true);
        mAttacher = new PhotoViewAttacher(image);
        image.requestLayout();

        nagDialog.setContentView(layout);
        nagDialog.show();
    }

    /**
     * Applies fade animations after finishing, the same transition Notifications uses.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
