/*
 * Holds one count per notification category: quizzes, GDB, MDB, announcements, assignments and
 * resources.
 */
package brinetor.com.cui

data class NotificationCount(

        val QuizNotifyCount: Int,
        val GDBNotifyCount: Int,
        val MDBNotifyCount: Int,
        val AnnouncementNotifyCount: Int,
        val AssignmentNotifyCount: Int,
        val CommonResourcesNotifyCount: Int,
        val FacultyResourcesNotifyCount: Int

)
