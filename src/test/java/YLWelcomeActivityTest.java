/*
 * Robolectric tests that drive YLWelcomeActivity against a local UpdateServer started for each
 * test, with PlatformSetting.InfoUrl pointed at it. They check the update flags, which views are
 * visible, dialogs, toasts, and which bundle ReactMainActivity loads. Downloads and server calls
 * run on other threads, so the helpers wait with real sleeps combined with main-looper time.
 */
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yundu.YaLiMaino3590oApp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.reactnative.modules.update.PlatformSetting;
import talnonix.com.controller.ReactMainActivity;
import talnonix.com.controller.YLWelcomeActivity;
import util.UpdateSharedPreferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YLWelcomeActivityTest {
    /**
     * This is a relative path, so the tests must run from the module root.
     */
    private static final String SHIPPED = "src/main/assets/index.android.bundle";
    private static final String NEWER = "console.log('newer');";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File files = app.getCacheDir();
    private final UpdateSharedPreferences sp = new UpdateSharedPreferences(app);
    private HttpServer server;
    private Path bundle;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private void serve(String appWebId, String updateType, String text) throws Exception {
        bundle = Files.write(new File(files, "served").toPath(), text.getBytes("UTF-8"));
        // Port 0 takes a free port, so InfoUrl is rebuilt from the port that was actually bound.
        server = UpdateServer.start(0, appWebId, updateType, bundle);
        PlatformSetting.InfoUrl = "http://localhost:" + server.getAddress().getPort() + "/info";
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, about 5 s of real time and 5 s of looper time. The final check
        // then makes a timeout fail the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean shown(YLWelcomeActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static YLWelcomeActivity launch(boolean pager) throws InterruptedException {
        YLWelcomeActivity activity = Robolectric.buildActivity(YLWelcomeActivity.class).setup().get();
        // Forced-update tests pass false because a dialog appears before the pager.
        if (pager) waitFor(() -> shown(activity, R.id.Vpager));
        return activity;
    }

    private static String text(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    private static String enter(YLWelcomeActivity activity) {
        // The click must start ReactMainActivity; the next started intent launches it, and the
        // text of its content view's first child holds the component name and the bundle text.
        activity.findViewById(R.id.bt_main).performClick();
        ReactMainActivity react = Robolectric.buildActivity(ReactMainActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        return ((TextView) ((ViewGroup) react.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void withNoServerThePagerShowsAndItsDotsAndEnterButtonFollowThePage() throws Exception {
        // Nothing is expected to listen on port 1, so the info request fails, yet the pager must
        // still appear.
        PlatformSetting.InfoUrl = "http://localhost:1/info";
        YLWelcomeActivity activity = launch(true);
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.linearlayout_dot);
        Object focused = activity.getDrawable(R.drawable.dot_focused).getConstantState();
        // Moving through pages 0, 1, 0, 1 checks that only the matching dot uses dot_focused and
        // that bt_main is visible only on page 1, both going forward and going back.
        for (int page : new int[]{0, 1, 0, 1}) {
            ((ViewPager) activity.findViewById(R.id.vp_welcome)).setCurrentItem(page, false);
            for (int dot = 0; dot < 2; dot++) {
                assertEquals(dot == page, ((ImageView) dots.getChildAt(dot)).getDrawable().getConstantState() == focused);
            }
            waitFor(() -> shown(activity, R.id.bt_main) == (page == 1));
        }
        assertEquals("YaLiMaino3590oApp\n" + text(SHIPPED), enter(activity));
    }

    @Test
    public void latestBundleDownloadsNothing() throws Exception {
        // The served text equals the shipped bundle, so a matching MD5 gets type "0" from the
        // server and the stored path must stay empty.
        serve("23590", "1", text(SHIPPED));
        launch(true);
        assertEquals("", sp.getBundlePath());
    }

    @Test
    public void normalUpdateDownloadsThenShowsThePager() throws Exception {
        serve("23590", "1", NEWER);
        YLWelcomeActivity activity = launch(true);
        assertTrue(sp.getNewBundleType() && sp.getFirstTimeOK() && !sp.getFirstTime());
        assertEquals("YaLiMaino3590oApp\n" + NEWER, enter(activity));
        // After a completed update, a second launch must send no further broadcast, meaning it
        // does not download again.
        int sent = shadowOf(app).getBroadcastIntents().size();
        launch(true);
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void silentUpdateShowsThePagerAtOnceAndStillDownloads() throws Exception {
        serve("23590", "2", NEWER);
        launch(true);
        waitFor(sp::getNewBundleType);
    }

    private static AlertDialog answer(AlertDialog previous, int button) throws InterruptedException {
        // Waits for a dialog newer than previous and checks that Back does not dismiss it. It then
        // clicks the given button and runs one queued main-looper task.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        return dialog;
    }

    @Test
    public void forcedUpdateAsksFirst() throws Exception {
        serve("23590", "3", NEWER);
        // An activity destroyed right after creation must never show a dialog once the server
        // answers.
        Robolectric.buildActivity(YLWelcomeActivity.class).create().destroy();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        YLWelcomeActivity cancelled = launch(false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        PackageInfo other = new PackageInfo();
        other.packageName = "other";
        // A Tag-less update broadcast sent from another package's context must leave the dialog
        // showing and answerable.
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext("other", 0).sendBroadcast(new Intent("android.intent.action.update"));
        AlertDialog dialog = answer(null, AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> shown(cancelled, R.id.Vpager));
        assertEquals("", sp.getBundlePath());

        YLWelcomeActivity updated = launch(false);
        // Passing the old dialog makes answer wait for the new activity's own dialog.
        dialog = answer(dialog, AlertDialog.BUTTON_POSITIVE);
        // The progress view shows during the download and must hide again when the pager appears,
        // along with a success toast.
        assertTrue(shown(updated, R.id.updateProgre));
        waitFor(() -> shown(updated, R.id.Vpager) && !shown(updated, R.id.updateProgre));
        assertEquals(updated.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());

        // With the served file deleted, /bundle answers 404, so the next forced download fails and
        // a failure toast is shown.
        Files.delete(bundle);
        YLWelcomeActivity failed = launch(false);
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shown(failed, R.id.Vpager));
        assertEquals(failed.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unfinishedDownloadIsRolledBack() throws Exception {
        serve("23590", "1", NEWER);
        // A stored path to a one-byte file, with newBundleType never set, looks like an
        // interrupted download. Launching must delete the file and clear the path.
        File partial = Files.write(new File(files, "partial").toPath(), new byte[1]).toFile();
        sp.setBundlePath(partial.getPath());
        launch(true);
        assertFalse(partial.exists());
        assertEquals("", sp.getBundlePath());
    }
}
