/*
 * Part of the stand-in for the platform's HTTP server (tests and the start command only): small
 * accounts management, the wallet's recharge orders and channels, and the purchase history.
 */
package com.weldania.smsdk.standin;

import com.weldania.smsdk.ApiKeys;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.weldania.smsdk.standin.StandInServer.error;
import static com.weldania.smsdk.standin.StandInServer.map;
import static com.weldania.smsdk.standin.StandInServer.ok;

/**
 * Small accounts live in StandInServer; the balance lives on the member (memberData reports it).
 * Recharge orders stay unpaid: a payment app's answer never reaches the
 * server here. Only a test's own rechargePaid call adds paid recharges (balance and history).
 */
public final class WalletRoutes extends Routes {
    private static final int NAME_LIMIT = 4;
    private static final int PAGE_SIZE = 10;
    private static WalletRoutes current;

    /** Purchase-history rows per mid, newest first. */
    private final Map<String, List<Map<String, Object>>> history = new HashMap<String, List<Map<String, Object>>>();
    private int nextOrder;

    WalletRoutes(StandInServer server) {
        super(server);
        current = this;
    }

    /** The wallet routes of the running stand-in. */
    public static WalletRoutes current() {
        return current;
    }

    /** A recharge paid for this account (as the payment provider's notice would report it). */
    public void rechargePaid(String account, int amount, String channel) {
        synchronized (server) {
            StandInServer.Member m = server.findMember(account);
            m.virtualMoney = m.virtualMoney.add(BigDecimal.valueOf(amount));
            Map<String, Object> row = map("is_recharge", "1", "price", String.valueOf(amount));
            row.put("price_string", "+" + amount);
            row.put("format_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            row.put("recharge_string", channel + "充值");
            historyOf(m.mid).add(0, row);
        }
    }

    @Override
    void reset() {
        history.clear();
        nextOrder = 1000;
    }

    @Override
    Object route(String base, String rest, Map<String, String> f, String jwt) {
        if ("user".equals(base)) {
            switch (rest) {
                case "/smallaccount/smallaccount_list":
                    return smallAccountList(f);
                case "/smallaccount/smallaccount_edit":
                    return smallAccountEdit(f);
                case "/smallaccount/smallaccount_switch":
                    return smallAccountSwitch(f);
                case "/util/recharge_list":
                    return rechargeList(f);
                default:
                    return null;
            }
        }
        if (!"pay".equals(base)) {
            return null;
        }
        if (rest.equals(ApiKeys.secondaryKey.toLowerCase()) || rest.equals(ApiKeys.primaryKey.toLowerCase())) {
            return createOrder(f);
        }
        if (rest.equals(ApiKeys.refreshKey.toLowerCase())) {
            return channels(f);
        }
        switch (rest) {
            case "/payment_upgrade_recharge_query/get_son_channel_list":
                return subChannels(f, 100);
            case "/payment_hw_recharge_channel/get_list":
                return subChannels(f, toInt(f.get("amount")));
            case "/payment_upgrade_recharge_query/recharge_amount_pretreatment":
                return pretreatment(f);
            case "/payment_upgrade_recharge_query/selection_amount_query":
                return selectionAmount(f);
            default:
                return null;
        }
    }

    // ---- small accounts ----

    /** The member's small accounts in the game of the sent appkey (user_from); null without either. */
    private List<StandInServer.SmallAccount> smallAccounts(Map<String, String> f) {
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        String appkey = f.get("user_from");
        return m == null || empty(appkey) ? null : server.smallAccountsOf(m, server.gidOf(appkey), appkey);
    }

    private StandInServer.SmallAccount find(List<StandInServer.SmallAccount> list, String guid) {
        for (StandInServer.SmallAccount sa : list) {
            if (sa.guid.equals(guid)) {
                return sa;
            }
        }
        return null;
    }

    /** The now_smallaccount is the one sent (the one playing); it can be recovered, not sold. */
    private Map<String, Object> smallAccountList(Map<String, String> f) {
        List<StandInServer.SmallAccount> list = smallAccounts(f);
        if (list == null) {
            return error(-1, "用户不存在");
        }
        StandInServer.SmallAccount now = find(list, f.get("guid"));
        if (now == null) {
            now = list.get(0);
        }
        List<Object> rows = new ArrayList<Object>();
        for (StandInServer.SmallAccount sa : list) {
            rows.add(entry(sa, sa == now));
        }
        return ok("", "now_smallaccount", entry(now, true), "smallaccount_list", rows);
    }

    private Map<String, Object> entry(StandInServer.SmallAccount sa, boolean playing) {
        Map<String, Object> j = server.smallAccountJson(sa, false);
        j.put("is_sell", "-1");
        j.put("game_area", "1服");
        j.put("is_allow_recovery", "1");
        j.put("recovery_errormsg", "");
        j.put("is_allow_sell", playing ? "-1" : "1");
        j.put("sell_errormsg", playing ? "正在登录的小号不能出售" : "");
        return j;
    }

    private Map<String, Object> smallAccountEdit(Map<String, String> f) {
        List<StandInServer.SmallAccount> list = smallAccounts(f);
        String name = f.get("smallaccount_name");
        if (list == null) {
            return error(-1, "用户不存在");
        }
        StandInServer.SmallAccount sa = find(list, f.get("guid"));
        if (sa == null) {
            return error(-1, "小号不存在");
        }
        if (empty(name) || name.trim().isEmpty() || name.trim().length() > NAME_LIMIT) {
            return error(-1, "小号名称须为1到" + NAME_LIMIT + "个字");
        }
        sa.name = name.trim();
        return ok("修改成功");
    }

    /** The chosen small account becomes the last logged-on one: the next login enters it. */
    private Map<String, Object> smallAccountSwitch(Map<String, String> f) {
        List<StandInServer.SmallAccount> list = smallAccounts(f);
        if (list == null) {
            return error(-1, "用户不存在");
        }
        StandInServer.SmallAccount chosen = find(list, f.get("guid"));
        if (chosen == null) {
            return error(-1, "小号不存在");
        }
        for (StandInServer.SmallAccount sa : list) {
            sa.lastLogon = sa == chosen;
        }
        return ok("切换成功");
    }

    // ---- purchase history ----

    private List<Map<String, Object>> historyOf(String mid) {
        List<Map<String, Object>> list = history.get(mid);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            history.put(mid, list);
        }
        return list;
    }

