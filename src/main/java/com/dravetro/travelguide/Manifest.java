/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.dravetro.travelguide;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dravetro.paphos.permission.C2D_MESSAGE";
    }
}
