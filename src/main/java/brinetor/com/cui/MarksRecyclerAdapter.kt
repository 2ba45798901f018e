/*
 * Shows a list of Marks records as cards in a RecyclerView. onCreateViewHolder inflates a
 * marks_card layout, and the view holder looks up its text views once. onBindViewHolder then turns
 * each timestamp into a readable date and fills in the topic, date, total and obtained marks.
 */
package brinetor.com.cui

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.text.SimpleDateFormat

class MarksRecyclerAdapter(marksList: List<Marks>) : RecyclerView.Adapter<MarksRecyclerAdapter.MarksViewHolder>() {
    internal var marksList: List<Marks> = marksList
    var recyclerViewItemClickListener: RecyclerViewItemClickListener? = null

    override fun onBindViewHolder(holder: MarksViewHolder, position: Int) {
        val date_time = marksList[position].Date_Time
        val parser_format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        // Date_Time must match the pattern exactly, or parse throws a ParseException; for example,
        // "2019-03-05T14:30:00" is shown as "Tue, 5 Mar 2019" under the default locale.
        val date = parser_format.parse(date_time)
        val formatter = SimpleDateFormat("EEE, d MMM yyyy")
        val displayDate = formatter.format(date)
        // Stores the list position this holder is currently bound to.
        holder.pos = position
        holder.title.text = marksList[position].Q_A_Topic
        holder.date.text = displayDate
        holder.totalMarks.text = marksList[position].Total_Marks.toString()
        holder.obtainedMarks.text = marksList[position].Marks.toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarksViewHolder {
        // Passes attachToRoot false because the RecyclerView attaches the view itself.
        return MarksViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.marks_card, parent, false))
    }

    override fun getItemCount(): Int {
        return marksList.size
    }

    class MarksViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var marks_card: CardView
        var pos: Int = 0
        val title: TextView
        val date: TextView
        val totalMarks: TextView
        val obtainedMarks: TextView

        init {
            marks_card = itemView.findViewById(R.id.marks_list_card)
            title = itemView.findViewById(R.id.List_subject)
            date = itemView.findViewById(R.id.marksDate)
            totalMarks = itemView.findViewById(R.id.totalMarks)
            obtainedMarks = itemView.findViewById(R.id.obtainedMarks)
        }
    }

}
