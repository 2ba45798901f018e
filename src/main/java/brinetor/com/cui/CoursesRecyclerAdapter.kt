/*
 * Binds a list of courses to card views in a RecyclerView and reports card taps to a listener.
 * onCreateViewHolder inflates the course_card layout, and CourseViewHolder looks up the card's
 * child views once. onBindViewHolder then fills those views from courses at the given position.
 * The listener is read from recyclerViewItemClickListener when a tap happens, so replacing it
 * through setOnItemClickListener also affects cards that are already bound.
 */
package brinetor.com.cui

import android.graphics.Color
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

class CoursesRecyclerAdapter(internal var courses: List<Course>, internal var itemClickListener: RecyclerViewItemClickListener) : RecyclerView.Adapter<CoursesRecyclerAdapter.CourseViewHolder>() {

    /**
     * Starts as the constructor's listener. Click handlers read this field at tap time, not at
     * bind time.
     */
    var recyclerViewItemClickListener: RecyclerViewItemClickListener? = itemClickListener

    fun setOnItemClickListener(recyclerViewItemClickListener: RecyclerViewItemClickListener) {
        this.recyclerViewItemClickListener = recyclerViewItemClickListener
    }

    /**
     * Caches the card's child views so binding doesn't repeat findViewById. Each cast throws if
     * the inflated layout lacks that id or holds another view type there.
     */
    class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var course_card: CardView
        internal var course_name: TextView
        internal var course_number: TextView
        internal var class_details: TextView
        internal var messages: TextView
        var card_background: LinearLayout
        internal var position: Int = 0

        init {
            course_card = itemView.findViewById(R.id.course_card) as CardView
            course_name = itemView.findViewById(R.id.course_name) as TextView
            course_number = itemView.findViewById(R.id.course_number) as TextView
            class_details = itemView.findViewById(R.id.class_detail) as TextView
            messages = itemView.findViewById(R.id.messages) as TextView
            card_background = itemView.findViewById(R.id.card_background) as LinearLayout
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.course_card, parent, false)
        return CourseViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        // Records the bound position on the holder. The click handler below uses the captured
        // position argument instead.
        holder.position = position

        // Rows are numbered from one, and the last three characters of the trimmed name are cut
        // off. At position 0, the name "Algebra-II A" shows as "1 . Algebra-I". A null name shows
        // the text "null" after the separator.
        holder.course_name.text = (position + 1).toString() + " . " + courses[position].courseName?.trim()?.dropLast(3)
        holder.course_number.text = courses[position].courseNumber?.trim()
        holder.class_details.text = courses[position].classDetails?.trim()
        holder.messages.text = courses[position].messages

        // The !! throws if isVirtualCourse is null. Virtual courses get a green background, the
        // others the card's white.
        if (courses[position].isVirtualCourse!!)
            holder.card_background.setBackgroundColor(Color.GREEN)
        else
            holder.card_background.setBackgroundColor(Color.WHITE)

        // A new listener is set on every bind, replacing the previous course's listener when the
        // holder is recycled. It passes the clicked view and this bind's position.
        holder.course_card.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                recyclerViewItemClickListener?.onItemClick(v, position)
            }
        })

    }

    /**
     * The count comes from whatever list courses holds. Changing that list needs a notify call
     * before the RecyclerView shows the change.
     */
    override fun getItemCount(): Int {
        return courses.size
    }

}
