/*
 * Unchecked exception thrown when a released or detached connection is used.
 */
package net.lormerio;

public class ConnectionClosedException extends IllegalStateException {
}
