/*
 * Declares this package's custom permission name as a string constant.
 */
package com.tellenex.teletubbiesplaytime;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tellenex.teletubbiesplaytime.permission.C2D_MESSAGE";
    }
}
