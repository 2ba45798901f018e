/*
 * Wraps the Video list that Gson parses from the videos JSON response.
 */
package brinetor.com.cui

import java.io.Serializable

data class VideoData(val ListVideoLesson: List<Video>) :Serializable
{
}
