package com.weldania.smsdk.url;

/**
 * Host prefixes and request paths are returned exactly as they stand. Some prefixes carry a
 * trailing dot and some do not, so editing one changes every host or path built from it.
 */
public class UrlConstants {
    //获取ROI的域名。
    public String getRoiPrefix() {
        return "roi";
    }

    public String getMqwPrefix() {
        return "mqw.";
    }

    public String getErcnPrefix() {
        return "ercn";
    }

    //支付域名
    public String getPayPrefix() {
        return "pay.";
    }

    //用户相关域名
    public String getUserPrefix() {
        return "user.";
    }

    //资源域名
    public String getReszHostPrefix() {
        return "resz.";
    }

    public String getXcsyPrefix() {
        return "xcsy.";
    }
    public String getReszPrefix() {
        return "resz";
    }
    public String getMqttPrefix() {
        return "mqtt.";
    }
    //用户充值接口
    public String getUserRechargePath() {
        return "/user_recharge";
    }
    //平台充值记录
    public String getWalletRechargeQueryPath() {
        return "/wallet_recharge_query";
    }
    //获取游戏币消费记录
    public String getCommonGameConsumptionQueryPath() {
        return "/common_game_consumption_query";
    }
    //消费接口
    public String getConsumptionPath() {
        return "/consumption";
    }
    //游戏折扣查询
    public String getGameDiscountQueryPath() {
        return "/game_discount_query";
    }
}
