package com.weldania.smsdk.mq;

import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.utils.AssetHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.UUID;

/**
 * The SDK's MQTT link (Paho): opened again at each login, closed at logout. The broker is the
 * mqttBroker setting of assets/appConfig.properties. Connecting blocks, so it runs on the task
 * pool.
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
                synchronized (MqttUtils.this) {
                    close();
                    String broker = AssetHelper.getInstance().getConfigValue("mqttBroker");
                    if (StrUtilsSDK.isExitEmptyParameter(broker)) {
                        return;
                    }
                    try {
                        client = new MqttClient(broker, "smsdk-" + UUID.randomUUID(), new MemoryPersistence());
                        MqttConnectOptions options = new MqttConnectOptions();
                        options.setCleanSession(true);
                        options.setAutomaticReconnect(true);
                        client.connect(options);
                    } catch (Exception e) {
                        LogUtils.e(LogUtils.getStackTrace(e));
                    }
                }
            }
        });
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
