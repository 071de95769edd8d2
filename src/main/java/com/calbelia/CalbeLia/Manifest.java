package com.calbelia.CalbeLia;

/** THIS IS A STUB CLASS.  Resources have been directly written into the .apk file. */
public final class Manifest {
    public static final class permission {
        /**
         * Exact permission string; any change must match wherever this permission is declared.
         */
        public static final String MESSAGE="org.agoo.android.permission.MESSAGE";
    }
}
