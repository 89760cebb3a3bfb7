package com.evrero.app;

public final class Manifest {
    public static final class permission {
        /**
         * Full permission name, namespaced under the com.evrero.app package.
         */
        public static final String JPUSH_MESSAGE="com.evrero.app.permission.JPUSH_MESSAGE";
    }
}
