/*
 * Every method reads the whole order array through load and writes the whole array back through
 * save, so each change is a read-modify-write of one preferences string; the synchronized methods
 * keep those steps from interleaving. addOrder appends, removeMoreThanoneDayOrder prunes by age,
 * and checkOrderonResume posts one query per order. The answers arrive on the main looper and pass
 * through removeOrder, markTold and isPending. reportPaid rebuilds a DWPayParam from the stored
 * fields and hands it to DWStatistics and then DWPay.
 */
package cn.bravoto.framework.util;

import android.content.Context;

import cn.bravoto.framework.DWSDKConfig;
import cn.bravoto.framework.bean.DWPayParam;
import cn.bravoto.framework.bean.DWRoleParam;
import cn.bravoto.framework.plugin.DWPay;
import cn.bravoto.framework.plugin.DWStatistics;
import cn.bravoto.framework.utils.x;

import com.dw.sdk.result.DwBaseResult;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pending orders: those created by DWPay and not yet seen paid. They are kept as one JSON array in
 * the "dw_orders" preferences, dropped after a day, and asked about on resume. A paid order leaves
 * the list before it is reported, so it is reported exactly once.
 */
public class checkOrderId {

    private static final String FILE = "dw_orders";
    private static final String KEY = "orders";
    /**
     * Milliseconds in 24 hours: 24 × 60 × 60 × 1000 = 86,400,000, computed as a long.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    /**
     * Keeps the order with what the paid report needs to rebuild the pay and role params.
     */
    public static synchronized void addOrder(String orderId, DWPayParam pay) {
        JSONObject order = new JSONObject();
        try {
            order.put("order_id", orderId);
            // Creation time in epoch milliseconds, the only value removeMoreThanoneDayOrder ages
            // an order by.
            order.put("time", System.currentTimeMillis());
            // Stored as a double; reportPaid reads it back with optDouble and narrows it to float.
            order.put("price", (double) pay.getPrice());
            order.put("product_id", pay.getProductId());
            order.put("product_name", pay.getProductName());
            order.put("product_desc", pay.getProductDesc());
            order.put("cp_bill", pay.getCpBill());
            // The uid comes from DWSDKConfig when the order is made, not from pay; reportPaid
            // later passes this stored uid to DWStatistics.
            order.put("uid", DWSDKConfig.sUid);
            order.put("server_id", pay.getServerId());
            order.put("server_name", pay.getServerName());
            order.put("role_id", pay.getRoleId());
            order.put("role_name", pay.getRoleName());
            order.put("role_level", pay.getRoleLevel());
            order.put("extension", pay.getExtension());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Load, append and save happen under the class lock, so two concurrent adds cannot drop
        // each other's entry.
        JSONArray orders = load();
        orders.put(order);
        save(orders);
        DWLogUtil.d("checkOrderId: 添加订单 " + orderId);
    }

    /**
     * An order made at t and checked at t + 86,400,000 has a difference equal to ONE_DAY, not
     * less, so it is dropped. An entry with no time reads 0 and is dropped too, as is any
     * non-object entry. The array is rewritten even when nothing expired.
     */
    public static synchronized void removeMoreThanoneDayOrder() {
        JSONArray orders = load();
        JSONArray kept = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.optJSONObject(i);
            if (order != null && now - order.optLong("time") < ONE_DAY) {
                kept.put(order);
            }
        }
        DWLogUtil.d("checkOrderId: 删除过期订单 " + (orders.length() - kept.length()));
        save(kept);
    }

