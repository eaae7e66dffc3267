/*
 * Holds the order fields a game fills in before paying. It only stores values and checks none of
 * them, so the rules in the class comment are up to the code that reads these fields.
 */
package com.quavizo.sdk.model;

/**
 * 支付参数：servername、username、token、product_name 必填；serverid 默认 "1"，extendsinfo 默认 "1"；
 * role_id 与 role_name 至少填一个。
 */
public class PayParams {

    private String username;
    private String token;
    /**
     * A plain int that is 0 until setAmount is called.
     */
    private int amount;
    /**
     * Null until set; nothing in this class fills in the default "1" named above, and the same
     * holds for extendsinfo.
     */
    private String serverid;
    private String extendsinfo;
    private String servername;
    /**
     * role_id and role_name are independent fields, so setting one leaves the other null.
     */
    private String role_id;
    private String role_name;
    private String product_name;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getExtendsinfo() {
        return extendsinfo;
    }

    public void setExtendsinfo(String extendsinfo) {
        this.extendsinfo = extendsinfo;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}
