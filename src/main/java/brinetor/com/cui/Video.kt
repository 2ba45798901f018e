/*
 * Immutable, Serializable video entry: ID, name, thumbnail and three separate URL strings.
 */
package brinetor.com.cui

import java.io.Serializable

data class Video(val ID: Int,
                 val Thumbnail: String,
                 val Name: String,
                 val URL: String,
                 val HTMLURL:String, val YoutubeURL: String):Serializable{
}
