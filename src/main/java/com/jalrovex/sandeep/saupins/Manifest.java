/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.jalrovex.sandeep.saupins;

public final class Manifest {
    public static final class permission {
        //Push Notification
        public static final String C2D_MESSAGE = "com.jalrovex.sandeep.saupins.permission.C2D_MESSAGE";
    }
}
