/*
 * Part of the stand-in for the platform's HTTP server (tests and the start command only).
 */
package com.weldania.smsdk.standin;

import java.util.Map;

/**
 * The exit job's paths under userCenterUrl: the quit ad shown when the game exits and the report
 * of a tap on it. Both need a live session (JWT) of the member named by mid.
 */
final class ExitRoutes extends Routes {
    static final String AD_ID = "7001";

    ExitRoutes(StandInServer server) {
        super(server);
    }

    @Override
    Object route(String base, String rest, Map<String, String> form, String jwt) {
        if (!"/quit_ad/get_ad".equals(rest) && !"/quit_ad/set_click_log".equals(rest)) {
            return null;
        }
        StandInServer.Member m = memberOf(jwt);
        if (m == null || !m.mid.equals(form.get("mid"))) {
            return StandInServer.map("errorno", "-1", "errormsg", "登录已失效，请重新登录");
        }
        if ("/quit_ad/get_ad".equals(rest)) {
            return StandInServer.map("errorno", "0", "errormsg", "",
                    "quit_ad_id", AD_ID,
                    "quit_ad_img", StandInServer.ROOT + "/user/quit_ad/" + AD_ID + ".png",
                    "jump_type", "1",
                    "jump_id", "301",
                    "probability", "100",
                    "open_app", "0",
                    "extends_data", "{\"jump_type\":\"1\",\"jump_id\":\"301\"}");
        }
        String id = form.get("quit_ad_id");
        if (!AD_ID.equals(id)) {
            return StandInServer.map("errorno", "-1", "errormsg", "广告不存在");
        }
        return StandInServer.map("errorno", "0", "errormsg", "");
    }
}
