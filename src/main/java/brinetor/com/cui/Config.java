/*
 * Static settings for the package: two base URLs, a dining flag and a version string.
 */
package brinetor.com.cui;

public class Config {

    static String base_URL = "http://portal-eight.example:8082/";
    static String base_URL_2 = "http://staff-portal.example:8088/";
    static Boolean dining = false;
    static String current_Version = "3";

}
