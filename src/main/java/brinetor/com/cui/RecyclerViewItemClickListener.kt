package brinetor.com.cui

import android.view.View

/**
 * position is the adapter index the item had when it was bound.
 */
interface RecyclerViewItemClickListener {
    /*
    This method will be invoke when a list item is clicked
    we have created it in our adapter so on item click
    of recycler view item we will simply pass it using interface
    to our recycler view item click listener
     */
    fun onItemClick(view: View, position: Int)
}
