/*
 * Part of the stand-in for the platform's HTTP server (tests and the start command only).
 */
package com.weldania.smsdk.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The user centre's content: gifts (card lists, details, codes, shared codes), coupons, and the
 * web pages (message centre, agreements, real-name page) answered as plain HTML built from the
 * request.
 *
 * <p>Every game has the same gift catalogue: one limited-time gift, a VIP gift (answered with the
 * customer-service route), a gift whose codes are all given out (shared codes only, 淘号), ten
 * everyday gifts and a recharge gift that cannot be received yet (14 cards, 10 a page). Receiving
 * a gift or a coupon needs a bound phone. What a member has received is kept per member and game.
 */
final class ContentRoutes extends Routes {
    static final int PAGE_SIZE = 10;
    static final String BIND_PHONE_FIRST = "领取需先完成手机绑定，请先绑定手机";

    /** A card of the catalogue. state: 1 receivable, 2 codes given out (淘号), 4 not yet. */
    private static final class Card {
        final String id;
        final String group;
        final String name;
        final String state;
        final boolean vip;

        Card(String id, String group, String name, String state, boolean vip) {
            this.id = id;
            this.group = group;
            this.name = name;
            this.state = state;
            this.vip = vip;
        }
    }

    private static final List<Card> CATALOGUE = new ArrayList<Card>();
    private static final String[][] COUPONS = {{"c1", "5", "满50元可用"}, {"c2", "10", "满100元可用"}};

    static {
        CATALOGUE.add(new Card("101", "limit_card", "限时体验礼包", "1", false));
        CATALOGUE.add(new Card("301", "normal_card", "VIP专属礼包", "1", true));
        CATALOGUE.add(new Card("302", "normal_card", "全服狂欢礼包", "2", false));
        for (int i = 1; i <= 10; i++) {
            CATALOGUE.add(new Card(String.valueOf(200 + i), "normal_card", "新手礼包" + i, "1", false));
        }
        CATALOGUE.add(new Card("401", "charge_card", "充值返利礼包", "4", false));
    }

    /** mid|gid -> cardid -> code received (in order of receipt). */
    private final Map<String, LinkedHashMap<String, String>> received = new HashMap<String, LinkedHashMap<String, String>>();
    /** mid|gid -> coupon ids received. */
    private final Map<String, List<String>> coupons = new HashMap<String, List<String>>();
    /** mid -> randomString handed out by check_v4, good for one get_coupon. */
    private final Map<String, String> rewardTickets = new HashMap<String, String>();
    private int nextCode = 1;

    ContentRoutes(StandInServer server) {
        super(server);
    }

    @Override
    void reset() {
        received.clear();
        coupons.clear();
        rewardTickets.clear();
        nextCode = 1;
    }

    @Override
    Object route(String base, String rest, Map<String, String> f, String jwt) {
        switch (rest) {
            case "/game_card/card_list":
                return cardList(f);
            case "/game_card/has_receive_card":
                return receivedCards(f);
            case "/game_card/card_info":
                return cardInfo(f);
            case "/game_card_sn/get_sn":
                return getSn(f);
            case "/game_card_sn/get_random_sn":
                return randomSn(f);
            case "/game_coupon/coupon_list":
                return couponList(f);
            case "/welfarebehavior/check_v4":
                return checkReward(f);
            case "/game_coupon/get_coupon":
                return getCoupon(f);
            case "/content_message/index_v5":
                return page("消息中心", "暂无新消息。", f);
            case "/game_message/index":
                return page("游戏消息", "暂无游戏消息。", f);
            case "/config/reg_agreement":
                return page("用户协议", "注册即表示您同意本平台的用户协议。", f);
            case "/config/channel_rate":
                return page("渠道费说明", "通过第三方渠道支付时，渠道会收取一定比例的手续费。", f);
            case "/real_name/index_v5":
                return page("实名认证", "请填写真实姓名和身份证号完成实名认证。", f);
            default:
                return null;
        }
    }

    // ---- gifts ----

