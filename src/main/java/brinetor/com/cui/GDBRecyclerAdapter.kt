/*
 * Shows a list of GDBS records as cards in a RecyclerView, one card per entry. onCreateViewHolder
 * inflates the gdbcard layout and the holder looks up its views once. onBindViewHolder fills those
 * views from the entry at that position and sets a card click that passes the view and position to
 * the current listener.
 */
package brinetor.com.cui

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class GDBRecyclerAdapter(gdbList: List<GDBS>,itemClickListener: RecyclerViewItemClickListener) : RecyclerView.Adapter<GDBRecyclerAdapter.GDBViewHolder>() {

    internal var gdbList:List<GDBS> = gdbList
    internal var itemClickListener: RecyclerViewItemClickListener = itemClickListener

    /**
     * Starts as the constructor listener; setOnItemClickListener replaces only this field, and
     * clicks read only this one.
     */
    var recyclerViewItemClickListener: RecyclerViewItemClickListener? = itemClickListener

    fun setOnItemClickListener(recyclerViewItemClickListener: RecyclerViewItemClickListener) {
        this.recyclerViewItemClickListener = recyclerViewItemClickListener
    }



    class GDBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var gdb_card:CardView
        var gdbNumber:TextView
        var gdbTitle: TextView
        var gdbDate:TextView
        var gdbStatus:TextView
        var pos:Int = 0

        init {

           // The casts throw if an id is missing or has another view type.
           gdb_card = itemView.findViewById(R.id.gdb_card) as CardView
           gdbNumber = itemView.findViewById(R.id.gdb_number) as TextView
            gdbTitle = itemView.findViewById(R.id.gdb_title) as TextView
            gdbDate = itemView.findViewById(R.id.gdb_date) as TextView
            gdbStatus = itemView.findViewById(R.id.gdb_status) as TextView
        }

    }

    override fun onBindViewHolder(holder: GDBViewHolder, position: Int) {

        holder.pos = position
        // Shown numbers are 1-based, so position 0 shows "1".
        holder.gdbNumber.text = (position + 1).toString()
        holder.gdbTitle.text = gdbList[position].GDBTitle
        holder.gdbDate.text = gdbList[position].DisplayStartDate.formattedDate1()
        holder.gdbStatus.text = gdbList[position].Status

        // Set again on every bind, so a recycled card reports the position it was last bound to.
        holder.gdb_card.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                recyclerViewItemClickListener?.onItemClick(v, position)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GDBViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.gdbcard,parent,false)
        return GDBRecyclerAdapter.GDBViewHolder(view)
    }

    override fun getItemCount(): Int {
        return gdbList.size
    }
}
