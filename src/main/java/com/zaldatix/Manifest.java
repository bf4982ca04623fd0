/*
 * Holds the package's custom C2D_MESSAGE permission name as a string constant.
 */
package com.zaldatix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zaldatix.permission.C2D_MESSAGE";
    }
}
