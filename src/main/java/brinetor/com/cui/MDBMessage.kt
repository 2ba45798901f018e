/*
 * Holds one board's messages as Serializable data, so the whole object, nested entries included,
 * can be serialized.
 */
package brinetor.com.cui

import java.io.Serializable

data class MDBMessage(val MDBID: Int,
                      val OfferedCourseId: Int,
                      val MDBMessages: List<Messages>) : Serializable{

    /**
     * Each entry must also be Serializable, or serializing the outer list would fail.
     */
    data class Messages(
        val MessageLevel: Int,
        val MessageId: Int,
        val ReplyToId: Int,
        val ModeratedBoardId: Int,
        val MessageText: String,
        val MessageDate: String,
        val MessageByDisplayText: String,
        val IsFacultyReply: Boolean

    ) : Serializable
}
