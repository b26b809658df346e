/*
 * Part of the stand-in for the platform's HTTP server (tests and the start command only): the
 * pay paths under payUrl (/pay). The hidden paths are matched through the app's own ApiKeys
 * constants, never written out here.
 */
package com.weldania.smsdk.standin;

import com.weldania.smsdk.ApiKeys;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test orders (/pay_test), checkout data, coupons, balance and pay-password payment, channel
 * orders and their state, post-pay ads. Coupons and orders live here, the balance and the pay
 * password on the member; every answer is computed from the request and that state.
 */
public final class PayRoutes extends Routes {
    private static PayRoutes instance;

    /** coupon id -> coupon; a used coupon is removed. */
    private final Map<String, Coupon> coupons = new LinkedHashMap<String, Coupon>();
    /** xq_order_id -> "1" paid, "0" not paid. */
    private final Map<String, String> orderStates = new HashMap<String, String>();
    private final Set<String> omittedOrderFields = new HashSet<String>();
    /** mid|recommend_id of each post-pay ad click reported. */
    private final List<String> adClicks = new ArrayList<String>();
    private String adImage = "";
    private int nextId;

    private static final class Coupon {
        String id;
        String mid;
        BigDecimal price;
        BigDecimal minPrice;
    }

    PayRoutes(StandInServer server) {
        super(server);
        instance = this;
    }

    /** The pay paths of the running stand-in. */
    public static PayRoutes get() {
        return instance;
    }

    @Override
    void reset() {
        synchronized (server) {
            coupons.clear();
            orderStates.clear();
            omittedOrderFields.clear();
            adClicks.clear();
            adImage = "";
            nextId = 1;
        }
    }

    // ---- test-facing state ----

    public void setBalance(String mid, String amount) {
        synchronized (server) {
            server.membersByMid.get(mid).virtualMoney = new BigDecimal(amount);
        }
    }

    public String balance(String mid) {
        synchronized (server) {
            return text(balanceOf(mid));
        }
    }

    public void setPayPassword(String mid, String password) {
        synchronized (server) {
            server.membersByMid.get(mid).payPassword = password;
        }
    }

    /** The post-pay ad clicks reported, as mid|recommend_id, oldest first. */
    public List<String> adClicks() {
        synchronized (server) {
            return new ArrayList<String>(adClicks);
        }
    }

    /** Gives a member a coupon worth price, usable from minPrice; returns its id. */
    public String addCoupon(String mid, String price, String minPrice) {
        synchronized (server) {
            Coupon c = new Coupon();
            c.id = "c" + (nextId++);
            c.mid = mid;
            c.price = new BigDecimal(price);
            c.minPrice = new BigDecimal(minPrice);
            coupons.put(c.id, c);
            return c.id;
        }
    }

    /** The image of the post-pay ad ("" for none). */
    public void setAdImage(String url) {
        synchronized (server) {
            adImage = url;
        }
    }

    /** The game's test order leaves this cp_pay_data field empty (as a faulty game server would). */
    public void omitOrderField(String field) {
        synchronized (server) {
            omittedOrderFields.add(field);
        }
    }

    /** "1" paid, "0" not paid, null unknown. */
    public String orderState(String xqOrderId) {
        synchronized (server) {
            return orderStates.get(xqOrderId);
        }
    }

    /** The provider reports a channel order paid. */
    public void markPaid(String xqOrderId) {
        synchronized (server) {
            orderStates.put(xqOrderId, "1");
        }
    }

    // ---- routing ----

    @Override
    Object route(String base, String rest, Map<String, String> f, String jwt) {
        if (!"pay".equals(base)) {
            return null;
        }
        if (rest.startsWith("/pay_test/game_pay_order")) {
            return testOrder(f);
        } else if (rest.equals(ApiKeys.tokenKey.toLowerCase()) || rest.equals(ApiKeys.payKey.toLowerCase())) {
            return checkout(f.get("mid"), f.get("game_price"), "-1");
        } else if (rest.equals(ApiKeys.appKey.toLowerCase())) {
            return couponList(f);
        } else if (rest.equals(ApiKeys.secretKey.toLowerCase())) {
            return useCoupon(f);
        } else if (rest.equals(ApiKeys.sessionKey.toLowerCase())) {
            return balancePay(f);
        } else if (rest.equals(ApiKeys.signingKey.toLowerCase())) {
            return channelOrder(f);
        } else if (rest.equals("/payment_upgrade_recharge_query/recharge_order_query")) {
            String state = orderStates.get(f.get("xq_order_id"));
            return state == null ? StandInServer.error(-1, "订单不存在") : StandInServer.ok("", "state", state);
        } else if (rest.equals("/recommend/get_ad")) {
            return StandInServer.ok("", "recommend_image_data", ad());
        } else if (rest.equals("/recommend/ad_recorder")) {
            if (!server.membersByMid.containsKey(f.get("mid"))) {
                return StandInServer.error(-1, "用户不存在");
            }
            adClicks.add(f.get("mid") + "|" + f.get("recommend_id"));
            return StandInServer.ok("");
        }
        return null;
    }

