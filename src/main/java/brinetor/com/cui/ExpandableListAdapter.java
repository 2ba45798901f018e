/*
 * Binds a RecyclerView over two parallel lists read at the same position: data gives each row's
 * type and text, and menus gives the cafe behind that row. Every row inflates the same dining_row
 * layout. A row's type only switches its style and whether a tap opens Cafe_MenuItems with that
 * cafe's name and menu string.
 */
package brinetor.com.cui;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Dining's list: rows and cafes are two parallel lists read by the same position. A header row
 * shows its section; a cafe row shows its name and opens Cafe_MenuItems with its menu.
 */
public class ExpandableListAdapter extends RecyclerView.Adapter<ExpandableListAdapter.RowViewHolder> {
    /**
     * Any other type value is treated as a cafe row by onBindViewHolder.
     */
    public static final int HEADER = 0;

    private List<Item> data;
    /**
     * Must hold at least as many entries as data, since onBindViewHolder calls menus.get(position)
     * for header rows too.
     */
    private List<Dining.Dining_Object> menus;

    public ExpandableListAdapter(List<Item> data, List<Dining.Dining_Object> menus) {
        this.data = data;
        this.menus = menus;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dining_row, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        final Item item = data.get(position);
        final Dining.Dining_Object cafe = menus.get(position);
        holder.text.setText(item.text);
        // Both branches set typeface, background and click listener, because a recycled holder
        // keeps whatever the previous row bound; clearing the listener for headers stops a former
        // cafe row from still opening a menu.
        if (item.type == HEADER) {
            holder.text.setTypeface(null, Typeface.BOLD);
            holder.text.setBackgroundColor(0xFFB3E5FC);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.text.setTypeface(null, Typeface.NORMAL);
            holder.text.setBackgroundColor(0xFFFFFFFF);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cafe is captured at bind time, so a tap opens the menu of the row last bound
                    // to this holder.
                    v.getContext().startActivity(new Intent(v.getContext(), Cafe_MenuItems.class)
                            .putExtra("Name", cafe.getName())
                            .putExtra("MenuItems", cafe.getMenuString()));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public RowViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.dining_row_text);
        }
    }

    public static class Item {
        public int type;
        public String text;

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }
}
