package com.tortarel.manmakeup;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the package name com.tortarel.manmakeup.
         */
        public static final String C2D_MESSAGE="com.tortarel.manmakeup.permission.C2D_MESSAGE";
    }
}
