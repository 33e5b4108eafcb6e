/*
 * Static helpers that read device identifiers, location and network state through Android system
 * services, each obtaining its Context through getContext. The telephony and location readers
 * consult PermissionChecker before querying their managers. They return empty strings or -1 values
 * when a service or reading is unavailable. getUniqueId chains several sources: the telephony
 * device id first, then the Wi-Fi MAC address, then ANDROID_ID. isWifi is built on the string that
 * getNetworkType returns.
 */
package cn.m4399.support;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

public class DeviceInfo {
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        ContentResolver contentResolver = getContext().getContentResolver();
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
    }

    private static Context getContext() {
        return ContextProvider.getContext();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        // Starts empty, so a refused permission check, a null manager, a null device id or an
        // exception all lead to an empty string; exceptions are logged through Logger.
        String imei = "";

        if (PermissionChecker.hasPermissions(new String[]{})) {
            try {
                TelephonyManager tm = ((TelephonyManager) getContext()
                        .getSystemService(Context.TELEPHONY_SERVICE));
                if (tm != null && tm.getDeviceId() != null) {
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                Logger.e("Get Imei failed: %s", e.getMessage());
            }
        }

        return imei;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSubscriberId() {
        TelephonyManager manager = ((TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE));
        String subscriberId = "";
        try {
            if (PermissionChecker.hasPermissions(new String[]{}) && manager != null) {
                subscriberId = manager.getSubscriberId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getSubscriberId can return null, which is turned into an empty string here.
        return subscriberId == null ? "" : subscriberId;
    }

    @SuppressLint("MissingPermission")
    public static double[] getLocation() {
        // Latitude, longitude and accuracy; all three stay -1 when no manager, provider,
        // permission or last fix is available.
        double[] lbs = {-1.0D, -1.0D, -1.0D};
        LocationManager locationManager = ((LocationManager) getContext()
                .getSystemService(Context.LOCATION_SERVICE));
        if (locationManager == null) {
            return lbs;
        }

        List<String> providers = locationManager.getProviders(true);
        if (providers == null) {
            return lbs;
        }
        String locationProvider = null;
        // The network provider is preferred over GPS when both are enabled; with neither, the -1
        // array is returned.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        }

        boolean hasLocationPermission = PermissionChecker.hasPermissions(new String[]{});
        if (locationProvider != null && hasLocationPermission) {
            // Only a cached last fix is read and no new location request is made, so a device with
            // no stored fix returns the -1 array.
            Location location = locationManager.getLastKnownLocation(locationProvider);
            if (location == null) {
                return lbs;
            }

            return new double[]{
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getAccuracy()
            };
        }

        return lbs;
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress2() {
        WifiManager wifiMan = (WifiManager) getContext()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiMan != null && wifiMan.getConnectionInfo() != null) {
            // Returns whatever the platform reports for the address; an empty string comes back
            // only when the manager or the connection info is missing.
            return wifiMan.getConnectionInfo().getMacAddress();
        }
        return "";
    }

    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "NO NETWORK";
        }

        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // A missing or unavailable active network counts as no network before any type is checked.
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return "NO NETWORK";
        }

        // Wi-Fi that is connected or connecting takes precedence over mobile, even when mobile is
        // also up.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null
                    && (state == NetworkInfo.State.CONNECTED
                    || state == NetworkInfo.State.CONNECTING)) {
                return "WIFI";
            }
        }

        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo == null
                || networkInfo.getState() == null
                || (networkInfo.getState() != NetworkInfo.State.CONNECTED
                && networkInfo.getState() != NetworkInfo.State.CONNECTING)) {
            return "NO NETWORK";
        }

        // The subtype constant selects the generation; LTE is the only subtype mapped to 4G.
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                // Unlisted subtypes fall back to the subtype name, so TD-SCDMA, WCDMA and CDMA2000
                // still map to 3G; anything else is reported as MOBILE.
                String netName = networkInfo.getSubtypeName();
                if (netName.equalsIgnoreCase("TD-SCDMA")
                        || netName.equalsIgnoreCase("WCDMA")
                        || netName.equalsIgnoreCase("CDMA2000")) {
                    return "3G";
                } else {
                    return "MOBILE";
                }
        }

    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = "";
        try {
            if (PermissionChecker.hasPermissions(new String[]{}) && telephonyManager != null) {
                phoneNumber = telephonyManager.getLine1Number();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getLine1Number can return null, which becomes an empty string.
        return phoneNumber == null ? "" : phoneNumber;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getUniqueId() {
        TelephonyManager tm = ((TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE));
        String deviceId = "";
        try {
            if (PermissionChecker.hasPermissions(new String[]{}) && tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A device id is kept if it is all digits and not zero, or if it is not all digits and
        // does not contain "unknown". For example "000000000000000" is rejected and the method
        // falls through to the MAC address.
        if (!TextUtils.isEmpty(deviceId)) {
            if (deviceId.matches("[0-9]+")) {
                if (Long.valueOf(deviceId) != 0) {
                    return deviceId;
                }
            } else if (!deviceId.contains("unknown")) {
                return deviceId;
            }
        }

        deviceId = getWifiMacAddress();
        // String concatenation turns a null ANDROID_ID into the text "null" rather than null.
        String androidId = "" + Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(deviceId) || "".equals(deviceId)) {
            return androidId;
        }

        // Colons are removed. An all-digit MAC whose value is zero, such as "00:00:00:00:00:00"
        // giving "000000000000", is replaced by ANDROID_ID. "02:00:00:00:00:00" gives a nonzero
        // number and is returned as is, and a MAC with hex letters fails the digit test and is
        // also returned unchanged.
        String macDigits = deviceId.replace(":", "");
        if (macDigits.matches("[0-9]+") && Long.valueOf(macDigits) == 0) {
            deviceId = androidId;
        }

        return deviceId;
    }

    @SuppressLint("HardwareIds")
    private static String getWifiMacAddress() {
        WifiManager wifiMan = (WifiManager) getContext()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiMan != null) {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            if (wifiInf != null) {
                return wifiInf.getMacAddress();
            }
        }
        return null;
    }

    public static boolean isWifi() {
        // True only when getNetworkType reached the Wi-Fi branch, meaning an active network is
        // available and Wi-Fi is connected or connecting.
        return "WIFI".equals(getNetworkType());
    }

}
