package com.weldania.smsdk.bean;

import java.util.List;

/**
 * The unclaimed gift list reply (game_card/card_list), parsed by Gson: four card groups, each
 * holding its card_list.
 */
public class GiftResultBean {

    private CardGroup limit_card;
    private CardGroup group_card;
    private CardGroup normal_card;
    private CardGroup charge_card;

    public CardGroup getLimit_card() {
        return limit_card;
    }

    public CardGroup getGroup_card() {
        return group_card;
    }

    public CardGroup getNormal_card() {
        return normal_card;
    }

    public CardGroup getCharge_card() {
        return charge_card;
    }

    /**
     * One group of cards.
     */
    public static class CardGroup {

        private List<GiftCardBean> card_list;

        public List<GiftCardBean> getCard_list() {
            return card_list;
        }
    }
}
