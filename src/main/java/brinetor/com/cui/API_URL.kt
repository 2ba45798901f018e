/*
 * Holds one shared set of server addresses: a changeable base URL and fixed path fragments that
 * callers combine with it to reach each endpoint.
 */
package brinetor.com.cui

class API_URL private constructor() {
    private object Holder { val shared = API_URL() }

    companion object {
        /**
         * The private constructor and holder leave this as the only instance, so a new baseURL set
         * anywhere is seen by every caller.
         */
        val instance: API_URL by lazy { Holder.shared }
    }

    // Base URL
    var baseURL = "https://campus-portal.example:8086/api/"

    val assignmentsURL: String = "/Student/GetAllAssignmentsForStudent/"
    val listQuizzesURL = "/Quizzes/GetQuizzesbyOfferedCourseId/"
    val listQuestionsURL = "/Quizzes/GetStudentQuizQuestion/"
    val submitAnswerURL = "/Quizzes/SaveQuizAnswer/"
    val mdbListURL = "/MDB/GetMDBbyOfferedCourseId"
    val mdbMessagesURL = "/MDB/LoadMDBMessages"
    val announcementsURL = "/Announcement/GetAnnouncement"
    val resources: String = "/Student/GetCourseHelpingMaterialsForStudent/"
    var submitMessageURL = "/MDB/MDBMessageReply"

}