    /** The game server's order for a price, as OtherAvtivity's test helper asks for it. */
    private Map<String, Object> testOrder(Map<String, String> f) {
        String price = f.get("game_price");
        if (StandInServer.empty(price)) {
            return StandInServer.error(-1, "价格不能为空");
        }
        String orderId = "cp" + (nextId++);
        Map<String, Object> cp = StandInServer.map(
                "extends_info_data", "test",
                "game_area", "1",
                "game_orderid", orderId,
                "game_price", price,
                "notify_id", "1",
                "subject", price + "元礼包",
                "game_sign", "sign" + orderId,
                "game_guid", f.containsKey("game_guid") ? f.get("game_guid") : "",
                "game_level", "10",
                "game_role_id", "r1",
                "game_role_name", "role1");
        for (String field : omittedOrderFields) {
            cp.put(field, "");
        }
        return StandInServer.ok("", "cp_pay_data", cp);
    }

    /** The checkout data for a price and a coupon ("-1" none): balance pay when it covers it. */
    private Map<String, Object> checkout(String mid, String gamePrice, String couponId) {
        if (!server.membersByMid.containsKey(mid)) {
            return StandInServer.error(-1, "用户不存在");
        }
        BigDecimal price;
        try {
            price = new BigDecimal(gamePrice);
        } catch (RuntimeException e) {
            return StandInServer.error(-1, "价格有误");
        }
        Coupon coupon = coupons.get(couponId);
        BigDecimal couponPrice = coupon == null ? BigDecimal.ZERO : coupon.price;
        BigDecimal toPay = price.subtract(couponPrice);
        BigDecimal balance = balanceOf(mid);
        int usable = 0;
        for (Coupon c : coupons.values()) {
            if (c.mid.equals(mid) && price.compareTo(c.minPrice) >= 0) {
                usable++;
            }
        }
        Map<String, Object> a = StandInServer.ok("");
        a.put("is_only_consumption", balance.compareTo(toPay) >= 0 ? "1" : "-1");
        a.put("discount_return_price", text(toPay));
        a.put("recharge_amount", text(toPay));
        a.put("coupon_game_price", text(toPay));
        a.put("coupon_count", String.valueOf(usable));
        a.put("coupon_item", StandInServer.map("coupon_id", coupon == null ? "-1" : coupon.id,
                "coupon_price", text(couponPrice)));
        a.put("game_discount_item", StandInServer.map("discount_type", "1", "discount", "10"));
        a.put("return_money", "0");
        a.put("amount", text(balance));
        a.put("exchange_rate_string", "1元=1平台币");
        a.put("currency_name", "元");
        a.put("all_amount", text(toPay));
        a.put("show_all_amount", text(toPay));
        a.put("channel_fee", "0");
        a.put("real_recharge_amount", text(toPay));
        List<Object> channels = new ArrayList<Object>();
        channels.add(channel("1", "alipay", "支付宝", text(toPay)));
        channels.add(channel("5", "mycard", "MyCard", text(toPay)));
        channels.add(channel("4", "paypal", "PayPal", text(toPay)));
        a.put("pay_channel_list", channels);
        return a;
    }

    /** MyCard has sub-channels (WalletRoutes lists them); the others pay at once. */
    private Map<String, Object> channel(String payWay, String type, String desc, String amount) {
        Map<String, Object> c = StandInServer.map("pay_way", payWay, "payment_type", type,
                "payment_type_desc", desc, "has_channel_details", "mycard".equals(type) ? "1" : "-1");
        c.put("currency_name", "元");
        c.put("is_last_use", "0");
        c.put("channel_fee", "0");
        c.put("has_channel_fee", "-1");
        c.put("all_amount", amount);
        c.put("recharge_amount", amount);
        c.put("real_recharge_amount", amount);
        c.put("is_effect", "1");
        return c;
    }

