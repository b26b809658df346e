/*
 * Part of the stand-in for the platform's HTTP server (tests and the start command only).
 * The update area's paths: the update check and its package, the YunXin group, the Facebook
 * login (multipart) and the avatar picture it names.
 */
package com.weldania.smsdk.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Answers /game_update/get_game_update with the update a test set (none by default) and serves
 * the package at /base/standin/update.apk; /login_register/get_sdk_group_info with the group a
 * test set (none by default); /login_register/third_party_login as a login of the account the
 * Facebook id belongs to (made on its first login); /base/standin/avatar.png a small picture.
 * Any other /standin/ file answers HTTP 500.
 */
public final class UpdateRoutes extends Routes {
    public static final String APK_URL = StandInServer.ROOT + "/base/standin/update.apk";
    public static final String AVATAR_URL = StandInServer.ROOT + "/base/standin/avatar.png";
    private static UpdateRoutes current;

    private Map<String, Object> update;
    private byte[] apk;
    private String groupTid;
    /** Facebook unionid -> username */
    private final Map<String, String> facebookUsers = new HashMap<String, String>();

    UpdateRoutes(StandInServer server) {
        super(server);
        current = this;
    }

    /** The routes of the running stand-in. */
    public static UpdateRoutes get() {
        return current;
    }

    /**
     * The update the check answers: update_type "2" (SDK, compared with version_code) or "1"
     * (game, compared with version_no); forced when forced. url is where the package is fetched.
     */
    public void setUpdate(String updateType, String version, boolean forced, String url, String info) {
        synchronized (server) {
            update = StandInServer.map("update_type", updateType, "version_no", version, "version_code", version);
            update.put("update_url", url);
            update.put("update_info", info);
            update.put("update_time", "2024-01-01");
            update.put("is_sure", forced ? "1" : "0");
            update.put("appkey", "");
        }
    }

    /** The bytes served at APK_URL. */
    public void setApk(byte[] bytes) {
        synchronized (server) {
            apk = bytes;
        }
    }

    /** Every game has this YunXin group (not yet joined); null = no group. */
    public void setGroup(String tid) {
        synchronized (server) {
            groupTid = tid;
        }
    }

    @Override
    void reset() {
        update = null;
        apk = null;
        groupTid = null;
        facebookUsers.clear();
    }

    @Override
    Object route(String base, String rest, Map<String, String> f, String jwt) {
        switch (rest) {
            case "/game_update/get_game_update":
                List<Object> list = new ArrayList<Object>();
                if (update != null) {
                    list.add(update);
                }
                return StandInServer.ok("", "update_list", list);
            case "/standin/update.apk":
                if (apk == null) {
                    throw new IllegalStateException("no package set");
                }
                return apk;
            case "/standin/avatar.png":
                return png();
            case "/login_register/get_sdk_group_info":
                return groupInfo(f);
            case "/login_register/third_party_login":
                return thirdPartyLogin(f);
            default:
                if (rest.startsWith("/standin/")) {
                    throw new IllegalStateException("no such file: " + rest);
                }
                return null;
        }
    }

    private Map<String, Object> groupInfo(Map<String, String> f) {
        boolean has = groupTid != null;
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        if (m == null) {
            return StandInServer.error(-1, "用户不存在");
        }
        Map<String, Object> g = StandInServer.map("yunxin_token", has ? UUID.randomUUID().toString() : "",
                "group_tid", has ? groupTid : "");
        g.put("together_id", has ? "t" + groupTid : "");
        g.put("is_join", has ? "-1" : "0");
        g.put("is_have_group", has ? "1" : "0");
        g.put("group_id", has ? groupTid : "");
        g.put("is_group_dissolution", has ? "-1" : "0");
        g.put("yunxin_accid", has ? "acc" + m.mid : "");
        return StandInServer.ok("", "is_have_group", has ? "1" : "0", "group_info", g);
    }

    private Map<String, Object> thirdPartyLogin(Map<String, String> f) {
        String unionid = f.get("unionid");
        if (StandInServer.empty(unionid) || StandInServer.empty(f.get("user_from"))) {
            return StandInServer.error(-1, 0, "参数错误");
        }
        String username = facebookUsers.get(unionid);
        if (username == null) {
            username = "fb" + unionid;
            server.registerUser(username, UUID.randomUUID().toString());
            facebookUsers.put(unionid, username);
        }
        return server.loginAnswer(server.findMember(username), f.get("user_from"), "登录成功");
    }

    private static byte[] png() {
        try {
            BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
