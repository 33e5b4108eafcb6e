/*
 * Checks DeviceInfo's static lookups under Robolectric: the unique id and its fallbacks, the
 * last-known location, and the naming of the network type. setUp creates ContextInitProvider
 * first, so ContextProvider holds the application context before any lookup runs. Each test then
 * changes Robolectric's shadowed system services between calls, so one test walks DeviceInfo
 * through several cases in turn and every assertion depends on the state the earlier steps left
 * behind.
 */
package cn.m4399.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private Application app;

    @Before
    public void setUp() {
        // The host creates the manifest's provider at the app's start.
        Robolectric.setupContentProvider(ContextInitProvider.class);
        // The same Application whose shadowed services the tests below change.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void identityFallsBackFromDeviceIdToMacToAndroidId() {
        // Grants the phone-state permission that reading the device id needs on Android.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", DeviceInfo.getAndroidId());

        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("864512345678901");
        // A device id, when present, wins over the Wi-Fi MAC address and the Android id.
        assertEquals("864512345678901", DeviceInfo.getUniqueId());

        // With the device id cleared, the Wi-Fi MAC address is expected next.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("12:34:56:78:9a:bc");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        assertEquals("12:34:56:78:9a:bc", DeviceInfo.getUniqueId());

        // An all-zero MAC is not accepted, so the lookup falls through to the Android id set at
        // the start of the test.
        shadowOf(wifiInfo).setMacAddress("00:00:00:00:00:00");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        assertEquals("a1b2c3d4", DeviceInfo.getUniqueId());
    }

    /**
     * Builds a Location with only its provider, coordinates and accuracy set; the accuracy becomes
     * the third value in getLocation's result.
     */
    private static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void locationPrefersNetworkThenGps() {
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
                fix(LocationManager.NETWORK_PROVIDER, 30.25, 120.5, 40f));
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(LocationManager.GPS_PROVIDER, 31.5, 121.25, 5f));
        // With both providers enabled the network fix wins even though GPS is more accurate (40 m
        // against 5 m), giving {latitude, longitude, accuracy} = {30.25, 120.5, 40}.
        assertArrayEquals(new double[]{30.25, 120.5, 40}, DeviceInfo.getLocation(), 1e-9);

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Disabling the network provider switches the result to the GPS fix, {31.5, 121.25, 5}.
        assertArrayEquals(new double[]{31.5, 121.25, 5}, DeviceInfo.getLocation(), 1e-9);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With no provider enabled, each of the three values is -1, compared with zero tolerance.
        assertArrayEquals(new double[]{-1, -1, -1}, DeviceInfo.getLocation(), 0);
    }

    private static NetworkInfo network(int type, int subtype, String subtypeName, NetworkInfo.State state) {
        // Builds an available NetworkInfo with the given type, subtype and state; setSubtype then
        // sets the subtype name as well.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, subtype, true, state);
        info.setSubtype(subtype, subtypeName);
        return info;
    }

    private static void connect(ShadowConnectivityManager connectivity, NetworkInfo info) {
        // Registers the info both as the active network and as the one returned for its type.
        connectivity.setActiveNetworkInfo(info);
        connectivity.setNetworkInfo(info.getType(), info);
    }

    @Test
    public void networkTypeNamesWifiAndMobileGenerations() {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // A connected Wi-Fi network is named WIFI and isWifi is true.
        connect(connectivity, network(ConnectivityManager.TYPE_WIFI, 0, "", NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", DeviceInfo.getNetworkType());
        assertTrue(DeviceInfo.isWifi());

        // Leaves Wi-Fi registered as disconnected under its type while a mobile network becomes
        // the active one.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                network(ConnectivityManager.TYPE_WIFI, 0, "", NetworkInfo.State.DISCONNECTED));
        connect(connectivity, network(ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, "LTE", NetworkInfo.State.CONNECTED));
        // An LTE subtype maps to 4G.
        assertEquals("4G", DeviceInfo.getNetworkType());
        assertFalse(DeviceInfo.isWifi());

        // An NR subtype is expected to give the generic MOBILE, not a generation name.
        connect(connectivity, network(ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_NR, "NR", NetworkInfo.State.CONNECTED));
        assertEquals("MOBILE", DeviceInfo.getNetworkType());

        // The subtype code is unknown, yet 3G is expected from the name WCDMA, so the name also
        // decides the generation.
        connect(connectivity, network(ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_UNKNOWN, "WCDMA", NetworkInfo.State.CONNECTED));
        assertEquals("3G", DeviceInfo.getNetworkType());

        // With no active network the name is NO NETWORK.
        connectivity.setActiveNetworkInfo(null);
        assertEquals("NO NETWORK", DeviceInfo.getNetworkType());
    }
}