    private Map<String, Object> couponList(Map<String, String> f) {
        String mid = f.get("mid");
        BigDecimal price = new BigDecimal(f.get("game_price"));
        List<Object> list = new ArrayList<Object>();
        for (Coupon c : coupons.values()) {
            if (c.mid.equals(mid)) {
                Map<String, Object> j = StandInServer.map("coupon_id", c.id, "coupon_price", text(c.price));
                j.put("price_ladder", "满" + text(c.minPrice) + "元可用");
                j.put("effective_date_string", "长期有效");
                j.put("coupon_show_type", price.compareTo(c.minPrice) >= 0 ? "1" : "-1");
                list.add(j);
            }
        }
        return StandInServer.ok("", "coupon_list", list);
    }

    private Map<String, Object> useCoupon(Map<String, String> f) {
        String id = f.get("coupon_id");
        if (!"-1".equals(id)) {
            Coupon c = coupons.get(id);
            if (c == null || !c.mid.equals(f.get("mid"))
                    || new BigDecimal(f.get("game_price")).compareTo(c.minPrice) < 0) {
                return StandInServer.error(-1, "代金券不可用");
            }
        }
        return checkout(f.get("mid"), f.get("game_price"), id);
    }

    /** Pay from the balance, with the pay password when the member has one. */
    private Map<String, Object> balancePay(Map<String, String> f) {
        String mid = f.get("mid");
        if (!server.membersByMid.containsKey(mid)) {
            return StandInServer.error(-1, "用户不存在");
        }
        String password = server.membersByMid.get(mid).payPassword;
        if (password != null && !password.equals(f.get("pay_pwd"))) {
            return StandInServer.error(-1, "支付密码错误");
        }
        Coupon coupon = coupons.get(f.get("coupon_id"));
        BigDecimal toPay = new BigDecimal(f.get("game_price")).subtract(coupon == null ? BigDecimal.ZERO : coupon.price);
        BigDecimal balance = balanceOf(mid);
        if (balance.compareTo(toPay) < 0) {
            return StandInServer.error(-1, "余额不足");
        }
        server.membersByMid.get(mid).virtualMoney = balance.subtract(toPay);
        if (coupon != null) {
            coupons.remove(coupon.id);
        }
        orderStates.put("xq" + (nextId++), "1");
        return StandInServer.ok("支付成功", "recommend_image_data", ad());
    }

    /** An order with a pay channel: what the client SDK of that channel needs. */
    private Map<String, Object> channelOrder(Map<String, String> f) {
        String payWay = f.get("pay_way");
        String amount = f.get("amount");
        String xq = "xq" + (nextId++);
        Map<String, Object> payData;
        if ("1".equals(payWay)) {
            payData = StandInServer.map("alipay_string", "out_trade_no=" + xq + "&total_amount=" + amount);
        } else if ("2".equals(payWay)) {
            payData = StandInServer.map("xq_order_id", xq, "amount", amount);
        } else if ("3".equals(payWay)) {
            payData = StandInServer.map("unionpay_string", xq.substring(2) + "0000");
        } else if ("4".equals(payWay)) {
            payData = StandInServer.map("paypal_string", StandInServer.ROOT + "/pay/web/paypal?xq_order_id=" + xq);
        } else if ("5".equals(payWay)) {
            payData = StandInServer.map("mycard_string", StandInServer.ROOT + "/pay/web/mycard?xq_order_id=" + xq);
        } else {
            return StandInServer.error(-1, "不支持的支付方式");
        }
        orderStates.put(xq, "0");
        return StandInServer.ok("", "pay_way", payWay, "xq_order_id", xq, "pay_data", payData);
    }

    private Map<String, Object> ad() {
        return StandInServer.map("recommend_id", "1", "recommend_image", adImage,
                "extends_data", "{\"jump\":\"gift\"}");
    }

    private BigDecimal balanceOf(String mid) {
        StandInServer.Member m = server.membersByMid.get(mid);
        return m == null ? BigDecimal.ZERO : m.virtualMoney;
    }

    static String text(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }
}
