/*
 * Computes the lowercase MD5 hex digest of the app's first signing certificate, read through
 * PackageManager with GET_SIGNATURES. MainActivity hands the result to the page for comparison.
 */
package cn.m4399.single;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class Sign {
    /**
     * Returns null if the package's own name cannot be found.
     */
    private static Signature[] getSignatures(Activity activity) {
        try {
            PackageManager pm = activity.getPackageManager();
            String packageName = activity.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getMD5(Activity activity) {
        // A null array from getSignatures makes signatures[0] throw. The catch below logs the
        // exception and the method returns the empty starting value, as it does for any digest
        // failure.
        Signature[] signatures = getSignatures(activity);
        String signatureMd5 = ""; // 签名信息

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // update() 方法用指定的 byte 数组更新摘要
            digest.update(signatures[0].toByteArray());
            // digest() 用于完成哈希计算，返回值为 byte 数组
            byte[] bytes = digest.digest();
            // Each byte becomes two hex digits, so a 16-byte MD5 gives 32 characters. A byte of
            // 0x0a comes back from toHexString as "a" and is padded to "0a".
            StringBuilder hexString = new StringBuilder(bytes.length * 2);
            for (int n = 0; n < bytes.length; n++) {
                // toHexString() 用于以16进制返回整数的字符串表现形式
                // & 0xff 取字节的无符号值
                String hex = Integer.toHexString(0xff & bytes[n]);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }

            signatureMd5 = hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signatureMd5;
    }
}
