/*
 * Holds one student's quizzes for one offered course, plus an error message, as immutable values
 * that Java serialization can write.
 */
package brinetor.com.cui

import java.io.Serializable

data class QuizData(
    val RegNo : String,
    val OfferedCourseId : Int,
    val ListOfferedCourseIdQuiz : List<Quizzes>,
    val ErrorMessage : String
) : Serializable {
    /**
     * Each quiz must be Serializable too, because writing a QuizData also writes every element of
     * its quiz list.
     */
    data class Quizzes(
        val QuizId : Int,
        val StudentQuizId : Int,
        val QuizTitle : String,
        val TotalMarks : Int,
        val QuizDurationInMinutes : Int,
        val TotalQuestionsAllowed : Int,
        val DisplayStartDate : String,
        val DisplayEndDate : String,
        val DisplayStartTime : String,
        val DisplayEndTime : String,
        val OnCourseTitleId : Int,
        val IsExpired : Boolean,
        val ObtainedMarks : Double,
        val ElapsedTime : Double,
        val IsAttemptedByStudent : Boolean,
        val IsCompleted : Boolean
    ) : Serializable
}
