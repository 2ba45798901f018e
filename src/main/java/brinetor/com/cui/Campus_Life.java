/*
 * Shows a grid of fixed campus photos. Tapping a thumbnail opens CampusLife_Gallery with that
 * image's drawable resource id as a string extra and its grid index as "Cursor". The back image
 * triggers the normal back behaviour. loadPhoto offers a separate path that copies an ImageView's
 * drawable into a transparent, untitled dialog with pinch-zoom.
 */
package brinetor.com.cui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Campus_Life extends AppCompatActivity {

    ImageView back_Button;
    /**
     * Kept as a field so the attacher created in loadPhoto stays referenced while the dialog is
     * shown.
     */
    PhotoViewAttacher zoom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.campus_life);

        back_Button = (ImageView)findViewById(R.id.back_Button);
        back_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        GridView gridview = (GridView) findViewById(R.id.grid_view);
        gridview.setAdapter(new ImageAdapter(this));




    }

    public class  ImageAdapter extends BaseAdapter{
        private Context mContext;

        /**
         * Twelve drawable ids, and the "Cursor" position sent to the gallery indexes into this
         * order.
         */
        public Integer[] mThumbIds = {
                R.drawable.media1,R.drawable.media2,
                R.drawable.media3,R.drawable.media4,
                R.drawable.media5,R.drawable.media6,
                R.drawable.media7,R.drawable.media8,
                R.drawable.media10,R.drawable.media11,
                R.drawable.media12,R.drawable.media13,
        };


        public ImageAdapter(Context c){
            mContext = c;
        }

        @Override
        public int getCount() {
            return mThumbIds.length;
        }

        @Override
        public Object getItem(int position) {
            return mThumbIds[position];
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids do not tell photos apart.
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new ImageView is built on every call; convertView is not reused.
            ImageView imageView = new ImageView( mContext);

            imageView.setImageResource(mThumbIds[position]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The 200 by 200 size is in pixels, so the thumbnail's physical size varies with
            // screen density.
            imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The resource id is sent as its decimal string, so the receiver has to parse
                    // it back into an int.
                    startActivity(new Intent(Campus_Life.this,CampusLife_Gallery.class).
                            putExtra("Image",mThumbIds[position].toString()).putExtra("Cursor", position));
                }
            });
            return imageView;
        }
    }

    private void loadPhoto(ImageView imageView,int width, int height) {

        Dialog dialog = new Dialog(Campus_Life.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater  inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_fullimage_dialog,
                (ViewGroup) findViewById(R.id.layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.fullimage);
        image.setImageDrawable(imageView.getDrawable());
        // The image size comes from the arguments, and requestLayout is what makes the new size
        // take effect.
        image.getLayoutParams().height = height;
        image.getLayoutParams().width = width;
        zoom = new PhotoViewAttacher(image);
        image.requestLayout();
        dialog.setContentView(layout);
        dialog.show();

    }
}
