/*
 * Binds a list of Assignmento records to assign_card views in a RecyclerView, showing each row's
 * title, start and end dates, a document-type icon and its upload state. onCreateViewHolder
 * inflates the card, and AssViewHolder looks up its child views once. onBindViewHolder then fills
 * those views for a position. Taps on the download area, and on the upload area of rows not yet
 * submitted, go to recyclerViewItemClickListener with the bound position, so the receiver must
 * tell the two apart by the view it is given.
 */
package brinetor.com.cui

import android.annotation.SuppressLint
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class AssignmentsRecyclerAdapter(assignmentsList: List<Assignmento>, itemClickListener: RecyclerViewItemClickListener) : RecyclerView.Adapter<AssignmentsRecyclerAdapter.AssViewHolder>() {
    internal var assignmentsList: List<Assignmento> = assignmentsList
    internal var itemClickListener: RecyclerViewItemClickListener = itemClickListener

    /**
     * Receives every row click. It starts as the constructor listener, and setOnItemClickListener
     * swaps it; the click lambdas read this field when tapped, so a swap also affects rows that
     * were already bound.
     */
    var recyclerViewItemClickListener: RecyclerViewItemClickListener? = null

    init{
        recyclerViewItemClickListener = itemClickListener
    }

    fun setOnItemClickListener(recyclerViewItemClickListener: RecyclerViewItemClickListener) {
        this.recyclerViewItemClickListener = recyclerViewItemClickListener
    }
    override fun onBindViewHolder(holder: AssViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.pos = position
        holder.assignment_no.text = assignmentsList[position].AssignmentTitle
        holder.start_date.text = assignmentsList[position].DisplayStartDate.formattedDate1()
        holder.end_date.text = assignmentsList[position].DisplayEndDate.formattedDate1()
        // ContentType picks the icon: only PDF and PowerPoint get their own images. The doc type,
        // the spreadsheet prefix and any other value all fall back to the word icon.
        when(assignmentsList[position].ContentType)  {
            "application/pdf" -> {
                holder.res_icon.setImageResource(R.drawable.pdf)
            }
            "application/doc" -> {
                holder.res_icon.setImageResource(R.drawable.word)
            }
            "application/vnd.ms-powerpoint"-> {
                holder.res_icon.setImageResource(R.drawable.ppt)
            }
            "application/vnd.openxmlformats-officedocument.spre"-> {
                holder.res_icon.setImageResource(R.drawable.word)
            }
            else -> holder.res_icon.setImageResource(R.drawable.word)
        }

        // Both branches reset views that a recycled holder may carry over from another row. A
        // submitted row (IsSubmitted == 1) shows the tick and drops the upload listener; any other
        // value restores the upload icon, the text and a listener.
        if(assignmentsList[position].IsSubmitted == 1){
            holder.upload_icon.setImageResource(R.drawable.tickcopy)
            holder.upload_text.text = "Uploaded"
            holder.upload.setOnClickListener(null)
        }
        else{
            holder.upload.alpha = 1F
            holder.upload_icon.setImageResource(R.drawable.uploaddd)
            holder.upload_text.text = "Upload"
            // position is captured at bind time, so the index reported is the one this row was
            // bound with.
            holder.upload.setOnClickListener { v->recyclerViewItemClickListener?.onItemClick(v,position)}
        }
        holder.download.setOnClickListener { v->recyclerViewItemClickListener?.onItemClick(v,position); }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssViewHolder {
        var itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.assign_card, parent, false)
        return AssViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return assignmentsList.size
    }

    class AssViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * Each cast throws if the inflated layout lacks the id or holds a different view type
         * under it.
         */
        var assignCard = itemView.findViewById(R.id.assign_card) as CardView
        val assignment_no = itemView.findViewById(R.id.assignment_no) as TextView
        val start_date = itemView.findViewById(R.id.start_date) as TextView
        val end_date = itemView.findViewById(R.id.end_date) as TextView
        val download = itemView.findViewById(R.id.download) as LinearLayout
        val upload = itemView.findViewById(R.id.upload) as LinearLayout
        val res_icon = itemView.findViewById(R.id.doc_type) as ImageView
        val upload_text = itemView.findViewById(R.id.upload_text) as TextView
        val upload_icon = itemView.findViewById(R.id.upload_icon) as ImageView
        var pos = 0
    }

}
