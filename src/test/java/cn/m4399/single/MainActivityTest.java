/*
 * Checks MainActivity's behaviour under Robolectric, with ShadowScriptWebView recording every
 * script sent to the page. setUp fixes the package signature; each test calls launch(), usually
 * fires pageFinished(), then calls the page's JavaScript object directly, answers a permission
 * request or advances the main looper, and asserts on recorded scripts, toasts, dialogs and
 * started intents. The signature call goes out only after the page has finished loading and both
 * permissions are held.
 */
package cn.m4399.single;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import cn.m4399.operate.SingleOperateCenter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScriptWebView.class)
public class MainActivityTest {
    /**
     * The two permissions the activity must request, in this order; assertArrayEquals compares
     * order too.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * One grant result for each entry of PERMISSIONS, paired by index.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    // MD5 of the signature bytes 01 23 45 67 89 ab cd ef
    private static final String SIGNATURE_CALL = "javascript:checkSignature('a1cd1d1fc6491068d91007283ed84489')";

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView browser;
    private ShadowScriptWebView page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These signature bytes must match the hash in SIGNATURE_CALL; changing one means changing
        // the other.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
    }

    private void launch() {
        // setup() takes the activity through create, start and resume; the controller is kept so a
        // test can destroy the activity later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        browser = activity.findViewById(R.id.web_view);
        // Returns the ShadowScriptWebView behind this WebView, giving access to its loaded URL,
        // client, registered interfaces and recorded scripts.
        page = Shadow.extract(browser);
    }

    private void pageFinished() {
        // Robolectric's WebView loads nothing, so this fires the client's page-finished callback
        // by hand with the URL the activity loaded.
        page.getWebViewClient().onPageFinished(browser, page.getLastLoadedUrl());
    }

    private MainActivity.JavascriptObject android() {
        // Fetches the object registered under the name "Android", so tests call its methods as
        // page JavaScript would; the cast fails if another type is registered there.
        return (MainActivity.JavascriptObject) page.getJavascriptInterface("Android");
    }

    private void idleFor(long millis) {
        // Runs main-looper tasks due within the given time; idleFor(0) runs only tasks already
        // due, such as posted runnables.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchOpensPageWithSettingsAndHidesStartUpLayer() {
        launch();

        assertTrue(page.getLastLoadedUrl().startsWith("file:///android_asset/dist/index.html?v="));
        WebSettings settings = browser.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertNotNull(android());
        View imageLayout = activity.findViewById(R.id.imageLayout);
        // 1400 ms and then 100 more bracket the moment the layer hides: still VISIBLE at 1400 ms,
        // INVISIBLE by 1500 ms.
        idleFor(1400);
        assertEquals(View.VISIBLE, imageLayout.getVisibility());
        idleFor(100);
        assertEquals(View.INVISIBLE, imageLayout.getVisibility());
    }

    @Test
    public void sdkStartSendsSignatureOnceThePageHasLoaded() {
        // Granting before launch lets the activity find both permissions held, so it makes no
        // request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        launch();
        // Nothing is sent before the page reports that it has loaded.
        assertTrue(page.scripts.isEmpty());

        pageFinished();
        assertEquals(Collections.singletonList(SIGNATURE_CALL), page.scripts);

        // Destroying the activity must leave the operate center ended, so validateGiftCode then
        // throws IllegalStateException.
        controller.destroy();
        assertThrows(IllegalStateException.class,
                () -> SingleOperateCenter.getInstance().validateGiftCode(activity, null));
    }

    @Test
    public void missingPermissionsAreRequestedAndTheAnswerDecides() {
        launch();
        pageFinished();
        // With nothing granted before launch, the finished page triggers a request with code 1 for
        // both PERMISSIONS.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertTrue(page.scripts.isEmpty());

        // Empty arrays are what Android delivers when a request is interrupted; one toast and no
        // signature call are expected.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]); // request interrupted
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(page.scripts.isEmpty());

        // One denied entry out of two blocks start-up and shows the toast checked next.
        activity.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("\u6ca1\u6709\u6743\u9650\u65e0\u6cd5\u542f\u52a8\u6e38\u620f\uff01",
                ShadowToast.getTextOfLatestToast());
        assertTrue(page.scripts.isEmpty());

        // Once both entries are granted the signature call goes out, exactly once.
        activity.onRequestPermissionsResult(1, PERMISSIONS, GRANTED);
        assertEquals(Collections.singletonList(SIGNATURE_CALL), page.scripts);
    }

    @Test
    public void rewardedVideoMutesThenRestoresVolumeAndGivesGems() {
        launch();
        pageFinished();
        // Runs the posted load notification so the video counts as loaded before showVideoAd is
        // called.
        idleFor(0);

        android().showVideoAd();
        // The whole sequence and its order are asserted: mute, restore the volume to 0.3, then 5
        // gems.
        assertEquals(Arrays.asList("javascript:setVolume(0)", "javascript:setVolume(0.3)", "javascript:addGem(5)"),
                page.scripts);
    }

    @Test
    public void videoShownBeforeItLoadedRestoresVolumeWithoutGems() {
        // Without idleFor(0) the load notification never runs, so show() reports a failure.
        launch();
        pageFinished();

        android().showVideoAd();
        // The failure path still leaves restoring the volume as the last script, and gives no
        // gems.
        assertEquals("javascript:setVolume(0.3)", page.scripts.get(page.scripts.size() - 1));
        assertFalse(page.scripts.contains("javascript:addGem(5)"));
    }

    private void enterGiftCode(String code) {
        android().openGiftView();
        // The latest dialog is the one validateGiftCode shows, and its view is the EditText for
        // the code.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main looper before the test asserts.
        idleFor(0);
    }

    @Test
    public void giftCodeGivesGemsOnlyWhenValidated() {
        // Registered before launch; the code lives in a static map, so it stays known for the rest
        // of the run.
        SingleOperateCenter.registerGiftCode("GIFT-50", "card-1", "");
        launch();
        pageFinished();

        // An unknown code shows one toast and sends nothing to the page.
        enterGiftCode("UNKNOWN");
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(page.scripts.isEmpty());

        enterGiftCode("GIFT-50");
        // The registered code gives 50 gems and nothing else.
        assertEquals(Collections.singletonList("javascript:addGem(50)"), page.scripts);
    }

    @Test
    public void openStartsViewIntentForWebsite() {
        launch();
        android().open();

        // Returns the intent the activity passed to startActivity, expected here to be a VIEW
        // intent for the game's site.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.game.example"), intent.getData());
    }

    @Test
    public void saveAndLoadStayInsideTheDataFolder() {
        launch();
        // Round-trips text with a non-ASCII character, so the named charset must be used on both
        // write and read.
        android().writeData("save1", "gems 42 \u00fc", "utf8");
        assertEquals("gems 42 \u00fc", android().readData("save1", "utf8"));

        // A name containing .. must not leave the data folder: the read returns an empty string
        // and no file named escaped appears at the external storage root.
        android().writeData("../escaped", "x", "utf8");
        assertEquals("", android().readData("../escaped", "utf8"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "escaped").exists());
    }

    @Test
    public void firstBackPressToastsAndStays() {
        launch();

        // onKeyDown returning true means the back press was consumed; the first press shows a
        // toast and keeps the activity open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("\u518d\u6309\u4e00\u6b21\u9000\u51fa", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fontScaleStaysOneWhateverTheSystemSets() {
        // Set before launch so the activity starts under a 2x system font scale, yet its
        // configuration must still report 1.
        RuntimeEnvironment.setFontScale(2f);
        launch();

        assertEquals(1f, activity.getResources().getConfiguration().fontScale, 0f);
    }
}
