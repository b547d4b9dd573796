package com.pelrotro.divineliturgy;

public final class Manifest {
    public static final class permission {
        /**
         * Fully qualified permission name, prefixed with this app's package name.
         */
        public static final java.lang.String C2D_MESSAGE="com.pelrotro.divineliturgy.permission.C2D_MESSAGE";
    }
}
