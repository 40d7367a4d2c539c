/*
 * Exposes this package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.ixronia.cookiemania.gp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixronia.cookiemania.gp.permission.C2D_MESSAGE";
    }
}
