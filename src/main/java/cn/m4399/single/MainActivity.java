/*
 * Hosts the game as a local HTML page in a WebView and links it to native services: an operator
 * SDK for gift codes, an ad SDK for rewarded videos, file storage through FileUtil and a signing
 * check. Control runs in a fixed order. onCreate loads the page, and each finished page load calls
 * initSdk. A successful ad SDK init calls initVideoAd, which checks permissions, and a granted
 * check, immediate or through onRequestPermissionsResult, calls verifySignature. Native code
 * answers the page by evaluating javascript calls such as setVolume and addGem, while the page
 * calls in through the object registered as "Android".
 */
package cn.m4399.single;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;

import com.mob4399.adunion.AdUnionSDK;
import com.mob4399.adunion.AdUnionVideo;
import com.mob4399.adunion.listener.OnAuInitListener;
import com.mob4399.adunion.listener.OnAuVideoAdListener;

import java.util.Date;

public class MainActivity extends Activity {
    private WebView browser;

    /**
     * Time of the last back press that showed the toast; onKeyDown measures the two-second window
     * for a second press from it.
     */
    private long exitTime = 0;
    /**
     * Set only when the ad SDK reports success; until then verifySignature does nothing.
     */
    private boolean isAdInited = false;
    /**
     * Cleared when a video starts showing and set when it completes, so onVideoAdClosed grants the
     * reward only for a video watched to the end.
     */
    private boolean isCompleteVideo = false;
    private SingleOperateCenter mOpeCenter;
    private FileUtil fileUtil;
    private AdUnionVideo videoAd;

