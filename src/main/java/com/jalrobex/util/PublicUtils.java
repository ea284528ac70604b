/*
 * Wraps server interaction for one context: building request URLs, validating JSON replies and
 * checking for an app update. checkVersion posts the current version code, and when the reply
 * state is "1" showAlertDialog offers the update. Confirming downloads the package with a progress
 * notification, compares it with the installed app's signatures through hasSameSignatures, and
 * opens the system installer. Declining an update the reply marks as mandatory closes all
 * activities but one. Network and server errors are reported as toasts through MessageUtil.
 */
package com.jalrobex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrobex.activity.common.ActivityManager;
import com.jalrobex.widget.CustomRequestParams;
import com.jalrobex.yiyao.cn.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicUtils {
    /**
     * Built lazily by getPublicUtils and wraps the same context as this object.
     */
    private PublicUtils utils;
    private Context mContext;
    /**
     * Sent as the uid parameter in every URL; nothing in this class assigns it after declaration,
     * so it stays 0.
     */
    private int uid = 0;

    public PublicUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the no-network toast as a side effect whenever it returns false.
     */
    public boolean isNetworkAvailable() {
        if (AppUtils.isNetworkAvailable(mContext)) {
            return true;
        }

        MessageUtil.alertMessage(mContext, R.string.nonet);

        return false;
    }

    public String createUrl(String method, String projectId) {
        // When StrUtil reports the id empty, "0" is sent instead.
        if (StrUtil.isEmpty(projectId)) {
            projectId = "0";
        }
        String dpi = "";
        // getDpi needs an Activity; if the context is not one, the cast throws, the exception is
        // swallowed and dpi is sent empty.
        try {

            dpi = StrUtil.getDpi((Activity) mContext);
        } catch (Exception e) {
        }
        // Arguments fill the parameters string resource positionally, so their order must match
        // its format placeholders; the current time in milliseconds makes each URL differ from the
        // last.
        String params = mContext.getString(R.string.parameters, StrUtil
                        .getImei(mContext), mContext.getString(R.string.expand),
                mContext.getString(R.string.sys), StrUtil.getVersionName(), String.valueOf(System
                        .currentTimeMillis()), dpi, AppUtils.getVersionCode(mContext), uid,
                method, projectId);

        // The random part is an MD5 of a fixed string, so it is identical on every call; the
        // result has the form clientService?params&random.
        String random = mContext.getString(R.string.parameters_random, StrUtil
                .md5("SIGNING_SALT_PLACEHOLDER"));
        return mContext.getString(R.string.clientService) + "?" + params + "&"
                + random;
    }

    public String getSource() {
        String source = mContext.getString(R.string.app_market, mContext
                .getResources().getString(R.string.sys), AppUtils
                .getVersionCode(mContext), mContext.getString(R.string.expand));
        return source;
    }

    /**
     * Returns true only when errcode is "0"; otherwise the server's errmsg is toasted. A reply
     * that is not JSON or lacks either key throws JSONException, which shows the network-exception
     * toast and returns false.
     */
    public boolean checkData(String data) {
        boolean isCheck = false;
        try {
            JSONObject obj = new JSONObject(data);
            String state = obj.get("errcode").toString();
            String msg = obj.get("errmsg").toString();
            if (state.equals("0")) {
                isCheck = true;
            } else {
                MessageUtil.alertMessage(mContext, msg);
                isCheck = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MessageUtil.alertMessage(mContext, R.string.network_exception);
        }
        return isCheck;
    }

    public void checkVersion() {
        // The method name goes both into the body and into the URL built by createUrl, alongside
        // the market, enterprise id and version code.
        final CustomRequestParams params = new CustomRequestParams(
                "version_upgrade");
        params.addBodyParameter("method", params.getMethod());
        params.addBodyParameter("market", mContext.getString(R.string.expand));
        params.addBodyParameter("custid", mContext
                .getString(R.string.enterprise_id));
        params.addBodyParameter("version", String.valueOf(AppUtils
                .getVersionCode(mContext)));
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, getPublicUtils().createUrl(
                params.getMethod(), params.getProjectId()), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject resultJson;
                        try {
                            resultJson = new JSONObject(responseInfo.result);
                            String state = resultJson.get("state").toString();
                            String msg = resultJson.get("msg").toString();
                            if ("1".equals(state)) {
                                showAlertDialog(resultJson);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * The dialog shows the reply's info text and version and is not cancelable, so back or outside
     * taps cannot close it and the user must pick a button.
     */
    private void showAlertDialog(final JSONObject resultJson) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(resultJson.optString("info", ""));
        builder.setTitle("版本更新" + resultJson.optString("version", ""));
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Every progress update reuses notification id 4, so each notify replaces
                        // the previous one instead of stacking.
                        final NotificationManager nm = (NotificationManager) mContext
                                .getSystemService(Context.NOTIFICATION_SERVICE);// 通知管理

                        // 构建通知
                        final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                mContext); // 通过兼容包来构建
                        builder.setSmallIcon(R.drawable.ic_launcher);// 通知图标
                        builder.setContentTitle("update_package.apk");// 通知标题
                        builder.setContentText("0%"); // 通知内容
                        builder.setTicker("开始下载..."); // 滚动字幕
                        builder.setProgress(100, 0, false); // 下载进度条

                        HttpUtils httpUtils = new HttpUtils();
                        // The download target and the path checked on success are the same string
                        // built twice; changing one without the other makes the signature check
                        // read the wrong file.
                        httpUtils.download(Uri.parse(
                                        resultJson.optString("upgrade_url")).toString(),
                                Environment.getExternalStorageDirectory()
                                        .getPath()
                                        + "/android/data/sample_app.apk",
                                new RequestCallBack<File>() {

                                    @Override
                                    public void onSuccess(
                                            ResponseInfo<File> responseInfo) {

                                        builder.setProgress(0, 0, false);

                                        String apkPath = Environment
                                                .getExternalStorageDirectory()
                                                .getPath()
                                                + "/android/data/sample_app.apk";
                                        // The file reaches the installer only when its signatures
                                        // match the installed app's; otherwise the notification
                                        // reports failure and nothing is launched.
                                        if (!hasSameSignatures(apkPath)) {
                                            builder.setContentText("下载失败");
                                            nm.notify(4, builder.build());
                                            return;
                                        }

                                        builder.setContentText("下载完毕");
                                        nm.notify(4, builder.build());
                                        Intent intent = new Intent();
                                        // NEW_TASK lets startActivity work when mContext is not an
                                        // Activity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(
                                                Uri.fromFile(new File(apkPath)),
                                                "application/vnd.android.package-archive");
                                        mContext.startActivity(intent);
                                    }

                                    @Override
                                    public void onFailure(HttpException error,
                                                          String msg) {
                                        // 下载失败进度条
                                        builder.setProgress(0, 0, false);
                                        builder.setContentText("下载失败");
                                        nm.notify(4, builder.build());
                                    }

                                    @Override
                                    public void onLoading(long total,
                                                          long current, boolean isUploading) {
                                        // Example: 512 of 2048 bytes gives 0.25 times 100, shown
                                        // as 25%. If total is 0 the division yields NaN, which the
                                        // int cast turns into 0%.
                                        builder.setProgress((int) total,
                                                (int) current, false);
                                        builder.setContentText(((int) (((double) current / (double) total) * 100))
                                                + "%");
                                        nm.notify(4, builder.build());
                                    }

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        nm.notify(4, builder.build());
                                    }

                                });
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining a mandatory update (is_constraint "1") closes all activities
                        // but one; otherwise the dialog simply closes.
                        if ("1"
                                .equals(resultJson.optString("is_constraint"))) {
                            ActivityManager.getScreenManager()
                                    .exitAllActivityExceptOne();
                            System.gc();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // consume the search key so it cannot dismiss the dialog
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else
                    return false;

            }
        });
        alertDialog.show();
    }

    /**
     * Compares the downloaded archive's signatures with the installed app's as sets, so order and
     * duplicates do not matter. A missing archive, an empty signature list or any exception counts
     * as a mismatch.
     */
    private boolean hasSameSignatures(String apkPath) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Created on first use; since the new helper shares this context and also keeps uid 0, URLs it
     * builds match those this object would build.
     */
    private PublicUtils getPublicUtils() {
        if (utils == null) {
            utils = new PublicUtils(mContext);
        }
        return utils;
    }

}