    /** errorno is a string here ("0" / "-1"), as the history screen compares it. */
    private Map<String, Object> rechargeList(Map<String, String> f) {
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        int page = toInt(f.get("page"));
        if (m == null || page < 1) {
            return map("errorno", "-1", "errormsg", m == null ? "用户不存在" : "页码有误");
        }
        List<Map<String, Object>> all = historyOf(m.mid);
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        List<Object> rows = new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
        return map("errorno", "0", "errormsg", "", "vmoney_history_list", rows);
    }

    // ---- recharge ----

    /**
     * A recharge order (officialPay, rechargeByPayment): amount is a whole number 1..9999, pay_way
     * 1 Alipay, 2 wallet app, 3 UnionPay, 4/5 web pay. The order stays unpaid.
     */
    private Map<String, Object> createOrder(Map<String, String> f) {
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        int amount = toInt(f.get("amount"));
        String payWay = f.get("pay_way");
        if (m == null) {
            return error(-1, "用户不存在");
        }
        if (amount < 1 || amount > 9999) {
            return error(-1, "充值金额有误");
        }
        if (!"1".equals(payWay) && !"2".equals(payWay) && !"3".equals(payWay) && !"4".equals(payWay) && !"5".equals(payWay)) {
            return error(-1, "支付方式不存在");
        }
        String orderId = String.valueOf(nextOrder++);
        Map<String, Object> payData = map("alipay_string", "out_trade_no=" + orderId + "&total_amount=" + amount);
        payData.put("unionpay_string", "tn" + orderId);
        payData.put("mycard_string", "4".equals(payWay) || "5".equals(payWay) ? StandInServer.ROOT + "/pay/web/" + orderId : "");
        payData.put("order_id", orderId);
        return ok("", "pay_way", payWay, "xq_order_id", orderId, "pay_data", payData);
    }

    /** Overseas channels: Alipay (no fee), MyCard (10% fee, sub-channels, from 50 up), PayPal (from 200 up). */
    private static final String[][] CHANNELS = {
            // pay_way, payment_type, desc, has_channel_details, recharge_extends_status, fee %, minimum
            {"1", "alipay", "支付宝", "-1", "1", "0", "1"},
            {"5", "mycard", "MyCard", "1", "-1", "10", "50"},
            {"4", "paypal", "PayPal", "-1", "-1", "0", "200"},
    };
    private static final String[][] SUB_CHANNELS = {
            {"5", "mycard_member", "MyCard会员", "-1", "-1", "10", "50"},
            {"5", "mycard_card", "MyCard点卡", "-1", "1", "10", "150"},
    };

    private Map<String, Object> channels(Map<String, String> f) {
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        int amount = toInt(f.get("amount"));
        if (m == null) {
            return error(-1, "用户不存在");
        }
        if (amount < 1) {
            return error(-1, "充值金额有误");
        }
        List<Object> list = new ArrayList<Object>();
        for (String[] c : CHANNELS) {
            list.add(channel(c, amount));
        }
        Map<String, Object> a = amounts(amount, 0);
        a.putAll(ok("", "pay_channel_list", list, "virtual_money", PayRoutes.text(m.virtualMoney)));
        return a;
    }

