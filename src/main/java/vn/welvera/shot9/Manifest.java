/*
 * Holds the app's custom permission name as a constant.
 */
package vn.welvera.shot9;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "vn.welvera.shot9.permission.C2D_MESSAGE";
    }
}
