/*
 * Declares an empty class that holds no fields, methods or state.
 */
package brinetor.com.cui;

public class HttpRequests {
}
