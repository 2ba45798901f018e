/*
 * Turns each Video into a card row showing its thumbnail and name with three link buttons. Rows
 * are inflated from videos_card and bound per position. A tap on any button forwards the tapped
 * view and the row position to a RecyclerViewItemClickListener, so the listener decides what to
 * do.
 */
package brinetor.com.cui

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader

/**
 * Keeps the list reference it is given, so it sees later additions made by its owner.
 */
class VideosRecyclerAdapter(internal var videoList: List<Video>, internal var itemClickListener: RecyclerViewItemClickListener) : RecyclerView.Adapter<VideosRecyclerAdapter.VideoViewHolder>() {

    var recyclerViewItemClickListener: RecyclerViewItemClickListener? = null

    /**
     * The constructor's listener is stored here; setOnItemClickListener can replace it later, and
     * clicks go to whichever one is set at that moment.
     */
    init {
        this.recyclerViewItemClickListener = itemClickListener
    }

    fun setOnItemClickListener(recyclerViewItemClickListener: RecyclerViewItemClickListener) {
        this.recyclerViewItemClickListener = recyclerViewItemClickListener
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding only fills them.
     */
    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var video_card: CardView = itemView.findViewById(R.id.video_card) as CardView
        val video_thumbnail: ImageView = itemView.findViewById(R.id.video_thumbnail) as ImageView
        val name: TextView = itemView.findViewById(R.id.video_name) as TextView
        val vimeoButton: LinearLayout = itemView.findViewById(R.id.vimeo) as LinearLayout
        val htmlButton: LinearLayout = itemView.findViewById(R.id.html) as LinearLayout
        val youtubeButton: LinearLayout = itemView.findViewById(R.id.youtube) as LinearLayout
        var pos = 0

    }

    /**
     * Each bind sets fresh listeners that capture this position; all three buttons report the same
     * position and only the clicked view differs.
     */
    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.pos = position

        ImageLoader.getInstance().displayImage(videoList[position].Thumbnail, holder.video_thumbnail)
        holder.name.setText(videoList[position].Name)

        holder.vimeoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                recyclerViewItemClickListener?.onItemClick(view, position)
            }
        })
        holder.htmlButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                recyclerViewItemClickListener?.onItemClick(view, position)
            }
        })
        holder.youtubeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                recyclerViewItemClickListener?.onItemClick(view, position)
            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.videos_card, parent, false)
        return VideoViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

}
