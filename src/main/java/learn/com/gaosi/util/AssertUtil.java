/*
 * Throws the exception the caller built beforehand when the object is null, and otherwise returns.
 */
package learn.com.gaosi.util;

public class AssertUtil {

    public static void throwIfNull(Object object, RuntimeException e) {
        if (object == null) {
            throw e;
        }
    }
}
