/*
 * Shows each quiz in a list as a card with its title, display window, marks and a colored status,
 * and passes taps on open quizzes to a RecyclerViewItemClickListener. RecyclerView inflates a card
 * through onCreateViewHolder, and QuizViewHolder caches the card's child views. RecyclerView then
 * calls onBindViewHolder to fill the card for each position below getItemCount. Holders are
 * reused, so each bind resets the status color, icon visibility and click listener before it sets
 * them for the current quiz.
 */
package brinetor.com.cui

import android.graphics.Color
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import java.text.SimpleDateFormat

class QuizRecyclerAdapter(internal var quizes:List<QuizData.Quizzes>,internal var itemClickListener: RecyclerViewItemClickListener):RecyclerView.Adapter<QuizRecyclerAdapter.QuizViewHolder>(){

    /**
     * The click handler reads this field when the tap happens, not when the card is bound, so a
     * listener set later through setOnItemClickListener also works for cards that are already on
     * screen.
     */
    var recyclerViewItemClickListener : RecyclerViewItemClickListener?= null

    init{
        this.recyclerViewItemClickListener = itemClickListener
    }

    override fun onBindViewHolder(holder: QuizViewHolder, position: Int) {
        // Both date strings are parsed with this pattern in the default time zone; text that does
        // not begin in this form makes parse throw out of onBindViewHolder.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val startDate = dateFormat.parse(quizes[position].DisplayStartDate)
        val endDate = dateFormat.parse(quizes[position].DisplayEndDate)


        // Day and month names come from the default locale, and the time of day is dropped from
        // the shown dates.
        val displayFormat = SimpleDateFormat("EEE, d MMM yyyy")
        val str_start_date= displayFormat.format(startDate)
        val str_end_date= displayFormat.format(endDate)

        holder.pos = position
        // Numbering starts at 1, so position 0 reads "1. " followed by the quiz title.
        holder.course_name?.text =(position+1).toString()+". "+quizes[position].QuizTitle
        holder.startDate?.text = str_start_date
        holder.endDate?.text = str_end_date
        holder.totalMarks?.text = quizes[position].TotalMarks.toString()
        // A negative ObtainedMarks means no score yet; zero or any higher value is shown as the
        // number.
        if(quizes[position].ObtainedMarks<0)
        {
            holder.score?.text = "Not marked."
        }else
        {
            holder.score?.text = quizes[position].ObtainedMarks.toString()
        }

        // Expiry is checked first, so an expired quiz reads "Quiz Expired." even when it is also
        // completed. Only an open quiz shows the take-quiz icon and the green status.
        holder.takeQuiz?.visibility = ImageView.INVISIBLE
        // Reset to the default text color because a recycled holder may still show red or green
        // from the quiz it held before.
        holder.status?.setTextColor(Color.parseColor("#212121"))
        if(quizes[position].IsExpired) {
            holder.status?.setTextColor(Color.RED)
            holder.status?.text = "Quiz Expired."
        } else if(quizes[position].IsCompleted){
            holder.status?.text = "Attempted"
        } else {
            holder.takeQuiz?.visibility =  ImageView.VISIBLE
            holder.status?.setTextColor(Color.parseColor("#486726"))
            holder.status?.text = "Take Quiz"
        }

        // Only quizzes that are neither completed nor expired are clickable; the handler reports
        // the position this bind received.
        if(!quizes[position].IsCompleted && !quizes[position].IsExpired) {
            holder.quiz_card?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    recyclerViewItemClickListener?.onItemClick(v, position)
                }
            })
        } else {
            // Clearing the listener stops a reused card from keeping the handler of an open quiz
            // it showed earlier.
            holder.quiz_card?.setOnClickListener(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizViewHolder {
        return QuizViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.quiz_card,parent,false))
    }

    override fun getItemCount() = quizes.size


    fun setOnItemClickListener(recyclerViewItemClickListener: RecyclerViewItemClickListener) {
        this.recyclerViewItemClickListener = recyclerViewItemClickListener
    }

    class QuizViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){

        var pos = 0
        var quiz_card: CardView = itemView.findViewById<View>(R.id.quiz_card) as CardView
        var course_name: TextView = itemView.findViewById<View>(R.id.course_name) as TextView
        var startDate: TextView = itemView.findViewById<View>(R.id.startDate) as TextView
        var endDate: TextView = itemView.findViewById<View>(R.id.endDate) as TextView
        var totalMarks: TextView = itemView.findViewById<View>(R.id.totalMarks) as TextView
        var score: TextView = itemView.findViewById<View>(R.id.score) as TextView
        var status: TextView = itemView.findViewById<View>(R.id.status) as TextView
        var takeQuiz: ImageView = itemView.findViewById<View>(R.id.takeQuiz) as ImageView
        val quizcardback: LinearLayout = itemView.findViewById<View>(R.id.quiz_card_back) as LinearLayout
    }
}
