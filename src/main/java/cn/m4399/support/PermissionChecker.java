/*
 * Reports whether this process holds every permission in a list, checking each against the Context
 * that ContextProvider stores.
 */
package cn.m4399.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionChecker {
    public static boolean hasPermissions(String[] permissions) {
        Context context = ContextProvider.getContext();
        // Stops at the first permission that is not granted; an empty array returns true.
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
