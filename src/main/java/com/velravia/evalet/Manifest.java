/*
 * Declares the app's push-message permission name as a nested string constant.
 */
package com.velravia.evalet;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.velravia.evalet.permission.JPUSH_MESSAGE";
    }
}
