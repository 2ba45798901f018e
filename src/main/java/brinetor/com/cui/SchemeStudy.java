/*
 * Holds one course entry (code, title, credit hours, prerequisites) as plain strings, with getters
 * and setters. It also supplies a fixed in-memory course list through TempSchemes. Credit hours
 * and prerequisites are free text, so a prerequisites string may name several codes or the word
 * None.
 */
package brinetor.com.cui;

import java.util.ArrayList;
import java.util.List;

public class SchemeStudy {

    String course_code;
    String course_title;
    String credit_hours;
    String pre_reqs;


    /**
     * Builds a new list of 12 hard-coded entries on each call, so callers may change the result
     * without affecting later calls.
     */
    public List<SchemeStudy> TempSchemes(){
        List<SchemeStudy> scheme = new ArrayList<>();

        scheme.add(new SchemeStudy("ADA181","Foundation Studio I","6(0, 6)","ADA181"));

        scheme.add(new SchemeStudy("ARC190","Art Appreciation", "6(0, 6)","None"));
        scheme.add(new SchemeStudy("ARC211","Architectural Design and Presentation I", "9(0, 9)","ADA181"));

        // Repeated codes are kept as separate entries: ADA181 appears three times, and the list
        // shows each one as its own row.
        scheme.add(new SchemeStudy("ADA181","Foundation Studio I", "6(0, 6)","ADA181"));
        scheme.add(new SchemeStudy("ARC212","Architectural Design and Presentation II", "9(0, 9)","None"));
        scheme.add(new SchemeStudy("ARC221","Architectural Technologies I", "6(0, 6)","ADA181"));
        scheme.add(new SchemeStudy("ARC272","History of Philosophy of Arts and Architecture II", "3(3, 0))","None"));

        scheme.add(new SchemeStudy("ARC372","History of Philosophy of Arts and Architecture IV", "6(0, 6)","None"));
        scheme.add(new SchemeStudy("ARC411","Architectural Design and Presentation V", "9(0, 9)","ARC312"));
        scheme.add(new SchemeStudy("ARC560","Thesis (Part I): Architectural Research Methods", "3(0, 3)","None"));
        // Two prerequisite codes share one string here; nothing splits them.
        scheme.add(new SchemeStudy("ARC571","History of Philosophy of Arts and Architecture VII", "3(3, 0)","ARC471 ,ARC472"));

        scheme.add(new SchemeStudy("ADA181","Foundation Studio I", "6(0, 6)","ADA181"));

        return scheme;

    }

    public void setCourse_code(String course_code) {
        this.course_code = course_code;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public void setCredit_hours(String credit_hours) {
        this.credit_hours = credit_hours;
    }

    public void setPre_reqs(String pre_reqs) {
        this.pre_reqs = pre_reqs;
    }

    public String getCourse_code() {
        return course_code;
    }

    public String getCourse_title() {
        return course_title;
    }

    public String getCredit_hours() {
        return credit_hours;
    }

    public String getPre_reqs() {
        return pre_reqs;
    }

    public SchemeStudy(){

    }

    public SchemeStudy(String course_code,String course_title, String credit_hours, String pre_reqs){
        this.course_code = course_code;
        this.course_title = course_title;
        this.credit_hours = credit_hours;
        this.pre_reqs = pre_reqs;
    }
}
