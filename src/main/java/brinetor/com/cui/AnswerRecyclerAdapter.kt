/*
 * Shows a list of answer strings as cards, each rendering its HTML in a WebView under a letter
 * label, and reports card taps to a listener. onCreateViewHolder inflates the card layout; the
 * holder looks its child views up once and keeps them; onBindViewHolder then fills them for each
 * position. The click listener is kept in a mutable field, so taps use whichever listener was set
 * last.
 */
package brinetor.com.cui

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

/**
 * The constructor listener is copied into recyclerViewItemClickListener during init;
 * setOnItemClickListener replaces it later.
 */
class AnswerRecyclerAdapter(internal var answers: List<String>, internal var itemClickListener: RecyclerViewItemClickListener) : RecyclerView.Adapter<AnswerRecyclerAdapter.AnswerViewHolder>() {

    var recyclerViewItemClickListener: RecyclerViewItemClickListener? = null

    init {
        this.recyclerViewItemClickListener = itemClickListener
    }

    fun setOnItemClickListener(recyclerViewItemClickListener: RecyclerViewItemClickListener) {
        this.recyclerViewItemClickListener = recyclerViewItemClickListener
    }

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {

        holder.apply {
            this.pos = position
            answerWebView.apply {
                // With a null base URL, the answer string is loaded as UTF-8 HTML.
                this?.loadDataWithBaseURL(null, answers[position], "text/html", "utf-8", null)
            }
            answerWebView.apply {
                this?.setScrollbarFadingEnabled(false)
            }

            // Positions 0 to 3 get A to D; every position from 4 upward is labelled E.
            if (position == 0) {
                answerNumber?.text = "A  ➤"
            } else if (position == 1) {
                answerNumber?.text = "B  ➤"
            } else if (position == 2) {
                answerNumber?.text = "C  ➤"
            } else if (position == 3) {
                answerNumber?.text = "D  ➤"
            } else {
                answerNumber?.text = "E  ➤"
            }

            answerCard?.apply {
                // The listener field is read when the card is tapped, not when it is bound, so a
                // listener set after binding still gets the tap.
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        recyclerViewItemClickListener?.onItemClick(v, position)
                    }
                })
            }

        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
        val layout = LayoutInflater.from(parent.context).
                inflate(R.layout.answer_card, parent, false)
        return AnswerViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return answers.size
    }


    /**
     * The safe casts leave a field null if its id is missing or has another view type, which is
     * why every use goes through ?.
     */
    class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        internal var pos: Int = 0

        var answerCard: CardView? = null
        var answerWebView: WebView? = null
        var answerNumber: TextView? = null
        var questionCard: CardView? = null
        var tick: ImageView? = null


        init {

            answerCard = itemView.findViewById<View>(R.id.answer_card) as? CardView
            answerWebView = itemView.findViewById<View>(R.id.answer_web_view) as? WebView
            answerNumber = itemView.findViewById<View>(R.id.anwer_number) as? TextView
            questionCard = itemView.findViewById<View>(R.id.question_card) as? CardView
            tick = itemView.findViewById<View>(R.id.tick) as? ImageView


            tick?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Overwrites the position stored at bind time with the holder's current
                        // adapter position.
                        pos = adapterPosition

                    }

                })
            }

        }
    }
}
