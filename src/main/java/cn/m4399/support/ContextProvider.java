/*
 * Keeps the application Context in a static field that ContextInitProvider sets; it is null until
 * then.
 */
package cn.m4399.support;

import android.content.Context;

public class ContextProvider {
    private static Context sContext;

    static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
