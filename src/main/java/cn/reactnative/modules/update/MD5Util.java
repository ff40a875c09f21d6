/*
 * Computes the MD5 of either the shipped asset bundle or the downloaded bundle whose path
 * UpdateSharedPreferences stores, reading it in 8 KB chunks and returning lowercase hex.
 */
package cn.reactnative.modules.update;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import util.UpdateSharedPreferences;

/**
 * JS bundle 的 MD5 校验
 */
public class MD5Util {

    /**
     * 自带的 (true) 或下载的 (false) bundle 的 MD5, 读不到时为 ""
     */
    public static String getMD5Checksum(Context context, boolean asset) {
        try (InputStream in = asset ? context.getAssets().open("index.android.bundle")
                : new FileInputStream(new UpdateSharedPreferences(context).getBundlePath())) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            // Signum 1 keeps the number positive and %032x restores leading zero digits, so the
            // result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            // Any failure, including an empty stored path, gives an empty string rather than an
            // exception.
            return "";
        }
    }
}
