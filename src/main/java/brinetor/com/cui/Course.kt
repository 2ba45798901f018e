/*
 * Holds one course's name, number, class details, messages and faculty plus its numeric
 * identifiers, in a form that Java serialization can write and read back.
 */
package brinetor.com.cui

import java.io.Serializable

class Course(courseName: String, courseNumber:String, classDetails: String, messages: String,faculty: String, offeredCourseId:Int, merger_id: Int,isVirtualCourse: Boolean, course_marks_scheme_id: Int): Serializable {
    /**
     * Constructor arguments are non-null, but each property is a nullable var, so callers may
     * later clear or replace any field.
     */
    var courseName: String? = courseName
    var courseNumber: String? = courseNumber
    var classDetails: String? = classDetails
    var messages: String? = messages
    var faculty: String? = faculty
    var offeredCourseId:Int?=offeredCourseId
    var merger_id:Int?=merger_id
    var isVirtualCourse:Boolean?=isVirtualCourse
    var course_marks_scheme_id:Int?=course_marks_scheme_id
}
