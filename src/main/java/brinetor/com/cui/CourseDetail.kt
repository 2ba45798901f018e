/*
 * Pairs a registration number with one course's identifiers, teacher and credits and its
 * StudentAttendance entries.
 */
package brinetor.com.cui

data class CourseDetail(
    val RegNo: String,
    val OCID: Int,
    val MergerID: Int,
    val CourseMarksScheme: Int,
    val CourseNo: String,
    val CourseName: String,
    val Credits: Int,
    val Teacher: String,
    val StudentAttendance: List<StudentAttendance>
)
