/*
 * Maps a list of Course values to RecyclerView rows inflated from the gpa_card layout, with each
 * holder keeping its card, two text views and an edit field. When a row is bound it shows its
 * 1-based position with the trimmed courseNumber, plus the text between the first '(' and the next
 * ')' in courseName.
 */
package brinetor.com.cui

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

class GPARecyclerAdapter(courses: List<Course>) : RecyclerView.Adapter<GPARecyclerAdapter.CourseViewHolder>() {

    internal var courses: List<Course> = courses

    override fun getItemCount(): Int {
        return courses.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val context = parent.context
        val layoutIdForList = R.layout.gpa_card
        val inflater = LayoutInflater.from(context)
        // RecyclerView adds item views itself, so the inflated view must not be attached here; the
        // parent is passed only so the layout parameters resolve.
        val shouldAttachToParentImmediately = false
        val view: View = inflater.inflate(layoutIdForList, parent, shouldAttachToParentImmediately)
        return CourseViewHolder(view)
    }


    class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var position = 0
        internal var gpa_card: CardView = itemView.findViewById(R.id.gpa_card)
        internal var course_code: TextView = itemView.findViewById(R.id.course_code)
        internal var credit_hours: TextView = itemView.findViewById(R.id.credit_hours)
        internal var gpa_text: EditText = itemView.findViewById(R.id.expected_gpa)

    }

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        holder.position = position
        holder.course_code.text = "${position + 1} . ${courses[position].courseNumber?.trim()}"
        // For a courseName of "Intro (X)" this yields "X"; a name with no parentheses shows in
        // full, because substringAfter and substringBefore return the input when the delimiter is
        // missing.
        holder.credit_hours.text = courses[position].courseName?.trim()?.substringAfter('(')?.substringBefore(')')
    }


}
