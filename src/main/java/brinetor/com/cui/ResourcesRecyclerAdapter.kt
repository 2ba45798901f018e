/*
 * Lists learning resources as numbered cards that show the title, file size, upload date and a
 * file-type icon, and reports taps on a card's download icon to a RecyclerViewItemClickListener.
 * onCreateViewHolder inflates resource_card, and ResourceViewHolder looks up its views once.
 * onBindViewHolder then fills those views for each position. The listener passed to the
 * constructor is stored in recyclerViewItemClickListener and can be replaced through
 * setOnItemClickListener; the download handler reads that field at tap time.
 */
package brinetor.com.cui

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class ResourcesRecyclerAdapter(internal var resourcesList:List<LearningResources>,internal var itemClickListener: RecyclerViewItemClickListener):RecyclerView.Adapter<ResourcesRecyclerAdapter.ResourceViewHolder>(){

    var recyclerViewItemClickListener : RecyclerViewItemClickListener?= null

    init{
        this.recyclerViewItemClickListener = itemClickListener
    }

    override fun onBindViewHolder(holder: ResourceViewHolder, position: Int) {
        holder.pos = position
        // Numbering starts at 1, so position 0 displays "1".
        holder.resource_number.text = (position+ 1).toString()
        holder?.title?.text =resourcesList[position].ResourceTitle
        // The size is written with two decimals in the default locale's number format, so a size
        // of 1.5 reads "1.50 mbs".
        holder?.size?.text = String.format("%.2f", resourcesList[position].FileSizeInMB)+" mbs"
        holder?.upload_on?.text = resourcesList[position].UploadedAt.formattedDate1()

        // Each branch matches only when the whole ContentType string is equal to its text; any
        // value that matches no branch gets the word icon from else.
        when (resourcesList[position].ContentType)
        {
            "application/pdf" ->{
                holder?.type?.setImageResource(R.drawable.pdf)
            }
            "application/vnd.ms-powerpoint" ->{
                holder?.type?.setImageResource(R.drawable.ppt)
            }
            "application/vnd.openxmlformats-officedocument.pres"->{
                holder?.type?.setImageResource(R.drawable.ppt)
            }
            "application/vnd.openxmlformats-officedocument.spre" -> {
                holder?.type?.setImageResource(R.drawable.word)
            }
            "application/vnd.openxmlformats-officedocument.word" -> {
                holder?.type?.setImageResource(R.drawable.word)
            }
            "application/msword" ->{
                holder?.type?.setImageResource(R.drawable.word)
            }
            else ->{
                holder?.type?.setImageResource(R.drawable.word)
            }
        }

        // Only the download icon is clickable, not the whole card; a new handler is set on every
        // bind, so a recycled holder reports its current position.
        holder.download?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                recyclerViewItemClickListener?.onItemClick(v,position)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResourceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.resource_card,parent,false)
        return ResourceViewHolder(view)
    }

    override fun getItemCount() = resourcesList.size


    fun setOnItemClickListener(recyclerViewItemClickListener: RecyclerViewItemClickListener) {
        this.recyclerViewItemClickListener = recyclerViewItemClickListener
    }

    /**
     * Looks up the card's views once when it is inflated, so each bind only sets their contents.
     */
    class ResourceViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){

        var pos = 0
        var resourse_card: CardView = itemView.findViewById<View>(R.id.resourse_card) as CardView
        val resource_number: TextView = itemView.findViewById<View>(R.id.resource_number) as TextView
        val title: TextView = itemView.findViewById<View>(R.id.title) as TextView
        val upload_on: TextView = itemView.findViewById<View>(R.id.upload_on) as TextView
        val size: TextView = itemView.findViewById<View>(R.id.size) as TextView
        val type: ImageView = itemView.findViewById<View>(R.id.type) as ImageView
        val download: ImageView = itemView.findViewById<View>(R.id.download) as ImageView
    }
}
