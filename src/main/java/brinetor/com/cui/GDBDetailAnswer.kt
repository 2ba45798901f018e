/*
 * Serializable value pair holding one answer text and its status string.
 */
package brinetor.com.cui

import java.io.Serializable

data class GDBDetailAnswer(val Answer:String,val Status:String): Serializable
