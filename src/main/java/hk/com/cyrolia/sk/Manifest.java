/*
 * Holds one permission name as a string constant, grouped in a nested class.
 */
package hk.com.cyrolia.sk;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "hk.com.cyrolia.sk.permission.C2D_MESSAGE";
    }
}
