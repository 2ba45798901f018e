/*
 * Gson maps the JSON keys CourseBooks and CourseInformations onto these lists by name.
 */
package brinetor.com.cui

import java.io.Serializable

data class CourseInfoData(val CourseBooks: List<CourseBooks>,
                          val CourseInformations: List<CourseInformations>) : Serializable
