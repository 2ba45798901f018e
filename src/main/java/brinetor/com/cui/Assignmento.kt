/*
 * Holds one assignment's course, resource and deadline values as read-only properties, and can be
 * serialized whole by Java serialization.
 */
package brinetor.com.cui

import java.io.Serializable

/**
 * As a data class, its equals, hashCode and copy cover all nineteen properties.
 */
data class Assignmento(
        val ID: Int,
        val AssignmentID: Int,
        val Course_Id: Int,
        val MergerId: Int,
        val ResourceId: Int,
        val ResourceTitle: String,
        val TypeId: Int,
        val FileSizeInMB: Double,
        val ContentType: String,
        val Link: String,
        val AssignmentTitle: String,
        val Description: String,
        val DisplayStartDate: String,
        val DisplayEndDate: String,
        val SubmitDeadLine: String,
        val ExtendedDays: Int,
        val IsSubmitted: Int,
        val AssignmentStatus: Int,
        val CourseTitle: String) : Serializable
