/*
 * Shows a scheme of studies as a list of cards, one for each SchemeStudy, each showing the course
 * code, title, credit hours and prerequisites. The cards only display data; the adapter takes no
 * click listener.
 */
package brinetor.com.cui

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class SOSRecyclerAdapter(internal var schemes:List<SchemeStudy>):RecyclerView.Adapter<SOSRecyclerAdapter.SOSViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SOSViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.soscard,parent,false)
        return SOSViewHolder(view)
    }

    /**
     * Each field goes straight into its TextView with no formatting, so values appear exactly as
     * they are stored in the SchemeStudy.
     */
    override fun onBindViewHolder(holder: SOSViewHolder, position: Int) {
        holder.course_code?.text = schemes[position].course_code
        holder.course_title?.text = schemes[position].course_title
        holder.credit_hours?.text = schemes[position].credit_hours
        holder.pre_reqs?.text = schemes[position].pre_reqs
    }

    override fun getItemCount() = schemes.size

    /**
     * Finds the card and its four text views once at inflation, so binds only set text.
     */
    class SOSViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        internal var sosCard: CardView = itemView.findViewById<View>(R.id.sos_card) as CardView
        internal var course_code: TextView = itemView.findViewById<View>(R.id.courseCode) as TextView
        internal var course_title: TextView = itemView.findViewById<View>(R.id.courseTitle) as TextView
        internal var credit_hours: TextView = itemView.findViewById<View>(R.id.creditHours) as TextView
        internal var pre_reqs: TextView = itemView.findViewById<View>(R.id.preReqs) as TextView
    }
}
