package brinetor.com.cui;

/**
 * A screen with its title (the activity's label) and a back button.
 */
public class How_To_Apply extends Why_CIIT {
}
