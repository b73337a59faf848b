/*
 * Static string helpers. They copy a Vector into a String array, treat "true" in any case or "1"
 * as true, and split a string on one character.
 */
package unnamed;

import java.util.Vector;

public final class StringUtil
{
    public static final String[] toStringArray(final Vector vector) {
        final String[] array = new String[vector.size()];
        // copyInto throws ArrayStoreException if any element is not a String.
        vector.copyInto(array);
        return array;
    }
    
    public static final boolean parseBoolean(final String s) {
        if (s != null && ("true".equals(s.toLowerCase()) || "1".equals(s))) {
            return true;
        }
        return false;
    }
    
    public static final String[] split(final String s, final int n) {
        final Vector vector = new Vector<String>();
        int n2;
        int n3;
        // Empty fields are kept: "a,,b" split on ',' gives "a", "" and "b", and "a," gives "a" and
        // "". A null string throws NullPointerException.
        for (n2 = 0; (n3 = s.indexOf(n, n2)) != -1; n2 = n3 + 1) {
            vector.addElement(s.substring(n2, n3));
        }
        vector.addElement(s.substring(n2));
        return toStringArray(vector);
    }
}
