/*
 * Keeps at most one Paho client in the client field, guarded by the MqttUtils instance's monitor:
 * ReConnect's pool task, logoutCloseConnect and isConnected all lock on it, so a close cannot run
 * in the middle of a connect. A ReConnect task closes the old client, connects, subscribes to the
 * member's topic and registers a callback that subscribes again after an automatic reconnect. Each
 * message goes through onPush, which flattens it into a FloatBean, hands it to the user info and
 * asks PlatformManager to refresh the ball's hint.
 */
package com.weldania.smsdk.mq;

import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.FloatBean;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.AssetHelper;
import com.weldania.smsdk.utils.JsonUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * The SDK's MQTT link (Paho): opened again at each login, closed at logout. The broker is the
 * mqttBroker setting of assets/appConfig.properties; the member's pushes come on the mqttTopic
 * setting followed by the member's mid, and update the ball's badges. Connecting blocks, so it
 * runs on the task pool.
 */
public class MqttUtils {
    private static MqttUtils instance;
    private MqttClient client;

    public static synchronized MqttUtils getInstance() {
        if (instance == null) {
            instance = new MqttUtils();
        }
        return instance;
    }

    /** Drops the current connection, if any, and connects anew. */
    public void ReConnect() {
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Two ReConnect calls therefore run their tasks one after another, and the later
                // one closes the client the earlier one opened.
                synchronized (MqttUtils.this) {
                    close();
                    String broker = AssetHelper.getInstance().getConfigValue("mqttBroker");
                    // With no broker configured the task ends with client already null from close,
                    // so isConnected reports false.
                    if (StrUtilsSDK.isExitEmptyParameter(broker)) {
                        return;
                    }
                    try {
                        // A fresh random client id per connection; MemoryPersistence keeps
                        // in-flight message state only in memory.
                        client = new MqttClient(broker, "smsdk-" + UUID.randomUUID(), new MemoryPersistence());
                        MqttConnectOptions options = new MqttConnectOptions();
                        // Clean session makes the broker drop the subscription when the connection
                        // ends, which is why connectComplete subscribes again after an automatic
                        // reconnect.
                        options.setCleanSession(true);
                        options.setAutomaticReconnect(true);
                        client.connect(options);
                        // Needs UserInfoHolder.userInfo.member_data set; for example mqttTopic
                        // "push/" and mid "42" give the topic "push/42".
                        final String topic = AssetHelper.getInstance().getConfigValue("mqttTopic")
                                + UserInfoHolder.userInfo.member_data.mid;
                        final IMqttMessageListener listener = new IMqttMessageListener() {
                            @Override
                            public void messageArrived(String topic, MqttMessage message) throws Exception {
                                onPush(new String(message.getPayload(), "UTF-8"));
                            }
                        };
                        client.subscribe(topic, listener);
                        // The callback keeps this client, not the field, so even after a later
                        // ReConnect it resubscribes on the client it belongs to.
                        final MqttClient current = client;
                        client.setCallback(new MqttCallbackExtended() {
                            @Override
                            public void connectComplete(boolean reconnect, String serverURI) {
                                // The first connect already subscribed above; only automatic
                                // reconnects need it again.
                                if (!reconnect) {
                                    return;
                                }
                                try {
                                    current.subscribe(topic, listener);
                                } catch (Exception e) {
                                    LogUtils.e(LogUtils.getStackTrace(e));
                                }
                            }

                            @Override
                            public void connectionLost(Throwable cause) {
                            }

                            // Messages on the subscribed topic go to the listener passed to
                            // subscribe, so this method stays empty.
                            @Override
                            public void messageArrived(String topic, MqttMessage message) {
                            }

                            @Override
                            public void deliveryComplete(IMqttDeliveryToken token) {
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.e(LogUtils.getStackTrace(e));
                    }
                }
            }
        });
    }

    /** A badge push: errorno, errormsg and msgtype at the top, the rest of FloatBean in body. */
    private void onPush(String payload) throws Exception {
        // Copies each key of body to the top level, overwriting a top-level key of the same name,
        // so Gson reads one flat object; for example {"msgtype":"a","body":{"x":1}} gains "x":1
        // beside msgtype. Without body the JSON is parsed as it is.
        JSONObject json = new JSONObject(payload);
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            Iterator<String> keys = body.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, body.get(key));
            }
        }
        UserInfoHolder.userInfo.mqttForNew(JsonUtils.fromJson(json.toString(), FloatBean.class));
        PlatformManager.getInstance().updateFloatHint();
    }

    public synchronized void logoutCloseConnect() {
        close();
    }

    public synchronized boolean isConnected() {
        return client != null && client.isConnected();
    }

    private void close() {
        if (client == null) {
            return;
        }
        // Disconnects only a connected client, then closes it to free its resources; client is set
        // to null even when either call throws, so the next ReConnect starts from nothing.
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
        }
        client = null;
    }
}
