/*
 * One course-information entry whose property names must match the JSON keys exactly, because Gson
 * maps fields by name.
 */
package brinetor.com.cui

import java.io.Serializable

data class CourseInformations(val ContentType: String,
                              val CourseNo: String,
                              val Description: String,
                              val OfferedCourseID: Int,
                              val Title: String) : Serializable
