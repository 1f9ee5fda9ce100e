/*
 * Argument guards: checkNotNull returns its argument or throws NullPointerException, and
 * checkArgument throws IllegalArgumentException carrying the message's string form when false.
 */
package common;

public final class Checks {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
