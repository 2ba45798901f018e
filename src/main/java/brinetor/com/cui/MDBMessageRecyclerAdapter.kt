/*
 * Shows the messages of one board as a list of cards, with replies indented and each date
 * reformatted for display. The list, the board status and a click listener all come in through the
 * constructor. The listener can be replaced later through setOnItemClickListener. Reply clicks go
 * to whichever listener is current, along with the bound position.
 */
package brinetor.com.cui

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.text.SimpleDateFormat

class MDBMessageRecyclerAdapter(var status: String, internal var mdbList: List<MDBMessage.Messages>, internal var itemClickListener: RecyclerViewItemClickListener) : RecyclerView.Adapter<MDBMessageRecyclerAdapter.MDBMessageViewHolder>() {

    /**
     * Nullable so the listener can be swapped later, and the click lambda uses a safe call.
     */
    var recyclerViewItemClickListener: RecyclerViewItemClickListener?

    init{
        recyclerViewItemClickListener = itemClickListener
    }

    // Sets the listener notified when a reply button is clicked
    fun setOnItemClickListener(recyclerViewItemClickListener: RecyclerViewItemClickListener){
        this.recyclerViewItemClickListener = recyclerViewItemClickListener
    }

    // Binding the messages to cards
    override fun onBindViewHolder(holder: MDBMessageViewHolder, position: Int) {
        // Parsing throws ParseException unless MessageDate matches this pattern. For example,
        // "2019-03-04T10:15:00" is shown as "Mon, 4 Mar 2019" in an English default locale.
        val mdbDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(mdbList.get(position).MessageDate)
        val mdbDateText = SimpleDateFormat("EEE, d MMM yyyy").format(mdbDate)

        holder.pos = position
        // Level 1 entries get a 70 left padding instead of 10, so they appear nested under the
        // message above.
        if (mdbList.get(position).MessageLevel == 1)
            holder.mdb_card.setContentPadding(70, 5, 10, 5)
        else
            holder.mdb_card.setContentPadding(10, 5, 10, 5)
        holder.atTeacherOrStudent.text = mdbList.get(position).MessageByDisplayText //For teacher or student
        holder.message.text = mdbList.get(position).MessageText //For message
        holder.dateTime.text = mdbDateText //For dateTime
        // Replies are only possible while the board is not closed
        if (status != "CLOSED")
            // The lambda captures this bind's position, so onItemClick reports which message is
            // being replied to.
            holder.reply.setOnClickListener { recyclerViewItemClickListener?.onItemClick(it, position) }
    }
    // Creating mdbviewholder class object by inflating the view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MDBMessageViewHolder = MDBMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mdb_message_card, parent, false))
    // Number of messages in the list
    override fun getItemCount(): Int = mdbList.size

    class MDBMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * Records the adapter position last bound to this holder.
         */
        var pos = 0
        var mdb_card: CardView = itemView.findViewById(R.id.mdb_message_card)
        val atTeacherOrStudent: TextView = itemView.findViewById(R.id.atStudentOrTeacher)
        val message: TextView = itemView.findViewById(R.id.messageText)
        val dateTime: TextView = itemView.findViewById(R.id.messageDateTime)
        val reply: TextView = itemView.findViewById(R.id.reply_button)
    }
}
