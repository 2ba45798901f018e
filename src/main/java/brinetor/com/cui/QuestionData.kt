/*
 * Models one quiz attempt and its questions as immutable data classes, both Serializable, so the
 * whole tree, including each nested Question, can go through Java serialization.
 */
package brinetor.com.cui

import java.io.Serializable
import java.util.Date

data class QuestionData(

    val QuizID: Int,
    val StudentQuizId: Int,
    val StartTime: String,
    val ElapsedTime: Double,

    val ListQuizQuestions: List<Question>

) : Serializable {
    /**
     * StartTime is a Date here but a String on the enclosing class, so the two are not directly
     * comparable without parsing.
     */
    data class Question(
        val StudentQuizId: Int,
        val StartTime: Date,
        val ElapsedTime: Double,
        val QuizQuestionID: Int,
        val QuestionText: String,
        val ID1: Int,
        val ID2: Int,
        val ID3: Int,
        val ID4: Int,
        val ID5: Int,
        val AnswerText1: String,
        val AnswerText2: String,
        val AnswerText3: String,
        val AnswerText4: String,
        val AnswerText5: String
    ) : Serializable
}
