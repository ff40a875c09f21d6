/*
 * Downloads a hot-update bundle on a background thread and undoes an unfinished download, keeping
 * state in UpdateSharedPreferences. Each outcome is reported as a broadcast whose Tag extra is
 * "0", "1" or "2". setData must be called with an InfoObj holding a PatchObj before checkUpdate,
 * because the worker thread reads its url.
 */
package cn.reactnative.modules.update;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import util.InfoObj;
import util.UpdateSharedPreferences;

/**
 * 热更新的下载与回滚, 结果以广播的 Tag 告知: "0" 成功, "1" 失败, "2" 回滚
 */
public class UpdateContext {
    private InfoObj infoObj;

    public void setData(InfoObj infoObj) {
        this.infoObj = infoObj;
    }

    /**
     * 在工作线程中下载热更新文件
     */
    public void checkUpdate(final Activity activity) {
        final UpdateSharedPreferences sp = new UpdateSharedPreferences(activity);
        final File file = new File(activity.getFilesDir(), "index.android.bundle");
        // The path is stored and newBundleType is cleared before the download starts. An
        // interrupted run then leaves a path that Rollback can delete, while ReactMainActivity
        // keeps loading the shipped bundle.
        sp.setBundlePath(file.getPath());
        sp.setNewBundleType(false);
        new Thread() {
            @Override
            public void run() {
                String tag = "0";
                try (InputStream in = new URL(infoObj.getPatchObj().getUrl()).openStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    // These flags are set only after the whole stream has been written; any
                    // exception skips them and sends tag "1".
                    sp.setFirstTime(false);
                    sp.setFirstTimeOK(true);
                    sp.setNewBundleType(true);
                } catch (Exception e) {
                    tag = "1";
                }
                broadcast(activity, tag);
            }
        }.start();
    }

    /**
     * 删除未下载完成的文件, 恢复使用自带的 bundle
     */
    public void Rollback(Activity activity, boolean notify) {
        UpdateSharedPreferences sp = new UpdateSharedPreferences(activity);
        new File(sp.getBundlePath()).delete();
        sp.setBundlePath("");
        sp.setFirstTime(true);
        if (notify) {
            broadcast(activity, "2");
        }
    }

    private static void broadcast(Activity activity, String tag) {
        activity.sendBroadcast(new Intent("android.intent.action.update").putExtra("Tag", tag));
    }
}
