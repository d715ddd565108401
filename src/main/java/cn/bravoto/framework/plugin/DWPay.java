package cn.bravoto.framework.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.bean.DWPayParam;
import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.util.ToastUtil;
import cn.bravoto.framework.util.UserData;
import cn.bravoto.framework.util.checkOrderId;
import cn.bravoto.framework.util.dwHttp;
import cn.bravoto.framework.utils.x;
import cn.bravoto.openapi.DWSDK;

import com.dw.sdk.DWConfigManager;
import com.dw.sdk.DWPlatform;
import com.dw.sdk.listener.DwCallBack;
import com.dw.sdk.result.DwBaseResult;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Pay: creates the order on the platform server and opens its pay page in the browser. The order
 * is kept by checkOrderId, which asks the server about it when the game comes back and reports it
 * paid or not paid through DWConfigManager's pay callback.
 */
public class DWPay {

    private static DWPay instance;

    private static byte[] lock = new byte[0];

    /**
     * True from the order request until its answer, so a second pay meanwhile is dropped.
     */
    private volatile boolean isPaying = false;

    private DWPay() {
    }

    /**
     * The check inside the lock keeps a thread that waited on it from making a second instance.
     */
    public static DWPay getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DWPay();
                }
            }
        }
        return instance;
    }

    /**
     * Clears isPaying, so an order request left unanswered earlier cannot block every later pay.
     */
    public void init() {
        DWLogUtil.d("DWPay init");
        isPaying = false;
    }

    /**
     * Without a login the game gets code -1 at once and no order is requested.
     */
    public void pay(final DWPayParam payParam) {
        if (!DWSDKConfig.getInstance().isLogin()) {
            ToastUtil.showToast(context(), "请先登录");
            payResult(new DwBaseResult(-1, "请先登录"));
            return;
        }
        // A second pay while an order is being created is only logged; the game gets no callback
        // for it.
        if (isPaying) {
            DWLogUtil.d("DWPay: 订单创建中,忽略本次支付");
            return;
        }
        // Cleared only in onComplete below, so it stays set until the order request has an answer.
        isPaying = true;

        // Read once, so the statistics call in the answer uses the uid of the moment the order was
        // made.
        final String uid = DWSDKConfig.sUid;
        UserData user = DWPlatform.getInstance().getUserData();
        // dwHttp sends null values as "".
        SortedMap<String, String> params = new TreeMap<>();
        params.put("uid", uid);
        params.put("token", user == null ? "" : user.getSdkToken());
        params.put("cp_bill", payParam.getCpBill());
        params.put("product_id", payParam.getProductId());
        params.put("product_name", payParam.getProductName());
        params.put("product_desc", payParam.getProductDesc());
        params.put("price", String.valueOf(payParam.getPrice()));
        params.put("server_id", payParam.getServerId());
        params.put("server_name", payParam.getServerName());
        params.put("role_id", payParam.getRoleId());
        params.put("role_name", payParam.getRoleName());
        params.put("role_level", String.valueOf(payParam.getRoleLevel()));
        params.put("extension", payParam.getExtension());

        // onMessage comes before onFail and holds the text that the game gets with code -1.
        final String[] message = {"下单失败"};
        dwHttp.post("/sdk/order/create", params, new dwHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String orderId = data.optString("order_id");
                DWLogUtil.d("DWPay: 下单成功 " + data);
                payParam.setOrderID(orderId);
                // Registered before the browser opens, so the check on return finds the order.
                checkOrderId.addOrder(orderId, payParam);
                // Statistics need a role; a pay before any role entered the game sends an empty
                // DWRoleParam.
                DWRoleParam role = DWSDKConfig.onEnterRoleInfo != null ? DWSDKConfig.onEnterRoleInfo : new DWRoleParam();
                DWStatistics.getInstance().setGamePaymentStart(role, payParam, uid, payParam.getProductId(), "CNY",
                        payParam.getPrice(), 1, orderId, 0);
                // Makes the return from the browser trigger the order check.
                DWSDKConfig.IscheckOrderonResume = true;
                // An empty pay_url is only logged by openUrl; the order stays registered.
                openUrl(context(), data.optString("pay_url"));
            }

            @Override
            public void onFail(JSONObject response) {
                DWLogUtil.e("DWPay: 下单失败 " + message[0]);
                // Either "下单失败" or the last text onMessage gave.
                payResult(new DwBaseResult(-1, message[0]));
            }

            @Override
            public void onComplete() {
                isPaying = false;
            }

            @Override
            public void onMessage(String msg) {
                message[0] = msg;
                ToastUtil.showToast(context(), msg);
            }
        });
    }

    /**
     * Hands a pay result to the pay callback that the user plugin set, when there is one.
     */
    public void payResult(DwBaseResult result) {
        DwCallBack<DwBaseResult> callback = DWConfigManager.getPayCallback();
        // With no callback set the result is only logged and lost.
        if (callback == null) {
            DWLogUtil.e("DWPay: pay callback is null, " + result.getMsg());
            return;
        }
        callback.onCallback(result);
    }

    /**
     * Opens an address in the browser (the pay page, the update download).
     */
    static void openUrl(Context context, String url) {
        if (StringUtil.isEmpty(url)) {
            DWLogUtil.e("openUrl: 地址为空");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context,
        // such as the application fallback of context().
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DWLogUtil.e("openUrl: " + e.getMessage());
            ToastUtil.showToast(context, "未找到可以打开链接的浏览器");
        }
    }

    /**
     * Falls back to the application context when the SDK holds no activity.
     */
    private static Context context() {
        Activity activity = DWSDK.getInstance().getActivity();
        return activity != null ? activity : x.app();
    }
}
