/*
 * Immutable record of attendance for one lecture topic, linked to its offered course by integer
 * ID.
 */
package brinetor.com.cui

data class StudentAttendance(val Offered_Course_ID:Int,
                             val LectureTopics:String,
                             val AttendanceStatusDesc:String,
                             val AttendanceStatus:Boolean,
                             val Topics_delivery_Time:String,
                             val Topics_End_At:String) {
}
