/*
 * Backs a list of campus names: each row inflates campus_name, shows the string at its position
 * and sets an image chosen by that position. The names come from the array given to the
 * constructor, so their order must match the fixed image order in getView.
 */
package brinetor.com.cui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CampusNameAdapter extends BaseAdapter {

    Context context;
    String [] data;
    /**
     * Static, so it is shared by every instance and is replaced by the inflater from the newest
     * constructor's context.
     */
    private static LayoutInflater inflater;

    public CampusNameAdapter(Context mcontext,String[] Name) {
        this.context=mcontext;
        this.data=Name;
        inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A recycled row reuses its inflated view; only a null convertView inflates a new one,
        // with no parent.
        if (v == null) {

            v = inflater.inflate(R.layout.campus_name, null);

        }

        TextView text = (TextView) v.findViewById(R.id.cui_campus_name);
        ImageView img = (ImageView) v.findViewById(R.id.campu_name);

        // Images are fixed for positions 0 to 6; at position 7 or above no branch runs, so a
        // recycled row keeps the image it showed before.
        if(position==0){
            img.setImageResource(R.drawable.isb);
        }else if(position==1){
            img.setImageResource(R.drawable.lhr);
        }else if(position==2){
            img.setImageResource(R.drawable.attk);
        }else if(position==3){
            img.setImageResource(R.drawable.shwl);
        }else if(position==4){
            img.setImageResource(R.drawable.vhri);
        }else if(position==5){
            img.setImageResource(R.drawable.wah);
        }else if(position==6){
            img.setImageResource(R.drawable.abt);
        }
        text.setText(data[position]);

        return v;
    }

}