    /**
     * Asks the server about every pending order. The flag is set again when an order is still
     * pending after its answer (unpaid or not answered), so the next resume asks again; an unpaid
     * order is reported (not paid) the first time only.
     */
    public static void checkOrderonResume() {
        // Cleared before any query goes out, so only this round's answers can set it again.
        DWSDKConfig.IscheckOrderonResume = false;
        // One snapshot is read; orders added while the queries run are asked about on a later
        // call.
        JSONArray orders = load();
        DWLogUtil.d("checkOrderId: 查询订单 " + orders.length());
        for (int i = 0; i < orders.length(); i++) {
            final JSONObject order = orders.optJSONObject(i);
            if (order == null) {
                continue;
            }
            final String orderId = order.optString("order_id");
            // Only order_id is given here; dwHttp.post adds the common params.
            SortedMap<String, String> params = new TreeMap<>();
            params.put("order_id", orderId);
            dwHttp.post("/sdk/order/query", params, new dwHttp.HttpCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    // A missing status reads as 0 and so counts as unpaid.
                    int status = data.optInt("status", 0);
                    DWLogUtil.d("checkOrderId: 订单 " + orderId + " status " + status);
                    if (status == 1) {
                        // Removing before reporting, and reporting only on true, means a second
                        // answer for the same order (say, from two quick resumes) finds it gone
                        // and skips the report.
                        if (removeOrder(orderId)) {
                            reportPaid(order, data);
                        }
                    } else if (markTold(orderId)) {
                        DWPay.getInstance().payResult(new DwBaseResult(-1, "未支付", data));
                    }
                }

                @Override
                public void onFail(JSONObject response) {
                    // A failed query leaves the order as it was, so onComplete finds it pending.
                    DWLogUtil.e("checkOrderId: 查询订单失败 " + orderId + " " + response);
                }

                @Override
                public void onComplete() {
                    // Runs after onSuccess or onFail, so a paid order has already been removed
                    // here and does not set the flag.
                    if (isPending(orderId)) {
                        DWSDKConfig.IscheckOrderonResume = true;
                    }
                }

                @Override
                public void onMessage(String msg) {
                    DWLogUtil.e("checkOrderId: " + msg);
                }
            });
        }
    }

    /**
     * Missing stored fields come back as "" from optString, and as 0 for price and level.
     */
    private static void reportPaid(JSONObject order, JSONObject data) {
        DWPayParam pay = new DWPayParam();
        pay.setOrderID(order.optString("order_id"));
        pay.setCpBill(order.optString("cp_bill"));
        pay.setProductId(order.optString("product_id"));
        pay.setProductName(order.optString("product_name"));
        pay.setProductDesc(order.optString("product_desc"));
        pay.setPrice((float) order.optDouble("price", 0));
        pay.setServerId(order.optString("server_id"));
        pay.setServerName(order.optString("server_name"));
        pay.setRoleId(order.optString("role_id"));
        pay.setRoleName(order.optString("role_name"));
        pay.setRoleLevel(order.optInt("role_level"));
        pay.setExtension(order.optString("extension"));

        // The entered role is preferred; only when none is set is a role rebuilt from the order's
        // own server and role fields.
        DWRoleParam role = DWSDKConfig.onEnterRoleInfo;
        if (role == null) {
            role = new DWRoleParam();
            role.setServerId(pay.getServerId());
            role.setServerName(pay.getServerName());
            role.setRoleId(pay.getRoleId());
            role.setRoleName(pay.getRoleName());
            role.setRoleLevel(pay.getRoleLevel());
        }
        // The stored price is reported in CNY, and the statistics call comes before the success
        // result reaches DWPay.
        DWStatistics.getInstance().setGamePayment(role, pay, order.optString("uid"), pay.getProductId(), "CNY",
                pay.getPrice(), 1, pay.getOrderID(), 0);
        DWPay.getInstance().payResult(new DwBaseResult(0, "支付成功", data));
    }

    /**
     * True when the order was still pending (and is now removed).
     */
    private static synchronized boolean removeOrder(String orderId) {
        JSONArray orders = load();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.optJSONObject(i);
            // Every entry with this order_id is left out, duplicates included.
            if (order != null && !orderId.equals(order.optString("order_id"))) {
                kept.put(order);
            }
        }
        // Equal lengths mean no entry was dropped: the order was already gone, so nothing is
        // written and the caller skips its report.
        if (kept.length() == orders.length()) {
            return false;
        }
        save(kept);
        return true;
    }

    /**
     * True when the pending order had not yet been reported unpaid (it is marked so now).
     */
    private static synchronized boolean markTold(String orderId) {
        JSONArray orders = load();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.optJSONObject(i);
            // Only the first untold entry with the id is marked; an order already told returns
            // false without a write.
            if (order != null && orderId.equals(order.optString("order_id")) && !order.optBoolean("told")) {
                try {
                    order.put("told", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The changed object is an element of orders, so saving the whole array stores the
                // mark.
                save(orders);
                return true;
            }
        }
        return false;
    }

    private static synchronized boolean isPending(String orderId) {
        JSONArray orders = load();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.optJSONObject(i);
            // Any entry with the id counts, whether told or not.
            if (order != null && orderId.equals(order.optString("order_id"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray load() {
        // Defaults to "[]", so a fresh install yields an empty array.
        String text = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, FILE, KEY, "[]");
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            DWLogUtil.e("checkOrderId: 订单数据有误 " + text);
            return new JSONArray();
        }
    }

    private static void save(JSONArray orders) {
        // SharePreferencesHelper writes with commit, so the array is stored before the next load.
        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, FILE, KEY, orders.toString());
    }
}
