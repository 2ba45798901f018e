/*
 * Holds one shared instance that builds REST endpoint URLs and offers a few device helpers. Each
 * URL getter reads the campus base address stored under the "campusURL" key through
 * CampusSelection.getDefaults on every call, then appends a fixed path. Because of this, a change
 * to the stored campus value shows up in the next URL built, with nothing cached here. setDefaults
 * and getDefaults write and read strings in the default SharedPreferences of the given Context.
 * isConnected and getLocalIpAddress query the connectivity service and the network interfaces.
 */
package brinetor.com.cui

import android.content.Context
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.util.Log
import java.net.NetworkInterface

class CIIT private constructor(){
    private var baseURL ="http://portal.example:8086/api/"

    /**
     * Each path begins with a slash and is appended as it stands, so a stored prefix that ends in
     * a slash gives a double slash in the URL.
     */
    private val assignmentsURL ="/Student/GetAllAssignmentsForStudent/"
    private val listQuizzesURL ="/Quizzes/GetQuizzesbyOfferedCourseId/"
    private val listQuestionsURL ="/Quizzes/GetStudentQuizQuestion/"
    private val submitAnswerURL ="/Quizzes/SaveQuizAnswer/"
    private val mdbListURL ="/MDB/GetMDBbyOfferedCourseId"
    private val mdbMessagesURL ="/MDB/LoadMDBMessages"
    private val announcementsURL ="/Announcement/GetAnnouncement"
    private val resourcesURL ="/Student/GetCourseHelpingMaterialsForStudent/"
    private var submitMessageURL ="/MDB/MDBMessageReply"
    private var videosURL ="/Videos/GetVideoLessons/"
    private var downloadResourceURL ="/Student/DownloadResource/"
    private var courseInfoURL ="/CourseInformation/GetCourseInformation/"
    private var gdbListURL ="/GDB/GetGDBbyOfferedCourseId/"
    private var submitGDBURL ="/GDB/SaveGDBAnswer/"
    private var gdbAnswerURL ="/GDB/SubmittedGDBbyId/"
    private var uploadAssignmentURL ="/Student/UploadAssignmentFile/"
    private var sessionListURL ="/Login/GetSessionList"
    private var programListURL ="/Login/GetProgramsList"
    private var marksURL ="/Marks/GetStudentSemesterResults"
    private var sessionMarksURL ="/Marks/GetStudentMarks"
    private var courseNotificationCountURL ="/Student/GETCourseNotifyCounts/"
    private var coursesDetailsURL ="/Courses/GetAllRegisteredCourseDetailed/"
    private var qrAttendanceURL ="/Courses/QRAttendance/MarkAttendance/"
    private var loginURL ="/Login/StudentLogin"



    /**
     * Holder's app is created on the first access to Holder, which happens only inside the lazy
     * initializer below, so a single CIIT is built.
     */
    private object Holder { val app = CIIT() }


    companion object {
        /**
         * JvmName makes the Kotlin getter visible to Java as instance(), while getInstance() gives
         * Java the usual name; both return the same object.
         */
        @get:JvmName("instance")
        val instance: CIIT by lazy { Holder.app }
        @JvmStatic fun getInstance() = instance
    }



    /**
     * Returns false when no network is active; otherwise it reports whether the active network is
     * currently connected.
     */
    fun isConnected(inContext: Context): Boolean {
        val cm =
                inContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Walks every interface and returns the first non-loopback address found, which is IPv4 or
     * IPv6 depending on enumeration order. It returns null if there is no such address, or if
     * enumeration throws, in which case the error is only logged.
     */
    fun getLocalIpAddress(): String? {
        try {
            var en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                val nint = en.nextElement();
                val enumIpAddr = nint.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress) {
                        return inetAddress.hostAddress
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e("IP Address", ex.toString())
        }
        return null
    }

    fun setDefaults(key: String, value: String, context: Context) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        editor.putString(key, value)
        // commit writes synchronously and blocks the calling thread until the value is stored; its
        // boolean result is ignored.
        editor.commit()
    }

    /**
     * Every getter from here on follows the same pattern: the campus prefix is read per call and
     * one path field is appended, and none of them checks the prefix.
     */
    fun getSessionMarksURL(context: Context): String{
        return CampusSelection.getDefaults("campusURL",context)+sessionMarksURL
    }

    fun getCoursesDetailsURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+coursesDetailsURL
    }

    fun getNotificationCountURL(context: Context):String{
        return CampusSelection.getDefaults("campusURL",context)+courseNotificationCountURL
    }

    fun getMarksURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+marksURL
    }




    fun getLoginURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+loginURL
    }

    fun getsessionListURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+sessionListURL
    }

    fun getprogramListURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+programListURL
    }

    fun getUploadAssignmentURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+uploadAssignmentURL
    }


    fun getGDBAnswerURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+gdbAnswerURL
    }

    fun getGDBSubmitURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+submitGDBURL
    }

    fun getGDBListURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+gdbListURL
    }

    /**
     * Returns null when the key is absent from the default preferences, for example before
     * setDefaults has stored it.
     */
    fun getDefaults(key: String, context: Context): String? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        return preferences.getString(key, null)
    }

    fun getCourseInfoURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+courseInfoURL
    }

    fun getVideosURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+videosURL
    }

    fun getDownloadResourceURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+downloadResourceURL
    }

    fun getAnnouncementsURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+announcementsURL
    }

    fun getAssignmentsURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+assignmentsURL
    }

    fun getListQuizzesURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+listQuizzesURL
    }

    fun getListQuestionsURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+listQuestionsURL
    }

    fun getSubmitAnswerURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+submitAnswerURL
    }

    fun getMdbListURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+mdbListURL
    }

    fun getMdbMessagesURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+mdbMessagesURL
    }

    fun getResourcesURL(context: Context): String {
        return CampusSelection.getDefaults("campusURL",context)+resourcesURL
    }

    fun getSubmitMessageURL(context: Context):String{
        return CampusSelection.getDefaults("campusURL",context)+submitMessageURL
    }

    fun getQrAttendanceURL(context: Context):String{
        return CampusSelection.getDefaults("campusURL",context)+qrAttendanceURL
    }
}
