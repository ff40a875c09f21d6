/*
 * A React Native activity that runs component YaLiMaino3590oApp and chooses its bundle from
 * UpdateSharedPreferences.
 */
package talnonix.com.controller;

import com.facebook.react.ReactActivity;

import util.UpdateSharedPreferences;

/**
 * React Native界面
 */
public class ReactMainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "YaLiMaino3590oApp";
    }

    /**
     * 热更新完成后使用下载的 bundle, 否则为 null (应用自带的 index.android.bundle)
     */
    @Override
    protected String getJSBundleFile() {
        UpdateSharedPreferences sp = new UpdateSharedPreferences(this);
        // Both checks are needed because Rollback empties the path but leaves newBundleType
        // unchanged.
        return sp.getNewBundleType() && !sp.getBundlePath().equals("") ? sp.getBundlePath() : null;
    }
}
