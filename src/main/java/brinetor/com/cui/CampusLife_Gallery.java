/*
 * Shows the drawables in imageIds as pages of a ViewPager, each page inflated from
 * campuslife_gallery_item with pinch-zoom added through PhotoViewAttacher. onCreate fills the
 * array, hands it to the inner ViewPagerAdapter and then jumps to the page named by the Cursor
 * extra; after that the adapter creates and removes page views as the pager asks.
 */
package brinetor.com.cui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Swipeable gallery of the drawables in imageIds. The "Cursor" extra picks the page shown first.
 */
public class CampusLife_Gallery extends AppCompatActivity {

    ViewPager viewPager;
    PagerAdapter adapter;
    PhotoViewAttacher zoom;
    String[] rank;
    String[] country;
    String[] population;
    int[] imageIds;
    ImageView back_Button;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campuslife_gallery);
        back_Button=(ImageView)findViewById(R.id.back_Button);
        back_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Twelve drawables, so page indexes run from 0 to 11.
        imageIds = new int[] { R.drawable.media1,R.drawable.media2,
                R.drawable.media3,R.drawable.media4,
                R.drawable.media5,R.drawable.media6,
                R.drawable.media7,R.drawable.media8,
                R.drawable.media10,
                R.drawable.media11,R.drawable.media12,
                R.drawable.media13};

        // Locate the ViewPager in campuslife_gallery.xml
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Pass results to ViewPagerAdapter Class
        adapter = new ViewPagerAdapter(CampusLife_Gallery.this, imageIds);
        // Binds the Adapter to the ViewPager
        viewPager.setAdapter(adapter);
        // This runs after setAdapter because the pager clamps the index to its page count, e.g. a
        // Cursor of 20 lands on page 11; a missing Cursor key reads as 0, but the extras bundle
        // itself must exist.
        viewPager.setCurrentItem(getIntent().getExtras().getInt("Cursor"));
    }

    /**
     * An inner non-static class, so each instance refers to the activity; it keeps its own
     * reference to the array passed in rather than reading the outer field.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        Context context;
        int[] imageIds;
        LayoutInflater inflater;

        public ViewPagerAdapter(Context context, int[] imageIds) {
            this.context = context;
            this.imageIds = imageIds;
        }

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This works because instantiateItem returns the page view itself as the key; the cast
            // requires the item layout's root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.campuslife_gallery_item, container,
                    false);

            ImageView imageView;
            imageView = (ImageView) itemView.findViewById(R.id.image);

            // Capture position and set to the ImageView
            imageView.setImageResource(imageIds[position]);

           // zoom is overwritten for every page built, so it refers to the last page the pager
           // created, which may be an off-screen neighbour rather than the visible page.
           zoom = new PhotoViewAttacher(imageView);

            // Add campuslife_gallery_item.xml to ViewPager
            ((ViewPager) container).addView(itemView);

            return itemView;
        }

        /**
         * The object is the key returned by instantiateItem, so exactly that page view is removed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove campuslife_gallery_item.xml from ViewPager
            ((ViewPager) container).removeView((LinearLayout) object);

        }
    }
}
