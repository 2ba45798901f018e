/*
 * Callback interface that receives changed text together with an integer position identifying its
 * source.
 */
package brinetor.com.cui

interface onEditTextChanged {
    fun onTextChanged(position:Int,value:String)
}
