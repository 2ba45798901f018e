/*
 * Shows one drawable full screen with pinch-zoom and steps through mThumbIds on horizontal swipes,
 * wrapping at both ends. onCreate shows the first image from the Image extra, decoded as an
 * integer resource id, and takes the position from the Cursor extra. NextImage and PreviousImage
 * then move cursor and pass it to setImage, which indexes mThumbIds.
 */
package brinetor.com.cui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CampusLife_ImageDetails extends AppCompatActivity{

    ImageView fullimage;
    PhotoViewAttacher zoom ;
    /**
     * Thirteen drawables in swipe order; count is taken from this length, so a new entry joins the
     * cycle with no other change.
     */
    public Integer[] mThumbIds = {
            R.drawable.media1, R.drawable.media2,
            R.drawable.media3, R.drawable.media4,
            R.drawable.media5, R.drawable.media6,
            R.drawable.media7, R.drawable.media8,
            R.drawable.media9, R.drawable.media10,
            R.drawable.media11,
            R.drawable.media12, R.drawable.media13,

    };
    Animation anim_in,anim_out;
    Integer cursor,count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campuslife_imagedetails);

        anim_out= AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        anim_in=AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // Cursor must be the index in mThumbIds of the drawable sent as Image, because swipes move
        // from cursor and never from the image shown.
        cursor=getIntent().getExtras().getInt("Cursor");
        count=mThumbIds.length;

        String imgName=getIntent().getExtras().getString("Image");
        fullimage = (ImageView)findViewById(R.id.fullimage);
        // Integer.decode accepts decimal, 0x hexadecimal or leading-zero octal text, so Image must
        // be a resource id written as a number; other text throws NumberFormatException.
        fullimage.setImageResource(Integer.decode(imgName));

       zoom = new PhotoViewAttacher(fullimage);

        // A right swipe advances and a left swipe goes back; vertical swipes do nothing.
        fullimage.setOnTouchListener(new OnSwipeTouchListener(CampusLife_ImageDetails.this){
            @Override
            public void onSwipeRight() {
                NextImage();
            }

            @Override
            public void onSwipeLeft() {
                PreviousImage();
            }

            @Override
            public void onSwipeBottom() {
            }

            @Override
            public void onSwipeTop() {
            }
        });


    }

    private void NextImage() {

        fullimage.setAnimation(anim_in);

        // Wraps from the last index to the first, e.g. with count 13 a cursor of 12 becomes 0 and
        // a cursor of 5 becomes 6.
        if(cursor<count-1){
            cursor++;
            Log.d("Cursor",cursor.toString());
            Log.d("Count",count.toString());
            setImage(cursor);
        }else{
            cursor=0;
            Log.d("Cursor",cursor.toString());
            Log.d("Count",count.toString());
            setImage(cursor);
        }
    }
    /**
     * The parameter hides the cursor field, so this method reads only the index passed in.
     */
    private void setImage(Integer cursor) {
        fullimage.setImageResource(mThumbIds[cursor]);
        fullimage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private void PreviousImage() {
        fullimage.setAnimation(anim_in);

        // Wraps from 0 to count minus one, 12 here; any other cursor steps back one.
        if (cursor==0){
            cursor=count-1;
            Log.d("Cursor",cursor.toString());
            Log.d("Count",count.toString());
            setImage(cursor);
        }else{
            cursor--;
            Log.d("Cursor",cursor.toString());
            Log.d("Count",count.toString());
            setImage(cursor);
        }
    }
}
