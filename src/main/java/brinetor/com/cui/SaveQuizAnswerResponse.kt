/*
 * Immutable, java.io-Serializable result of saving one quiz answer, with status flags, timing and
 * error text.
 */
package brinetor.com.cui

import java.io.Serializable

data class SaveQuizAnswerResponse(
        val IsSaved: Boolean,
        val IsCompleted: Boolean,
        val IsAlreadySubmit: Boolean,
        val ElapsedTime: Double,
        val ErrorMessage: String
) : Serializable