    @Override
    @SuppressLint("setJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        browser = findViewById(R.id.web_view);
        fileUtil = new FileUtil();

        WebSettings webSettings = browser.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

        // 缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        // The app cache lives under the app's private files folder.
        String appCacheDir = getFilesDir().getAbsolutePath() + "/_cache";
        webSettings.setAppCachePath(appCacheDir);

        // 注入API
        browser.addJavascriptInterface(new JavascriptObject(), "Android");
        // 页面加载完后初始化 SDK
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // onPageFinished runs on every page load, including reloads, so initSdk and the ad
                // and signature steps after it can run more than once.
                initSdk();
            }
        });

        // 延迟隐藏启动图层
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 1.5 seconds the splash layout is hidden whether or not the page has
                // finished loading.
                LinearLayout imageLayout = findViewById(R.id.imageLayout);
                imageLayout.setVisibility(View.INVISIBLE);
            }
        }, 1500L);

        // The current time in milliseconds as a query parameter gives each launch a different URL,
        // so with LOAD_DEFAULT the cached index.html is not reused.
        browser.loadUrl("file:///android_asset/dist/index.html?v=" + new Date().getTime());
    }

    // 初始化 SDK
    private void initSdk() {
        mOpeCenter = SingleOperateCenter.getInstance();

        new OperateCenterConfig.Builder(this)
                .setDebugEnabled(false)
                .setOrientation(0)
                .setSupportExcess(true)
                .setGameKey("")
                .setGameName("")
                .build();

        mOpeCenter.init(this, null);
        // initVideoAd runs only from the success callback; without it no video ad exists and
        // showVideoAd does nothing.
        AdUnionSDK.init(this, "1992", new OnAuInitListener() {
            @Override
            public void onSucceed() {
                initVideoAd();
            }

            @Override
            public void onFailed(String msg) {
                Toast.makeText(MainActivity.this, "", Toast.LENGTH_LONG).show();
            }
        });
    }

    // 广告 SDK 初始化
    private void initVideoAd() {
        // Set before the ad object is created so that verifySignature, reached through
        // checkPermission below, goes ahead.
        isAdInited = true;

        videoAd = new AdUnionVideo(this, "7841", new OnAuVideoAdListener() {
            @Override
            public void onVideoAdLoaded() {
            }

            @Override
            public void onVideoAdShow() {
                isCompleteVideo = false;
            }

            @Override
            public void onVideoAdFailed(String msg) {
                // 设置 0.3 音量
                callJsOnUiThread("");
                // Restores the page volume that showVideoAd set to 0 before showing the ad.
                callJsOnUiThread("javascript:setVolume(0.3)");
            }

            @Override
            public void onVideoAdClicked() {
            }

            @Override
            public void onVideoAdComplete() {
                isCompleteVideo = true;
            }

            @Override
            public void onVideoAdClosed() {
                // 设置 0.3 音量
                callJsOnUiThread("javascript:setVolume(0.3)");

                // The page gains 5 gems only if onVideoAdComplete fired after the last
                // onVideoAdShow.
                if (isCompleteVideo) {
                    callJsOnUiThread("javascript:addGem(5)");
                }
            }
        });

        // 检查权限后验证签名
        checkPermission();
    }

    // 验证签名
    private void verifySignature() {
        // Returns quietly until the ad SDK has initialised, so the page's checkSignature is not
        // called before then.
        if (!isAdInited) return;

        String signature = Sign.getMD5(this);
        // Passes the MD5 hex of the app's signing certificate to the page's checkSignature
        // function; hex digits need no escaping inside the quoted literal.
        browser.evaluateJavascript("javascript:checkSignature('" + signature + "')", null);
    }

    // 检查权限，通过后验证签名
    private void checkPermission() {
        // Runtime permissions exist only above API 22; on older releases install-time grants
        // apply, so the signature is verified at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int readPhone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int writeStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPhone != PackageManager.PERMISSION_GRANTED
                    || writeStorage != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult with request code 1.
                requestPermissions(new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);
            } else {
                verifySignature();
            }
        } else {
            verifySignature();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both permissions must be granted, in the order requested. An empty result array, which
        // Android delivers when the request is interrupted, counts as denied, so a toast is shown
        // and no verification runs.
        if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                grantResults[1] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "\u6ca1\u6709\u6743\u9650\u65e0\u6cd5\u542f\u52a8\u6e38\u620f\uff01", Toast.LENGTH_LONG).show();
        } else {
            verifySignature();
        }
    }

    /**
     * evaluateJavascript must run on the WebView's thread, and the JavaScript bridge methods run
     * on a background thread, so this helper posts each call through runOnUiThread.
     */
    public void callJsOnUiThread(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                browser.evaluateJavascript(js, null);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ignoring repeats keeps a held key from counting as a second press. A second press within
        // 2000 ms of the first finishes the activity and ends the process; otherwise the toast is
        // shown and the time is recorded.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mOpeCenter is still null if no page ever finished loading, since only initSdk sets it.
        if (mOpeCenter != null) {
            mOpeCenter.destroy();
            mOpeCenter = null;
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        //禁止app字体大小跟随系统字体大小调节
        if (resources != null && resources.getConfiguration().fontScale != 1) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * These methods run on the WebView's JavaScript bridge thread, which is why results for the
     * page go back through callJsOnUiThread.
     */
    class JavascriptObject {
        // 打开网站
        @JavascriptInterface
        public void open() {
            Uri uri = Uri.parse("http://www.game.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        // 打开礼包
        @JavascriptInterface
        public void openGiftView() {
            // mOpeCenter is set in initSdk, so this needs a page load to have finished before the
            // page calls it.
            mOpeCenter.validateGiftCode(MainActivity.this,
                    new SingleOperateCenter.OnGiftCodeValidatedListener() {
                        @Override
                        public void onValidated(String cardID, String cardTypeId) {
                            // A card type not matched below leaves amount at 0, and addGem(0) is
                            // still sent.
                            int amount = 0;

                            if (cardTypeId.equals("")) {
                                amount = 50;
                            } else if (cardTypeId.equals("")) {
                                amount = 20;
                            }

                            callJsOnUiThread("javascript:addGem(" + amount + ")");
                        }
                    });
        }

        // 显示视频广告
        @JavascriptInterface
        public void showVideoAd() {
            // Does nothing until initVideoAd has created the ad. The page is muted first, and its
            // volume is restored by the failure or close callback.
            if (videoAd != null) {
                // 设置音量为0
                callJsOnUiThread("javascript:setVolume(0)");
                // 显示广告
                videoAd.show();
            }
        }

        // 保存文件到存储
        @JavascriptInterface
        public String writeData(String fileName, String data, String encoding) {
            // Returns "true" on success and an empty string on any failure, including a name that
            // leads outside the storage folder.
            return fileUtil.writeData(fileName, data, encoding);
        }

        // 读取外部存储文件
        @JavascriptInterface
        public String readData(String fileName, String encoding) {
            // Returns an empty string when the file is missing, unreadable or outside the storage
            // folder.
            return fileUtil.readData(fileName, encoding);
        }
    }
}
