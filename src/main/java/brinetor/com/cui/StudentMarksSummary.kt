/*
 * Immutable, Serializable summary of one student's marks, with Marks lists grouped by assessment
 * kind, a block-reason message and an integer marks scheme.
 */
package brinetor.com.cui

import java.io.Serializable

data class StudentMarksSummary(val BlockReasonMessage: String,
                               val QuizMarks: List<Marks>,
                               val AssignMarks: List<Marks>,
                               val Sessional1Marks: List<Marks>,
                               val Sessional2Marks: List<Marks>,
                               val LabAssignMarks: List<Marks>,
                               val LabSessional1Marks: List<Marks>,
                               val LabSessional2Marks: List<Marks>,
                               val LabFinalMarks: List<Marks>,
                               val Quiz_Assignment: List<Marks>,
                               val MidTerm: List<Marks>,
                               val FinalMarks: List<Marks>,val courseMarksScheme:Int):Serializable{
}