    /**
     * Sub-channels of a pay_way for an amount: the wallet's list (get_son_channel_list, priced at
     * 100) or the checkout's (get_list, the order's amount, with the amount header).
     */
    private Map<String, Object> subChannels(Map<String, String> f, int amount) {
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        if (m == null) {
            return error(-1, "用户不存在");
        }
        if (amount < 1) {
            return error(-1, "充值金额有误");
        }
        List<Object> list = new ArrayList<Object>();
        for (String[] c : SUB_CHANNELS) {
            if (c[0].equals(f.get("pay_way"))) {
                list.add(channel(c, amount));
            }
        }
        if (list.isEmpty()) {
            return error(-1, "该支付方式没有下级渠道");
        }
        if (!f.containsKey("amount")) {
            return ok("", "top_show_data", "-1", "mycard_channel_list", list);
        }
        String header = "{\"all_amount\":\"" + amount + "\",\"has_channel_fee\":\"-1\"}";
        return ok("", "top_show_data", "1", "show_data", header, "mycard_channel_list", list);
    }

    private Map<String, Object> channel(String[] c, int amount) {
        int fee = amount * Integer.parseInt(c[5]) / 100;
        boolean effective = amount >= Integer.parseInt(c[6]);
        Map<String, Object> j = map("pay_way", c[0], "payment_type", c[1]);
        j.put("payment_type_desc", c[2]);
        j.put("has_channel_details", c[3]);
        j.put("recharge_extends_status", c[4]);
        j.put("currency_name", "元");
        j.put("is_last_use", "-1");
        j.put("has_channel_fee", fee > 0 ? "1" : "-1");
        j.put("channel_fee", String.valueOf(fee));
        j.put("show_channel_fee", String.valueOf(fee));
        j.put("all_amount", String.valueOf(amount + fee));
        j.put("show_all_amount", String.valueOf(amount + fee));
        j.put("recharge_amount", String.valueOf(amount));
        j.put("real_recharge_amount", String.valueOf(amount));
        j.put("is_effect", effective ? "1" : "-1");
        j.put("no_effect_title", effective ? "" : c[2] + "暂不可用");
        j.put("no_effect_tips", effective ? "" : c[2] + "单笔至少" + c[6] + "元");
        return j;
    }

    private String[] channelOf(String payWay, String paymentType) {
        for (String[][] group : new String[][][]{CHANNELS, SUB_CHANNELS}) {
            for (String[] c : group) {
                if (c[0].equals(payWay) && (empty(paymentType) || c[1].equals(paymentType))) {
                    return c;
                }
            }
        }
        return null;
    }

    private Map<String, Object> amounts(int amount, int feePercent) {
        int fee = amount * feePercent / 100;
        Map<String, Object> a = map("all_amount", String.valueOf(amount + fee), "channel_fee", String.valueOf(fee));
        a.put("show_all_amount", String.valueOf(amount + fee));
        a.put("show_channel_fee", String.valueOf(fee));
        a.put("has_channel_fee", fee > 0 ? "1" : "-1");
        a.put("recharge_amount", String.valueOf(amount));
        a.put("real_recharge_amount", String.valueOf(amount));
        a.put("currency_name", "元");
        a.put("exchange_rate_string", "1元=1平台币");
        return a;
    }

    /** Amount options of one channel (from its minimum up), the first selected, plus own input. */
    private Map<String, Object> pretreatment(Map<String, String> f) {
        String[] c = channelOf(f.get("pay_way"), f.get("payment_type"));
        if (c == null) {
            return error(-1, "支付方式不存在");
        }
        int min = Integer.parseInt(c[6]);
        List<Object> options = new ArrayList<Object>();
        for (int value : new int[]{min, min * 2, min * 5, min * 10}) {
            Map<String, Object> o = map("name", String.valueOf(value), "pay_way", c[0]);
            o.put("payment_type", c[1]);
            o.put("is_selected", options.isEmpty() ? "1" : "-1");
            options.add(o);
        }
        Map<String, Object> a = amounts(min, Integer.parseInt(c[5]));
        a.putAll(ok("", "pay_way", c[0], "payment_type", c[1]));
        a.put("recharge_extends_status", c[4]);
        a.put("show_input_text", "1");
        a.put("money_option_arr", options);
        return a;
    }

    private Map<String, Object> selectionAmount(Map<String, String> f) {
        String[] c = channelOf(f.get("pay_way"), f.get("payment_type"));
        int amount = toInt(f.get("name_amount"));
        if (server.membersByMid.get(f.get("mid")) == null) {
            return error(-1, "用户不存在");
        }
        if (c == null) {
            return error(-1, "支付方式不存在");
        }
        if (amount < Integer.parseInt(c[6]) || amount > 9999) {
            return error(-1, "充值金额须在" + c[6] + "到9999之间");
        }
        Map<String, Object> a = amounts(amount, Integer.parseInt(c[5]));
        a.putAll(ok("", "pay_way", c[0], "payment_type", c[1]));
        a.put("recharge_extends_status", c[4]);
        return a;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
