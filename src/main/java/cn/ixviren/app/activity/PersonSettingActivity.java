/*
 * Settings screen that shows the installed version name and the size of the json cache, with rows
 * for account, notifications, an update check, clearing the cache, the about page and logout. The
 * update check fetches the server's version and compares it with the installed versionName by
 * dotted numeric segments, offering the update activity only when the installed one is older.
 * Logout shows a progress dialog, and when the application-level logout succeeds it finishes this
 * and the main activity, removes the stored password and opens the login screen.
 */
package cn.ixviren.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.web.WebViewActivity;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.dialog.PromptDialog;
import cn.ixviren.app.update.NotificationUpdateActivity;

import com.easemob.EMCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.shangdao.bean.Version;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.FileUtils;
import com.ixviren.util.UIhelp;
import com.ixviren.util.http.DoGet;

import java.io.File;

import org.sd.core.kit.ResultBean;

@ContentView(R.layout.activity_person_setting)
public class PersonSettingActivity extends cn.ixviren.app.base.BaseActivity {

    @ViewInject(R.id.llexit)
    LinearLayout llExit;

    @ViewInject(R.id.llaccount)
    LinearLayout llAcountSelf;
    @ViewInject(R.id.llabout)
    LinearLayout llAbout;

    @ViewInject(R.id.llnewMessage)
    LinearLayout llnewMessage;
    @ViewInject(R.id.llprivate)
    LinearLayout llPrivate;

    @ViewInject(R.id.cleanCache)
    LinearLayout cleanCache;

    @ViewInject(R.id.fileSize)
    TextView TvfileSize;

    @ViewInject(R.id.verson)
    TextView verson;

    private String appVersion;

    /**
     * The userInfo preferences; logout removes only the password key from them.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initActionBar(getResources().getString(R.string.ll_setting));
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        getCurrenVerson();//获取当前版本
        // Concatenating with an empty string shows "null" if the version lookup failed.
        verson.setText(appVersion + "");
        fileSize();
    }

    /**
     * Measures only the jsonCache directory under the app cache dir; a zero or missing size shows
     * 0KB without going through the formatter.
     */
    private void fileSize() {
        File cacheFile = new File(getCacheDir(), "jsonCache");
        long size = 0;
        size += FileUtils.getDirSize(cacheFile);
        String cacheSize = "0KB";
        if (size > 0) {
            cacheSize = FileUtils.formatFileSize(size);
        }

        TvfileSize.setText(cacheSize);
    }

    private int currentVersionCode;

    /**
     * Reads versionName and versionCode for this package; on NameNotFoundException both keep their
     * default values.
     */
    private void getCurrenVerson() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            appVersion = info.versionName;
            currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.llaccount)
    public void llAccountClick(View v) {

        startIntent(this, AccountActivity.class);
        // Registers this activity with the application under the UIhelp key after starting the
        // account screen.
        IxviRenApplication.addDestoryActivity(this, UIhelp.PERSONSETTINGACTIVITY);
    }

    @OnClick(R.id.llnewMessage)
    public void llnewMessagetClick(View v) {
        startIntent(this, PersonNewMessageActivity.class);
    }

    @OnClick(R.id.llprivate)
    public void llPrivate(View v) {
        // This row runs the version check rather than opening a screen.
        getVersonData();
    }

    @OnClick(R.id.cleanCache)
    public void cleanCache(View view) {

        PromptDialog.newInstance(getFragmentManager(), new PromptDialog.DialogCallback() {

            @Override
            public void onButtonClicked() {
                // Clearing goes through UIhelp, and the label is set to a fixed text instead of
                // being measured again.
                UIhelp.clearAppCache(PersonSettingActivity.this);
                TvfileSize.setText("0kb");

            }
        }, "\u8b66\u544a", "\u786e\u5b9a\u6e05\u9664\u672c\u5730\u7f13\u51b2");
    }

    private void getVersonData() {
        xutisGet(this, "http://203.0.113.10:8080/version/2", null, new DoGet.GetResultJsonListener() {

            @Override
            public void getJson(String resultStr) {
                ParseData(resultStr);
            }
        });

    }

    protected void ParseData(String resultStr) {
        ResultBean<Version> resultBean = ResultBean.getInstance().fromJson(resultStr, Version.class);
        final Version version = resultBean.getBody();
        // Equal strings end with a toast; otherwise the dialog appears only if the installed
        // version is older, and a newer installed version shows nothing.
        if (appVersion.equals(version.getVersion())) {
            AlertUtil.toastText("\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c");
            return;
        } else {
            if (isOlder(appVersion, version.getVersion())) {
                PromptDialog.newInstance(getFragmentManager(), new PromptDialog.DialogCallback() {

                    @Override
                    public void onButtonClicked() {
                        // Passes the download url to the update activity and sets the
                        // application's download flag.
                        Intent it = new Intent(PersonSettingActivity.this, NotificationUpdateActivity.class);
                        it.putExtra("url", version.getUrl());
                        startActivity(it);
                        overridePendingTransition(R.anim.head_in, 0);
                        IxviRenApplication.getInstance().setDownload(true);

                    }

                }, new PromptDialog.DialogCallback() {

                    @Override
                    public void onButtonClicked() {

                    }

                }, "提示", "检测到最新版本，是否更新", R.string.updata_ok, R.string.updata_cancel);
            }
        }
    }

    // 按点分开的各段数字比较版本号：a 比 b 旧时为真
    private static boolean isOlder(String a, String b) {
        // Missing segments count as 0: "1.2" against "1.10" compares 1 with 1, then 2 with 10 and
        // returns true, while "1.2" against "1.2.0" returns false. A non-numeric segment throws
        // NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    @OnClick(R.id.llabout)
    public void llabout(View v) {

        WebViewActivity.startActivity(this, "http://203.0.113.10:8070/about.html", "关于老板根据地");
    }

    @OnClick(R.id.llexit)
    public void llExit(View v) {
        PromptDialog.newInstance(getFragmentManager(), new PromptDialog.DialogCallback() {

            @Override
            public void onButtonClicked() {
                logout();
            }
        }, "温馨提示", "您确定要退出登录吗亲");

    }

    void logout() {
        // Touches outside cannot close it while logout runs.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.Are_logged_out));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        IxviRenApplication.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                // The dialog, activity and preference changes are posted with runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pd.dismiss();
                        finish();
                        // The main activity is finished through the application's static reference
                        // when one is set.
                        if (IxviRenApplication.MAIN_ACTIVITY != null) {
                            IxviRenApplication.MAIN_ACTIVITY.finish();
                        }
                        //清除sp数据
                        SharedPreferences.Editor edit = sp.edit();
                        // Only the password is removed, so other userInfo values remain; commit
                        // writes it before the login screen starts.
                        edit.remove("password");
                        edit.commit();
                        startActivity(new Intent(PersonSettingActivity.this, LoginActivity.class));
                        IxviRenApplication.getInstance().setIsLogin(1);
                        finish();

                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

}
