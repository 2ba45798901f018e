/*
 * Serializable result of saving an answer: a saved flag and error text.
 */
package brinetor.com.cui

import java.io.Serializable

data class GDBSaveAnswerResponse(val isSaved: Boolean,val ErrorMessage: String):Serializable
