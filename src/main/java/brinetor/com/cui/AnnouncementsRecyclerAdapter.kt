/*
 * Binds a list of announcements to cards in a RecyclerView, one card per entry. The adapter reads
 * the list it was given on every bind, so the owner changes that list and then calls
 * notifyDataSetChanged. ResourceViewHolder looks up each card's views once when it is created.
 * onBindViewHolder fills those views and wires a click on the whole card to the current listener.
 */
package brinetor.com.cui

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class AnnouncementsRecyclerAdapter(internal var announcements: List<AnnouncementDetail.Announce>, internal var itemClickListener: RecyclerViewItemClickListener) : RecyclerView.Adapter<AnnouncementsRecyclerAdapter.ResourceViewHolder>() {

    /**
     * Starts as the constructor's listener; setOnItemClickListener can replace it later.
     */
    var recyclerViewItemClickListener: RecyclerViewItemClickListener? = null

    init {
        this.recyclerViewItemClickListener = itemClickListener
    }

    fun setOnItemClickListener(recyclerViewItemClickListener: RecyclerViewItemClickListener) {
        this.recyclerViewItemClickListener = recyclerViewItemClickListener
    }

    override fun onBindViewHolder(holder: ResourceViewHolder, position: Int) {
        holder.pos = position
        // Numbers are 1-based: position 0 shows "Announcement : 1".
        holder.announce_no.text = ("Announcement : "+(position+1))
        holder.start_date.text = announcements[position].DisplayStartDate.formattedDate1()
        holder.end_date.text = announcements[position].DisplayEndDate.formattedDate1()
        holder.details.text = announcements[position].Detail
        // The lambda captures the position at bind time but reads the listener field when tapped,
        // so a later replacement takes effect.
        holder.announcementCard.setOnClickListener{
            recyclerViewItemClickListener?.onItemClick(it,position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResourceViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.announcement_card, parent, false)
        return ResourceViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return announcements.size
    }


    class ResourceViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        var announcementCard : CardView
        var pos : Int = 0
        val announce_no : TextView
        val start_date : TextView
        val end_date : TextView
        val details : TextView

        /**
         * Each cast throws if the inflated layout lacks the id or holds a view of another type
         * there.
         */
        init {
            announcementCard = itemView.findViewById(R.id.announcement_card) as CardView
            announce_no = itemView.findViewById(R.id.announcement_number) as TextView
            start_date = itemView.findViewById(R.id.effective_from) as TextView
            end_date = itemView.findViewById(R.id.effective_till) as TextView
            details = itemView.findViewById(R.id.announce_details) as TextView
        }
    }
}
