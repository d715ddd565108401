/*
 * Holds one purchase as plain mutable fields, each read and written through its own getter and
 * setter with no checks, so every value, null included, is stored as given. The string fields
 * start as empty strings and the numbers at zero, so a field the game never set reads as "" or 0,
 * not null.
 */
package cn.bravoto.framework.bean;

/**
 * One purchase as the game asks for it (DWSDK.pay); DWPay turns it into a platform order.
 */
public class DWPayParam {

    /**
     * A string getter returns null only when its setter was handed null; otherwise the empty
     * default or the value last set comes back.
     */
    private String cpBill = "";
    private String productId = "";
    private String productName = "";
    private String productDesc = "";
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private String payNotifyUrl = "";
    private String vip = "";
    private String orderID = "";
    private String extension = "";
    private String payType = "";
    private String createTime = "";
    /**
     * Both ints start at 0 and have no range check, so a negative level or count is kept as given.
     */
    private int roleLevel;
    private int retryCount;
    /**
     * Price is a float, so it keeps only about seven significant digits, and toString prints it in
     * float form: a price set to 6 reads "price=6.0".
     */
    private float price;

    public String getCpBill() {
        return cpBill;
    }

    public void setCpBill(String cpBill) {
        this.cpBill = cpBill;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public String toString() {
        // Only some fields are printed: payNotifyUrl, vip, payType, createTime and retryCount are
        // left out, and an empty field shows as nothing after its '=', as in "serverId=,".
        return "DWPayParam{cpBill=" + cpBill + ", productId=" + productId + ", productName=" + productName
                + ", productDesc=" + productDesc + ", price=" + price + ", serverId=" + serverId
                + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", orderID=" + orderID + ", extension=" + extension + "}";
    }
}
