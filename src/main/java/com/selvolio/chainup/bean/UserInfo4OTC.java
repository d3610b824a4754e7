/*
 * Getter-only holder of an OTC user's counts and statuses; identity is the one field with a
 * setter, so it alone can change after filling.
 */
package com.selvolio.chainup.bean;

/** An OTC user's public profile; identity says how the viewer relates to that user. */
public class UserInfo4OTC {
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int identity;
    /**
     * Starts as the empty string instead of null.
     */
    private String otcNickName = "";
    private int completeOrders;
    private int complainNum;
    private int sucComplainNum;
    private double trustScore;
    private int mobileAuthStatus;
    private int authLevel;

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getOtcNickName() {
        return otcNickName;
    }

    public int getCompleteOrders() {
        return completeOrders;
    }

    public int getComplainNum() {
        return complainNum;
    }

    public int getSucComplainNum() {
        return sucComplainNum;
    }

    public double getTrustScore() {
        return trustScore;
    }

    public int getMobileAuthStatus() {
        return mobileAuthStatus;
    }

    public int getAuthLevel() {
        return authLevel;
    }
}
