/*
 * Drives one scripted start of MainActivity and prints what it did. It fakes the package
 * signature, builds the activity through resume, fires the page-finished callback, answers any
 * permission request, then advances the main looper by 1.5 s. The ShadowScriptWebView config makes
 * the WebView record each evaluated script, which the loop at the end prints.
 */
package cn.m4399.single;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app's start: runs MainActivity under Robolectric (mvn test -Dtest=AppLauncher).
 * It plays the host's part only (the APK's signature, the page reporting it has finished loading,
 * the user granting the permission request, 1.5 s passing) and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScriptWebView.class)
public class AppLauncher {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built so any read of the package signature during its start
        // sees this value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("a1b2c3d4e5f6")};

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView browser = activity.findViewById(R.id.web_view);
        ShadowScriptWebView page = Shadow.extract(browser);
        View imageLayout = activity.findViewById(R.id.imageLayout);
        System.out.println("URL loaded: " + page.getLastLoadedUrl());
        System.out.println("start-up layer hidden: " + (imageLayout.getVisibility() != View.VISIBLE));

        // Robolectric's WebView loads no page, so the page-finished callback is fired by hand with
        // the URL the activity loaded; the tests show the app waits for it before requesting
        // permissions or sending the signature.
        page.getWebViewClient().onPageFinished(browser, page.getLastLoadedUrl());
        System.out.println("page finished loading");
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Null when the app made no permission request.
        if (request != null) {
            System.out.println("permissions requested: " + String.join(", ", request.requestedPermissions)
                    + "; the user grants them");
            // Grants at app level first so later permission checks pass, then delivers the
            // callback; the two GRANTED entries pair by index with the two permissions the tests
            // expect.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }

        // Runs every main-looper task due within the next 1500 ms, which covers the delayed hiding
        // of the start-up layer that MainActivityTest times at 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("1.5 s later, start-up layer hidden: " + (imageLayout.getVisibility() != View.VISIBLE));
        for (String script : page.scripts) {
            System.out.println("call into the page: " + script);
        }
        System.out.println("toasts shown: " + ShadowToast.shownToastCount()
                + (ShadowToast.shownToastCount() > 0 ? ", the last: " + ShadowToast.getTextOfLatestToast() : ""));
    }
}