    private Map<String, Object> cardList(Map<String, String> f) {
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        if (m == null) {
            return StandInServer.error(-1, "用户不存在");
        }
        Map<String, String> mine = receivedOf(m.mid, server.gidOf(f.get("appkey")));
        Map<String, Object> groups = new LinkedHashMap<String, Object>();
        for (String g : new String[]{"limit_card", "group_card", "normal_card", "charge_card"}) {
            groups.put(g, StandInServer.map("card_list", new ArrayList<Object>()));
        }
        for (Card c : pageOf(CATALOGUE, f.get("page"))) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) ((Map<String, Object>) groups.get(c.group)).get("card_list");
            Map<String, Object> j = cardJson(c, mine);
            j.put("card_type", c.group);
            j.put("expire_time", "2030-12-31");
            list.add(j);
        }
        Map<String, Object> a = StandInServer.ok("");
        a.putAll(groups);
        return a;
    }

    private Map<String, Object> receivedCards(Map<String, String> f) {
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        if (m == null) {
            return StandInServer.error(-1, "用户不存在");
        }
        List<Card> mine = new ArrayList<Card>();
        Map<String, String> codes = receivedOf(m.mid, f.get("gid"));
        for (String id : codes.keySet()) {
            mine.add(card(id));
        }
        List<Object> list = new ArrayList<Object>();
        for (Card c : pageOf(mine, f.get("page"))) {
            Map<String, Object> j = StandInServer.map("cardid", c.id, "cardname", c.name);
            j.put("is_vip", c.vip ? "1" : "-1");
            j.put("card_state", "3");
            j.put("sn", codes.get(c.id));
            j.put("expire_time", "有效期至2030-12-31");
            list.add(j);
        }
        return StandInServer.ok("", "card_list", list);
    }

    private Map<String, Object> cardInfo(Map<String, String> f) {
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        Card c = card(f.get("cardid"));
        if (m == null || c == null) {
            return StandInServer.error(-1, "礼包不存在");
        }
        Map<String, Object> j = cardJson(c, receivedOf(m.mid, server.gidOf(f.get("appkey"))));
        j.put("card_surplus", "80");
        j.put("time_string", "2025-01-01 至 2030-12-31");
        j.put("use_requirement", "角色等级达到10级");
        j.put("use_range", "全部服务器");
        return StandInServer.ok("", "card_item", j);
    }

    private Map<String, Object> getSn(Map<String, String> f) {
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        Card c = card(f.get("cardid"));
        if (m == null || c == null) {
            return StandInServer.error(-1, "礼包不存在");
        }
        if (m.phone.isEmpty()) {
            return StandInServer.error(-1, BIND_PHONE_FIRST);
        }
        Map<String, String> mine = receivedOf(m.mid, server.gidOf(f.get("appkey")));
        if (c.vip) {
            mine.put(c.id, "");
            Map<String, Object> item = StandInServer.map("is_vip", "1", "enable_type", "2", "qq_key", "");
            return StandInServer.ok("", "card_item", item);
        }
        if (mine.containsKey(c.id)) {
            return StandInServer.error(-1, "您已领取过该礼包");
        }
        if ("2".equals(c.state)) {
            return StandInServer.error(-1, "礼包已被领完，可以淘号");
        }
        if ("4".equals(c.state)) {
            return StandInServer.error(-1, "充值后才可领取该礼包");
        }
        String sn = "GIFT" + c.id + "-" + (nextCode++);
        mine.put(c.id, sn);
        return StandInServer.ok("领取成功", "card_item", StandInServer.map("sn", sn, "is_vip", "-1"));
    }

    private Map<String, Object> randomSn(Map<String, String> f) {
        Card c = card(f.get("cardid"));
        if (server.membersByMid.get(f.get("mid")) == null) {
            return StandInServer.error(-1, "用户不存在");
        }
        if (c == null || !"2".equals(c.state)) {
            return StandInServer.error(-1, "该礼包不支持淘号");
        }
        String sn = "TAO" + c.id + "-" + (nextCode++);
        return StandInServer.ok("", "card_item", StandInServer.map("sn", sn));
    }

    private Map<String, Object> cardJson(Card c, Map<String, String> mine) {
        Map<String, Object> j = StandInServer.map("cardid", c.id, "cardname", c.name);
        boolean got = mine.containsKey(c.id) && !c.vip;
        j.put("card_state", got ? "3" : c.state);
        j.put("sn", got ? mine.get(c.id) : "");
        j.put("card_sn", got ? mine.get(c.id) : "");
        j.put("is_vip", c.vip ? "1" : "-1");
        j.put("surplus_percentage", "2".equals(c.state) ? "0%" : "80%");
        j.put("description", c.name + "：金币x1000，经验药水x5");
        j.put("instruction", "在游戏设置-兑换码中输入礼包码");
        return j;
    }

    // ---- coupons ----

    private Map<String, Object> couponList(Map<String, String> f) {
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        if (m == null) {
            return StandInServer.error(-1, "用户不存在");
        }
        List<String> mine = couponsOf(m.mid, server.gidOf(f.get("appkey")));
        List<Object> list = new ArrayList<Object>();
        if ("1".equals(f.get("page"))) {
            for (String[] c : COUPONS) {
                Map<String, Object> j = StandInServer.map("coupon_type_id", c[0], "coupon_price", c[1]);
                j.put("price_ladder", c[2]);
                j.put("is_receive", mine.contains(c[0]) ? "1" : "-1");
                j.put("is_effective_type", "2");
                j.put("effective_date_string", "领取后7天内有效");
                list.add(j);
            }
        }
        return StandInServer.ok("", "coupon_list", list);
    }

    private Map<String, Object> checkReward(Map<String, String> f) {
        if (server.membersByMid.get(f.get("mid")) == null) {
            return StandInServer.error(-1, "用户不存在");
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        rewardTickets.put(f.get("mid"), ticket);
        return StandInServer.ok("", "randomString", ticket);
    }

    private Map<String, Object> getCoupon(Map<String, String> f) {
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        String id = f.get("coupon_type_id");
        if (m == null || id == null || !id.matches("c[12]")) {
            return StandInServer.error(-1, "代金券不存在");
        }
        String ticket = rewardTickets.remove(m.mid);
        if (ticket == null || !ticket.equals(f.get("randomString"))) {
            return StandInServer.error(-1, "请求已失效，请重试");
        }
        if (m.phone.isEmpty()) {
            return StandInServer.error(-1, BIND_PHONE_FIRST);
        }
        List<String> mine = couponsOf(m.mid, server.gidOf(f.get("appkey")));
        if (mine.contains(id)) {
            return StandInServer.error(-1, "您已领取过该代金券");
        }
        mine.add(id);
        return StandInServer.ok("领取成功");
    }

    // ---- web pages ----

    private static String page(String title, String text, Map<String, String> f) {
        StringBuilder b = new StringBuilder("<html><body><h3>").append(title).append("</h3><p>")
                .append(text).append("</p>");
        for (String key : new String[]{"mid", "appkey", "type", "page"}) {
            if (!StandInServer.empty(f.get(key))) {
                b.append("<p>").append(key).append(": ").append(escape(f.get(key))).append("</p>");
            }
        }
        return b.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- helpers ----

    private static Card card(String id) {
        for (Card c : CATALOGUE) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static List<Card> pageOf(List<Card> all, String page) {
        int p;
        try {
            p = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            p = 1;
        }
        int from = Math.max(0, (p - 1) * PAGE_SIZE);
        return from >= all.size() ? new ArrayList<Card>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private Map<String, String> receivedOf(String mid, String gid) {
        String key = mid + "|" + gid;
        LinkedHashMap<String, String> mine = received.get(key);
        if (mine == null) {
            mine = new LinkedHashMap<String, String>();
            received.put(key, mine);
        }
        return mine;
    }

    private List<String> couponsOf(String mid, String gid) {
        String key = mid + "|" + gid;
        List<String> mine = coupons.get(key);
        if (mine == null) {
            mine = new ArrayList<String>();
            coupons.put(key, mine);
        }
        return mine;
    }
}
