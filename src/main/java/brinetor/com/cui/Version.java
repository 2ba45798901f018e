/*
 * Holds a version number and a message, with no behavior of its own.
 */
package brinetor.com.cui;

class Version {
    Integer version;
    String message;
}
