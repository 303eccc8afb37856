/*
 * Lets objects act as null placeholders, so isNull treats real null and self-declared null objects
 * alike.
 */
package me.galrara.utils.rxjava2;

public interface EqualsNull {
    public boolean equalsNull();

    public static boolean isNull(Object object) {
        if (object instanceof EqualsNull) {
            if (((EqualsNull)object).equalsNull()) {
                return true;
            }
        }
        return object == null;
    }
}
