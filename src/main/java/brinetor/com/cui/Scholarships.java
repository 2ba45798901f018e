package brinetor.com.cui;

/**
 * A screen with its title (the activity's label) and a back button.
 */
public class Scholarships extends Why_CIIT {
}
