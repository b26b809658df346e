/*
 * Stand-in for the platform's MQTT broker, used by the tests and by the start command.
 * The real broker cannot be had; this is an embedded Moquette broker on loopback, without
 * persistence, that lets anyone connect.
 */
package com.weldania.smsdk.standin;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The broker on 127.0.0.1, port from the mqtt.port property (default 18830), which the app's
 * mqttBroker setting names. Tests: {@code StandInBroker.start()}, then {@link #clientIds()}.
 */
public final class StandInBroker {
    public static final int PORT = Integer.getInteger("mqtt.port", 18830);

    private static Server running;

    private StandInBroker() {
    }

    /** Starts the broker, or returns at once when it already runs. */
    public static synchronized void start() {
        if (running != null) {
            return;
        }
        Properties p = new Properties();
        p.setProperty("host", StandInServer.HOST);
        p.setProperty("port", String.valueOf(PORT));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        Server server = new Server();
        try {
            server.startServer(new MemoryConfig(p));
        } catch (IOException e) {
            throw new IllegalStateException("MQTT port " + PORT + " (another broker running?)", e);
        }
        running = server;
        StandInServer.log("MQTT broker on tcp://" + StandInServer.HOST + ":" + PORT);
    }

    /** The ids of the clients connected now. */
    public static synchronized List<String> clientIds() {
        List<String> ids = new ArrayList<String>();
        if (running != null) {
            for (ClientDescriptor c : running.listConnectedClients()) {
                ids.add(c.getClientID());
            }
        }
        return ids;
    }

    /** Start command: runs the broker until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }
}
