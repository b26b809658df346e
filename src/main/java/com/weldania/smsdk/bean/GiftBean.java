/*
 * Holds three text values for a gift, an amount, an expiration and a url, built either empty or
 * all at once, and printed by toString.
 */
package com.weldania.smsdk.bean;

public class GiftBean {


    /**
     * giftAmount : xxxw
     * giftExpiration : xxxx过期
     * url : q
     */

    private String giftAmount;
    private String giftExpiration;
    private String url;

    public GiftBean() {
    }

    public GiftBean( String giftAmount, String giftExpiration, String url) {
        this.giftAmount = giftAmount;
        this.giftExpiration = giftExpiration;
        this.url = url;
    }

    public String getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(String giftAmount) {
        this.giftAmount = giftAmount;
    }

    public String getGiftExpiration() {
        return giftExpiration;
    }

    public void setGiftExpiration(String giftExpiration) {
        this.giftExpiration = giftExpiration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, with a null field shown as the word null, e.g.
        // GiftBean [giftAmount=5, giftExpiration=null, url=q].
        return "GiftBean [giftAmount=" + giftAmount + ", giftExpiration="
                + giftExpiration + ", url=" + url + "]";
    }


}
