/*
 * Exposes one permission name string constant, as Manifest.permission.C2D_MESSAGE, prefixed with
 * the package name.
 */
package com.veldatro.f1challenge;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.veldatro.f1challenge.permission.C2D_MESSAGE";
    }
}
