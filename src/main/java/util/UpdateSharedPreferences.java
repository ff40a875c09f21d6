/*
 * Wraps the private "Update" SharedPreferences file with typed accessors for three update flags
 * and the bundle path. Every instance opens the same file, so instances created in different
 * classes share values. The setters use apply(), which updates memory at once and writes to disk
 * asynchronously.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 热更新状态
 */
public class UpdateSharedPreferences {
    private final SharedPreferences preferences;

    public UpdateSharedPreferences(Context context) {
        preferences = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
    }

    /**
     * The defaults describe a fresh install: firstTime is true, firstTimeOK and newBundleType are
     * false, and bundlePath is empty.
     */
    public boolean getFirstTime() {
        return preferences.getBoolean("firstTime", true);
    }

    public void setFirstTime(boolean firstTime) {
        preferences.edit().putBoolean("firstTime", firstTime).apply();
    }

    public boolean getFirstTimeOK() {
        return preferences.getBoolean("firstTimeOK", false);
    }

    public void setFirstTimeOK(boolean firstTimeOK) {
        preferences.edit().putBoolean("firstTimeOK", firstTimeOK).apply();
    }

    public boolean getNewBundleType() {
        return preferences.getBoolean("newBundleType", false);
    }

    public void setNewBundleType(boolean newBundleType) {
        preferences.edit().putBoolean("newBundleType", newBundleType).apply();
    }

    public String getBundlePath() {
        return preferences.getString("bundlePath", "");
    }

    public void setBundlePath(String bundlePath) {
        preferences.edit().putString("bundlePath", bundlePath).apply();
    }
}
