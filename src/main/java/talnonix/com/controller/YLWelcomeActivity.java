/*
 * Runs the welcome screen. It checks a hot-update server in the background, then shows a two-page
 * image guide whose last page reveals a button that opens ReactMainActivity. onCreate builds the
 * pager and dots, registers UpdateReceiver, then sends an MD5 of the current bundle to the server
 * on a worker thread. The worker posts the result to the main-thread handler, which rolls back,
 * starts an update, asks the user through UPshowDialog, or calls IntentReact directly. When an
 * update ends, UpdateReceiver reacts to its broadcast and calls IntentReact. The worker thread
 * replaces infoObj, and the handler and receiver then read it.
 */
package talnonix.com.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.reactnative.modules.update.MD5Util;
import cn.reactnative.modules.update.PlatformSetting;
import cn.reactnative.modules.update.UpdateContext;

import com.yundu.YaLiMaino3590oApp.R;

import java.util.ArrayList;
import java.util.List;

import talnonix.com.FilterR;
import talnonix.com.commonutil.CommonUtil;

import util.HttpClientUtil;
import util.InfoObj;
import util.UpdateSharedPreferences;

/**
 * 欢迎界面Activity
 */
public class YLWelcomeActivity extends Activity {
    private static final int ANIMATION_TIME = 3500;
    private SharedPreferences preferences;
    /**
     * Prefixed to CommonUtil.appId to form the id sent to the server, so the request id is "2"
     * followed by the app id.
     */
    private String BundleType ="2";//热更新文件类型
    private Button bt_main;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private List<ImageView> mDots;
    /**
     * The length of this array sets both the number of guide pages and the number of dots, and its
     * last index is the page that shows bt_main.
     */
    private int[] imgId = new int[]{R.drawable.start_up_1, R.drawable.start_up_2};
    private LinearLayout mLinearLayout;
    private List<View> data;
    private UpdateReceiver updateReceiver;
    /**
     * Starts as an empty instance and is overwritten by the worker thread in loadCodePushData. The
     * handler and UpdateReceiver read it only after that message is posted.
     */
    private InfoObj infoObj = new InfoObj();
    private RelativeLayout pagerLayout;
    private RelativeLayout updateProgre;
    private UpdateSharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        preferences = getSharedPreferences("React", MODE_PRIVATE);
        bt_main = findViewById(R.id.bt_main);
        viewPager = findViewById(R.id.vp_welcome);
        pagerLayout = findViewById(R.id.Vpager);
        mLinearLayout = findViewById(R.id.linearlayout_dot);
        // Must run after viewPager and mLinearLayout are looked up, because it sets the adapter
        // and adds the dot views to them.
        initData();
        //热更新进度UI
        updateProgre = findViewById(R.id.updateProgre);
        // Alpha 180 of 255 makes the progress overlay's background partly see-through.
        updateProgre.getBackground().setAlpha(180);
        //注册接收器
        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.update");
        // Registered before the server request starts, so a broadcast from the update flow cannot
        // arrive unheard. Only senders holding the package's UPDATE permission are delivered.
        registerReceiver(updateReceiver, intentFilter, getPackageName() + ".permission.UPDATE", null);
        sp = new UpdateSharedPreferences(this);
        // Stays empty when neither preference flag is set. In that case the server gets an empty
        // checksum.
        String md5 = "";
        if (sp.getFirstTime()) {
            md5 = MD5Util.getMD5Checksum(this, true);
        } else if (!sp.getFirstTime() && sp.getFirstTimeOK()) {
            md5 = MD5Util.getMD5Checksum(this, false);
        }

