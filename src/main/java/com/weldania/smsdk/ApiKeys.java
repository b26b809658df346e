/*
 * Holds ten string constants, each built once when the interface is first initialized. Each joins
 * one getter result from a PaymentUrls, MqttConfig or EndpointConfig instance with one from a
 * UrlConstants, CouponUrls or RechargeUrls instance. A new helper object is created for every
 * fragment, and the values then stay fixed for the life of the process.
 */
package com.weldania.smsdk;

import com.weldania.smsdk.endpoints.EndpointConfig;
import com.weldania.smsdk.mqtt.MqttConfig;
import com.weldania.smsdk.urls.PaymentUrls;

/**
 * SDK密钥配置
 */
public interface ApiKeys {
    /**
     * Every constant below follows the same pattern: the first fragment, then the second, with no
     * separator added between them.
     */
    String primaryKey = new PaymentUrls().getPaymentRechargePath() + new com.weldania.smsdk.url.UrlConstants().getUserRechargePath();
    String secondaryKey = new PaymentUrls().getRechargeApiPath() + new com.weldania.smsdk.url.UrlConstants().getUserRechargePath();
    String tokenKey = new PaymentUrls().getPaymentConsumptionQueryPath() + new com.weldania.smsdk.url.UrlConstants().getCommonGameConsumptionQueryPath();
    String sessionKey = new PaymentUrls().getGameConsumptionPath() + new com.weldania.smsdk.url.UrlConstants().getConsumptionPath();
    String refreshKey = new PaymentUrls().getPaymentUpgradeRechargeQueryPath() + new com.weldania.smsdk.url.UrlConstants().getWalletRechargeQueryPath();

    String payKey = new PaymentUrls().getConsumptionQueryPath() + new com.weldania.smsdk.url.UrlConstants().getGameDiscountQueryPath();
    String appKey = new MqttConfig().getPaymentConsumptionCouponPath() + new com.weldania.smsdk.coupon.CouponUrls().getPayCouponListPath();
    String secretKey = new MqttConfig().getPaymentConsumptionCouponAltPath() + new com.weldania.smsdk.coupon.CouponUrls().getChoicePayCouponPath();
    String signingKey = new EndpointConfig().getGameConsumptionPath() + new com.weldania.smsdk.recharge.RechargeUrls().getRechargeConsumptionPath();
    String cipherKey = new MqttConfig().getCouponPath() + new com.weldania.smsdk.coupon.CouponUrls().getSdkCouponPath();
}
