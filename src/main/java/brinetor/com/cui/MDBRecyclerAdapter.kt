/*
 * Shows a list of boards as clickable cards with topic, display start and end dates, graded flag
 * and status. Dates arrive in a timestamp pattern and are reformatted for display. A listener
 * passed to the constructor, or set later, is told the position of a tapped card.
 */
package brinetor.com.cui

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.text.SimpleDateFormat

class MDBRecyclerAdapter(internal var mdbList: List<MDBDetail.MDB>, internal var itemClickListener: RecyclerViewItemClickListener) : RecyclerView.Adapter<MDBRecyclerAdapter.MDBViewHolder>() {

    /**
     * Nullable so it can be replaced through the setter, and clicks use a safe call.
     */
    var recyclerViewItemClickListener: RecyclerViewItemClickListener?

    init{
        recyclerViewItemClickListener = itemClickListener
    }

    // Sets the listener notified when a card is clicked
    fun setOnItemClickListener(recyclerViewItemClickListener: RecyclerViewItemClickListener){
        this.recyclerViewItemClickListener = recyclerViewItemClickListener
    }

    // Binding the mdb list to cards
    override fun onBindViewHolder(holder: MDBViewHolder, position: Int) {
        // Both dates must match this pattern, or parse throws ParseException while the card is
        // being bound.
        val mdbStartDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(mdbList.get(position).DisplayStartDate)
        val mdbEndDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(mdbList.get(position).DisplayEndDate)

        // For example, an end date of "2019-03-04T23:59:00" shows as "Mon, 4 Mar 2019" in an
        // English default locale.
        val startDateText = SimpleDateFormat("EEE, d MMM yyyy").format(mdbStartDate)
        val endDateText = SimpleDateFormat("EEE, d MMM yyyy").format(mdbEndDate)

        holder.pos = position
        holder.topic.text = mdbList.get(position).Topic //For mdb topic
        holder.startDate.text = startDateText //For start date
        holder.endDate.text = endDateText //For end date
        // Null or empty Graded is shown as "NO", and any other value is shown unchanged, so "YES"
        // stays "YES".
        holder.graded.text = if (mdbList.get(position).Graded == null || mdbList.get(position).Graded.isEmpty()) "NO" else mdbList.get(position).Graded
        holder.status.text = mdbList.get(position).Status //For mdb status
        // The whole card is clickable regardless of Status, and the listener receives the position
        // captured here.
        holder.mdb_card.setOnClickListener { recyclerViewItemClickListener?.onItemClick(it, position) }
    }
    // Creating mdbviewholder class object by inflating the view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MDBViewHolder = MDBViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mdblistcard, parent, false))
    // Number of boards in the list
    override fun getItemCount(): Int = mdbList.size

    class MDBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * Records the adapter position last bound to this holder.
         */
        var pos = 0
        var mdb_card: CardView = itemView.findViewById(R.id.mdb_list_card)
        val topic: TextView = itemView.findViewById(R.id.topic)
        val startDate: TextView = itemView.findViewById(R.id.mdbStartDate)
        val endDate: TextView = itemView.findViewById(R.id.mdbEndDate)
        val status: TextView = itemView.findViewById(R.id.mdb_status)
        val graded: TextView = itemView.findViewById(R.id.graded_info)
    }
}
