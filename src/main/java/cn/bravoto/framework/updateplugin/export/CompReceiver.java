/*
 * Runs on each "dwsdk.action.comp" broadcast. It takes and clears the pending component, builds a
 * request from its url and downloads it asynchronously with the shared OkHttp client, so onReceive
 * returns before the download ends. On success the body is written to the name plus ".zip", and
 * the version is saved under the key that pluginCheckUpdate.savedVersion reads.
 */
package cn.bravoto.framework.updateplugin.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.bravoto.framework.httputil.OkHttpUtils;
import cn.bravoto.framework.update.pluginCheckUpdate;
import cn.bravoto.framework.util.AppUtil;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.SharePreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Takes the component that pluginCheckUpdate left pending ("dwsdk.action.comp"), downloads it from
 * its address into AppUtil.DOWNLOAD_PATH and, once it is there, records its version as the current
 * one. A failed download records nothing, so the next init offers the component again.
 */
public class CompReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final JSONObject comp = pluginCheckUpdate.getPending();
        if (comp == null) {
            DWLogUtil.d("组件更新: 无");
            return;
        }
        // Cleared before downloading, so a repeated broadcast finds nothing and does not start the
        // same download twice.
        pluginCheckUpdate.clearPending();
        final String name = comp.optString("name");
        final String url = comp.optString("url");
        DWLogUtil.d("组件更新: " + name + " " + comp.optInt("version") + " " + url);
        Request request;
        try {
            // OkHttp rejects an empty or malformed url with IllegalArgumentException; for example,
            // a missing "url" field is read as "".
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            DWLogUtil.e("组件更新: 地址有误 " + url);
            return;
        }
        OkHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DWLogUtil.e("组件更新: 下载失败 " + name + " " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        DWLogUtil.e("组件更新: 下载失败 " + name + " HTTP " + response.code());
                        return;
                    }
                    // Always the same path for a name, so a newer version overwrites the older
                    // file.
                    File file = new File(AppUtil.DOWNLOAD_PATH, name + ".zip");
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // The whole body is read into memory before writing.
                        out.write(response.body().bytes());
                    } finally {
                        out.close();
                    }
                    // Runs only after the file is closed; a write failure throws before this line,
                    // so no version is saved.
                    SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "data",
                            "plugin_version_" + name, String.valueOf(comp.optInt("version")));
                    DWLogUtil.d("组件更新: 已下载 " + file.getAbsolutePath());
                } finally {
                    // Closing the response on every path releases its connection.
                    response.close();
                }
            }
        });
    }
}
