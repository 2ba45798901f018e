/*
 * Screen that lists the student's registered courses for GPA entry. onCreate loads the saved login
 * JSON through CampusSelection.getDefaults, and coursesManagement parses its
 * RegisteredCourseDetails array, adding one Course per entry to the courses field. Parsing must
 * finish before the visibility check and adapter creation, because both read courses, and the
 * adapter is given that same list. Tapping the back image calls onBackPressed.
 */
package brinetor.com.cui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import brinetor.com.cui.HybridMain.Course_Object
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GPA_Calculator : AppCompatActivity() {

    var coursesRecyclerView: RecyclerView? = null
    var logOutButton: ImageView? = null
    internal var CoursesData: String = ""

    var courses: MutableList<Course> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gpa__calculator)

        CoursesData = CampusSelection.getDefaults("StudentLoginData", this)
        // A blank stored value skips parsing, so courses stays empty and the list is hidden below.
        if (!CoursesData.isBlank()) coursesManagement(CoursesData)

        //RecycleView setup
        findViewById<RecyclerView>(R.id.gpa_recycler_view).layoutManager = LinearLayoutManager(this)
        coursesRecyclerView = findViewById<RecyclerView>(R.id.gpa_recycler_view)
        if (courses.isEmpty())
            coursesRecyclerView?.visibility = View.GONE
        else
            coursesRecyclerView?.visibility = View.VISIBLE


        findViewById<RecyclerView>(R.id.gpa_recycler_view).adapter = GPARecyclerAdapter(courses)

        findViewById<ImageView>(R.id.gpa_back).onClick { onBackPressed() }
    }

    /**
     * Builds one Course_Object per array entry and returns that list; as a side effect it also
     * appends a matching Course to the courses field.
     */
    private fun coursesManagement(data: String): MutableList<Course_Object> {
        val coursesRetrieved: MutableList<Course_Object> = mutableListOf()

        try {
            val coursesJSON = JSONObject(data)
            // The array is stored as a JSON string inside the object, so it is read as text and
            // then parsed again.
            val coursesDetailsArray = JSONArray(coursesJSON.getString("RegisteredCourseDetails"))
            var i = 0
            while (i < coursesDetailsArray.length()) {
                val courseJson = coursesDetailsArray.getJSONObject(i)
                val courseObject = Course_Object()
                courseObject.title = courseJson.getString("Title")
                courseObject.courseNo = courseJson.getString("Course_No")
                courseObject.section = courseJson.getString("StudentClass")
                courseObject.faculty = courseJson.getString("Name")
                courseObject.course_marks_scheme_id = courseJson.getInt("course_marks_scheme_id")
                courseObject.offeredCourse_ID = courseJson.getInt("offered_course_id")
                courseObject.merger_id = courseJson.getInt("merger_id")
                courseObject.isVirtualCourse = courseJson.getBoolean("isVirtualCourse")
                courseObject.department = courseJson.getString("Title")
                courseObject.invisibleDescription = false
                coursesRetrieved.add(courseObject)

                val course=Course(courseObject.title,
                        courseObject.courseNo,
                        courseObject.section,
                        "0",
                        courseObject.faculty,
                        courseObject.offeredCourse_ID,
                        courseObject.merger_id,
                        courseObject.isVirtualCourse,
                        courseObject.course_marks_scheme_id
                )

                courses.add(course)
                i++
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return coursesRetrieved
    }
}
