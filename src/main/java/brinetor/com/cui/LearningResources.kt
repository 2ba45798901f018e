/*
 * Holds one learning resource record as an immutable, Java-serializable value with course, upload,
 * session and sharing details.
 */
package brinetor.com.cui

import java.io.Serializable

/**
 * Equality and copy cover all twenty-one non-null properties, so records differing in any one
 * field are unequal.
 */
data class LearningResources(
        val ID: Int,
        val Course_Id: Int,
        val MergerId: Int,
        val ResourceTitle: String,
        val Link: String,
        val TypeId: Int,
        val FileType: String,
        val MaterialType: String,
        val FileSizeInMB: Double,
        val ContentType: String,
        val Title: String,
        val Description: String,
        val PortalFileTypeID: Int,
        val UploadedBy: Int,
        val UploadedAt: String,
        val SessionID: Int,
        val ResourceId: Int,
        val GroupId: Int,
        val SharedType: String,
        val StudentRegNo: String,
        val CourseTitle: String
) : Serializable
