package com.evvitra.elki1914;

public final class Manifest {
    /**
     * The permission name is the app package followed by ".permission.C2D_MESSAGE".
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evvitra.elki1914.permission.C2D_MESSAGE";
    }
}