        loadCodePushData(BundleType+CommonUtil.appId,md5);
    }

    /**
     * 获取热更新的数据
     *
     * @param appWebId 热更新文件类型与应用ID
     * @param md5      MD5校验值
     */
    private void loadCodePushData(final String appWebId, final String md5) {
        // The network call runs off the main thread. Its result goes back through handler, so all
        // view changes happen on the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpClientUtil httpClientUtil = new HttpClientUtil();
                infoObj = httpClientUtil.getInfo(PlatformSetting.InfoUrl, appWebId, md5);
                // Message 0 carries the info only when there is no error and a patch exists.
                // Anything else sends message 1, which goes straight to the guide.
                if (!infoObj.getError() && infoObj.getPatchObj() != null) {
                    handler.obtainMessage(0, infoObj).sendToTarget();
                } else {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        };
        thread.start();
    }

    /**
     * 界面跳转
     */
    public void IntentReact() {
        pagerLayout.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(new ViewPagerChange());
        bt_main.setOnClickListener(new ButtonClick());
    }

    private void startImageAnim() {
        ImageView imageView = findViewById(R.id.welcome_main_loading_img);
    }

    /**
     * Android热更新的接收器
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Tag extra carries the update outcome. The branch taken also depends on the
            // update type from the earlier server reply in infoObj.
            String Tag = intent.getExtras().getString("Tag");
            if (Tag.equals("0")) {
                // For types "0" and "2" nothing is done here, because the handler already called
                // IntentReact for them.
                switch (infoObj.getWebObj().getUpdateType()) {
                    case "1":
                        //一般更新,成功后直接进入应用
                        IntentReact();
                        break;
                    case "3":
                        //强制更新
                        Toast.makeText(YLWelcomeActivity.this, getString(R.string.update_success), Toast.LENGTH_LONG).show();
                        IntentReact();
                        break;
                    case "0":
                        break;
                    case "2":
                        break;
                }
            } else if (Tag.equals("1")) {
                // On Tag "1", types other than "1" and "3" do not show the guide from this branch.
                switch (infoObj.getWebObj().getUpdateType()) {
                    case "1":
                        //一般更新,失败后进入应用
                        IntentReact();
                        break;
                    case "3":
                        //强制更新失败，提示后进入应用
                        Toast.makeText(YLWelcomeActivity.this, getString(R.string.update_failed), Toast.LENGTH_LONG).show();
                        IntentReact();
                        break;
                }
            } else {
                IntentReact();
            }
            // Hides the overlay that was shown when the user confirmed the update dialog.
            updateProgre.setVisibility(View.GONE);
            //广播接收器反注册
            if (updateReceiver != null) {
                context.unregisterReceiver(updateReceiver);
                updateReceiver = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    /**
     * 强制更新的提示框
     *
     * @param infoObj 热更新数据
     */
    public void UPshowDialog(final InfoObj infoObj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose update or cancel. Cancel goes straight to the
        // guide without updating.
        builder.setMessage(getString(R.string.update_prompt)).setCancelable(false)
                .setPositiveButton(getString(R.string.update_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The overlay stays up until UpdateReceiver hides it after the update
                        // broadcast.
                        updateProgre.setVisibility(View.VISIBLE);
                        UpdateContext updateContext = new UpdateContext();
                        updateContext.setData(infoObj);
                        updateContext.checkUpdate(YLWelcomeActivity.this);
                    }
                }).setNegativeButton(getString(cn.sharesdk.onekeyshare.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //取消更新，进入应用
                IntentReact();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void initData() {

        // Each drawable becomes one full-page, center-cropped image view, in array order.
        data = new ArrayList<View>();
        for (int i = 0; i < imgId.length; i++) {
            ImageView imgView = new ImageView(this);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgView.setImageResource(imgId[i]);
            data.add(imgView);

        }
        /** 定义小圆点 **/
        mDots = new ArrayList<ImageView>();
        for (int i = 0; i < imgId.length; i++) {
            ImageView imgView = new ImageView(this);
            // Each dot is 6dp square with a 6dp margin on every side, converted to pixels for the
            // current screen density.
            int width = Dp2Px(this, 6);
            int height = Dp2Px(this, 6);
            LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(width, height); // 定义宽高
            int leftMargin = Dp2Px(this, 6);
            laParams.setMargins(leftMargin, leftMargin, leftMargin, leftMargin);
            imgView.setLayoutParams(laParams);
            imgView.setImageResource(R.drawable.dot_normal);
            mLinearLayout.addView(imgView);
            mDots.add(imgView);
        }
        // 初始化时选中的原点
        mDots.get(0).setImageResource(R.drawable.dot_focused);

        adapter = new ViewPagerAdapter(data);
        viewPager.setAdapter(adapter);
    }

    /**
     * dip、dp转化成px
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 6dp at density 2.75 gives 16.5 + 0.5 = 17.0,
        // which truncates to 17 px.
        return (int) (dp * scale + 0.5f);
    }

    public class ButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the React screen without finishing this activity, so Back returns to the
            // guide.
            Intent intent = new Intent();
            intent.setClass(YLWelcomeActivity.this, ReactMainActivity.class);
            startActivity(intent);
        }

    }

    public class ViewPagerChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Called repeatedly while scrolling, so the fade-in starts only as the button appears.
            if (position == imgId.length - 1) {
                if (bt_main.getVisibility() != View.VISIBLE) {
                    bt_main.setVisibility(View.VISIBLE);
                    AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
                    alpha.setDuration(1000);
                    bt_main.startAnimation(alpha);
                }
            } else {
                // On any earlier page the button is hidden again, so it fades in afresh each time
                // the last page is reached.
                bt_main.setVisibility(View.GONE);
            }
        }

        /**
         * 选中页面时，所有圆点恢复为普通状态，当前页对应的圆点设为选中状态
         */
        @Override
        public void onPageSelected(int position) {
            for (ImageView img : mDots) {
                img.setImageResource(R.drawable.dot_normal);
            }
            // The position indexes mDots directly, which works because there is exactly one dot
            // per page.
            mDots.get(position).setImageResource(R.drawable.dot_focused);
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //CodePush调用更新方法
                    if (!sp.getNewBundleType() && !sp.getBundlePath().equals("")) {
                        UpdateContext updateContext = new UpdateContext();
                        updateContext.Rollback(YLWelcomeActivity.this, true);
                    } else {
                        switch (infoObj.getWebObj().getUpdateType()) {
                            case "0":
                                //版本已经是最新版
                                IntentReact();
                                break;
                            case "1":
                                // Type "1" starts the update and waits for UpdateReceiver to show
                                // the guide after the broadcast.
                                UpdateContext updateContext = new UpdateContext();
                                updateContext.setData(infoObj);
                                updateContext.checkUpdate(YLWelcomeActivity.this);
                                break;
                            case "2":
                                // Type "2" starts the update and shows the guide at once, without
                                // waiting for the broadcast.
                                UpdateContext updateContext1 = new UpdateContext();
                                updateContext1.setData(infoObj);
                                updateContext1.checkUpdate(YLWelcomeActivity.this);
                                IntentReact();
                                break;
                            case "3":
                                // The dialog is shown only while the activity still exists,
                                // because the reply can arrive after the user has left the screen.
                                if (!isDestroyed()) {
                                    UPshowDialog(infoObj);
                                }
                                break;
                        }
                    }
                    break;
                case 1:
                    //服务器出错或没有更新数据
                    IntentReact();
                    break;
            }
        }
    };
}
