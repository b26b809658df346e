package com.weldania.smsdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The received gift list reply (game_card/has_receive_card), parsed by Gson.
 */
public class GiftReceiveBean {

    /**
     * The server key is taken to be "card_list", the key the unclaimed list uses.
     */
    @SerializedName("card_list")
    private List<GiftReceiveCardBean> giftReceiveCardBean_list;

    public List<GiftReceiveCardBean> getGiftReceiveCardBean_list() {
        return giftReceiveCardBean_list;
    }
}
