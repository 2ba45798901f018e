/*
 * Describes one book linked to an offered course, with its catalogue fields, a link and a textbook
 * flag.
 */
package brinetor.com.cui

import java.io.Serializable

data class CourseBooks(
    val OfferedCourseID: Int,
    val CourseID:Int,
    val CourseNo:String,
    val Title:String,
    val Subject:String,
    val Language:String,
    val ClassificationNo:String,
    val EditionNo:String,
    val Publisher:String,
    val BookUrl:String,
    val AuthorName:String,
    val IsTextBook:Boolean
):Serializable
