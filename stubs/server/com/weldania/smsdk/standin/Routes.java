/*
 * Part of the stand-in for the platform's HTTP server (tests and the start command only).
 */
package com.weldania.smsdk.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A group of paths the stand-in serves beyond login and registration. route answers a Map (sent
 * as JSON) or a String (sent as HTML), or null when the path is not one of its own; it runs
 * while the server's lock is held. reset clears the group's state.
 */
abstract class Routes {
    protected final StandInServer server;

    Routes(StandInServer server) {
        this.server = server;
    }

    abstract Object route(String base, String rest, Map<String, String> form, String jwt);

    void reset() {
    }

    /** The member a JWT header belongs to, or null. */
    StandInServer.Member memberOf(String jwt) {
        String mid = jwt == null ? null : server.jwtToMid.get(jwt);
        return mid == null ? null : server.membersByMid.get(mid);
    }

    static List<Routes> all(StandInServer server) {
        List<Routes> all = new ArrayList<Routes>();
        // Each group of paths is added here, one line each.
        all.add(new ContentRoutes(server));
        all.add(new AccountRoutes(server));
        all.add(new WalletRoutes(server));
        all.add(new UpdateRoutes(server));
        all.add(new PayRoutes(server));
        all.add(new ExitRoutes(server));
        return all;
    }
}
