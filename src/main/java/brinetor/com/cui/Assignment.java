/*
 * Holds one assignment's course title, assignment title, deadline and two link strings, with
 * getters, setters and two constructors. tempAssignments builds a fixed sample list of eleven
 * entries that share one assignment title and one deadline and have empty link strings, in the
 * form AssignmentsAdapter takes.
 */
package brinetor.com.cui;

import java.util.ArrayList;
import java.util.List;

public class Assignment {

    /**
     * The fields are public, and AssignmentsAdapter reads them directly rather than through the
     * getters, so logic added to a getter would not reach that screen.
     */
    public String course_title,deadline,assignment_title,download_link,upload_link;

    public List<Assignment> tempAssignments(){
        List<Assignment> assignments = new ArrayList<>();
        // Arguments follow the constructor order, so the second string is the assignment title and
        // the third the deadline, kept as plain text rather than a date type; both links are empty
        // strings, not null.
        assignments.add(new Assignment("Foundation Studio I", "Explore and List all the commands.", "25-12-17","",""));
        assignments.add(new Assignment("Art Appreciation", "Explore and List all the commands.", "25-12-17","",""));
        assignments.add(new Assignment("Architectural Design and Presentation I", "Explore and List all the commands.", "25-12-17","",""));
        assignments.add(new Assignment("Foundation Studio I", "Explore and List all the commands.", "25-12-17","",""));
        assignments.add(new Assignment("Architectural Design and Presentation II", "Explore and List all the commands.", "25-12-17","",""));
        assignments.add(new Assignment("Architectural Design and Presentation I", "Explore and List all the commands.", "25-12-17","",""));
        assignments.add(new Assignment("History of Philosophy of Arts and Architecture II", "Explore and List all the commands.", "25-12-17","",""));
        assignments.add(new Assignment("Architectural Design and Presentation V", "Explore and List all the commands.", "25-12-17","",""));
        assignments.add(new Assignment("Thesis (Part I): Architectural Research Methods", "Explore and List all the commands.", "25-12-17","",""));
        assignments.add(new Assignment("History of Philosophy of Arts and Architecture VII", "Explore and List all the commands.", "25-12-17","",""));
        assignments.add(new Assignment("Foundation Studio I", "Explore and List all the commands.", "25-12-17","",""));

        return assignments;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public void setAssignment_title(String assignment_title) {
        this.assignment_title = assignment_title;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public void setUpload_link(String upload_link) {
        this.upload_link = upload_link;
    }

    public String getCourse_title() {
        return course_title;
    }

    public String getAssignment_title() {
        return assignment_title;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getDownload_link() {
        return download_link;
    }

    public String getUpload_link() {
        return upload_link;
    }

    /**
     * Leaves all five fields null.
     */
    public Assignment(){}

    /**
     * Arguments go in this order: course title, assignment title, deadline, download link,
     * upload link.
     */
    public Assignment(String course_title, String assignment_title, String deadline,String download_link,String upload_link) {
        this.course_title = course_title;
        this.assignment_title = assignment_title;
        this.deadline = deadline;
        this.download_link = download_link;
        this.upload_link   = upload_link;
    }
}
