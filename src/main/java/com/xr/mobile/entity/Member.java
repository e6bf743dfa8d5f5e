/*
 * Data holder for the logged-in member: parse fills only mobile and canSee from server JSON, while
 * the remaining fields start null and are set through setters.
 */
package com.xr.mobile.entity;

import org.json.JSONObject;

/**
 * 会员
 */
public class Member {

    private String mobile;
    private boolean canSee;
    // 校园网账号、密码、客户端ip、是否已连接
    private String zhangHao;
    private String miMa;
    private String clientIp;
    private Boolean isOrNot;

    public static Member parse(JSONObject json) {
        Member member = new Member();
        // optString and optBoolean never throw: a missing mobile becomes an empty string and a
        // missing canSee becomes false.
        member.mobile = json.optString("mobile");
        member.canSee = json.optBoolean("canSee");
        return member;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isCanSee() {
        return canSee;
    }

    public String getZhangHao() {
        return zhangHao;
    }

    public void setZhangHao(String zhangHao) {
        this.zhangHao = zhangHao;
    }

    public void setMiMa(String miMa) {
        this.miMa = miMa;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public Boolean getIsOrNot() {
        return isOrNot;
    }

    public void setIsOrNot(Boolean isOrNot) {
        this.isOrNot = isOrNot;
    }
}
