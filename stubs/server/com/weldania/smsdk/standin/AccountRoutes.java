/*
 * Part of the stand-in for the platform's HTTP server (tests and the start command only).
 */
package com.weldania.smsdk.standin;

import java.util.HashMap;
import java.util.Map;

/**
 * The user centre's account paths: member info, nickname, login and pay passwords, and the
 * change of the bound phone. Nicknames are kept per member here, the pay password on the member.
 */
final class AccountRoutes extends Routes {
    private final Map<String, String> nicknames = new HashMap<String, String>();

    AccountRoutes(StandInServer server) {
        super(server);
    }

    @Override
    void reset() {
        nicknames.clear();
    }

    @Override
    Object route(String base, String rest, Map<String, String> f, String jwt) {
        if ("/login_register/get_member_info".equals(rest)) {
            return memberInfo(f);
        }
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        if (!"/member/nickname_edit".equals(rest) && !"/member/editloginpass".equals(rest)
                && !"/member/editpaypwd".equals(rest) && !"/member/setpaypwd".equals(rest)
                && !"/pwd_opera/find_paypwd".equals(rest) && !"/pwd_opera/clean_paypwd".equals(rest)
                && !"/phone_opera/mobile_in_tie".equals(rest)) {
            return null;
        }
        if (m == null) {
            return StandInServer.error(-1, 0, "用户不存在");
        }
        switch (rest) {
            case "/member/nickname_edit":
                return nickname(m, f);
            case "/member/editloginpass":
                return editLoginPassword(m, f);
            case "/member/editpaypwd":
                return editPayPassword(m, f);
            case "/member/setpaypwd":
                return setPayPassword(m, f);
            case "/pwd_opera/find_paypwd":
                return findPayPassword(m, f);
            case "/pwd_opera/clean_paypwd":
                return cleanPayPassword(m, f);
            default:
                return changeBoundPhone(m, f);
        }
    }

    private Map<String, Object> memberInfo(Map<String, String> f) {
        StandInServer.Member m = server.membersByMid.get(f.get("mid"));
        if (m == null || StandInServer.empty(f.get("appkey"))) {
            return StandInServer.error(-1, 0, "用户不存在");
        }
        Map<String, Object> data = server.memberData(m);
        data.put("has_pay_pwd", m.payPassword != null ? "1" : "0");
        if (nicknames.containsKey(m.mid)) {
            data.put("nickname", nicknames.get(m.mid));
        }
        return StandInServer.ok("", "jwt_string", server.issueJwt(m), "member_data", data);
    }

    private Map<String, Object> nickname(StandInServer.Member m, Map<String, String> f) {
        String name = f.get("nickname");
        if (StandInServer.empty(name) || name.trim().isEmpty()) {
            return StandInServer.error(-1, 0, "昵称不能为空");
        }
        if (StandInServer.empty(f.get("imei"))) {
            return StandInServer.error(-1, 0, "设备信息缺失");
        }
        nicknames.put(m.mid, name.trim());
        return StandInServer.ok("昵称修改成功");
    }

    private Map<String, Object> editLoginPassword(StandInServer.Member m, Map<String, String> f) {
        String newPass = f.get("newpass");
        if (!m.password.equals(f.get("oldpass"))) {
            return StandInServer.error(-1, 0, "原密码错误");
        }
        if (StandInServer.empty(newPass)) {
            return StandInServer.error(-1, 0, "新密码不能为空");
        }
        Map<String, Object> refused = server.checkPassword(m.mid, newPass);
        if (refused != null) {
            return refused;
        }
        m.password = newPass;
        return StandInServer.ok("修改成功", "jwt_string", server.issueJwt(m));
    }

    private Map<String, Object> editPayPassword(StandInServer.Member m, Map<String, String> f) {
        String old = m.payPassword;
        if (old == null) {
            return StandInServer.error(-1, 0, "尚未设置支付密码");
        }
        if (!old.equals(f.get("old_pay_pwd"))) {
            return StandInServer.error(-1, 0, "原支付密码错误");
        }
        return storePayPassword(m, f.get("new_pay_pwd"), "支付密码修改成功");
    }

    private Map<String, Object> setPayPassword(StandInServer.Member m, Map<String, String> f) {
        String pwd = f.get("pay_pwd");
        if (m.payPassword != null) {
            return StandInServer.error(-1, 0, "已设置支付密码");
        }
        if (StandInServer.empty(pwd) || !pwd.equals(f.get("pay_pwd_two"))) {
            return StandInServer.error(-1, 0, "两次输入的密码不一致");
        }
        return storePayPassword(m, pwd, "支付密码设置成功");
    }

    private Map<String, Object> findPayPassword(StandInServer.Member m, Map<String, String> f) {
        if (!server.codeMatches(m.phone, "pay_pwd", f.get("mobilecode"))) {
            return StandInServer.error(-1, 3, "验证码错误");
        }
        Map<String, Object> answer = storePayPassword(m, f.get("new_pay_pwd"), "支付密码设置成功");
        if (Integer.valueOf(0).equals(answer.get("errorno"))) {
            server.consumeCode(m.phone, "pay_pwd");
        }
        return answer;
    }

    private Map<String, Object> cleanPayPassword(StandInServer.Member m, Map<String, String> f) {
        String old = m.payPassword;
        if (old == null || !old.equals(f.get("pwd"))) {
            return StandInServer.error(-1, 0, "支付密码错误");
        }
        m.payPassword = null;
        return StandInServer.ok("支付密码已清空");
    }

    private Map<String, Object> storePayPassword(StandInServer.Member m, String pwd, String message) {
        if (StandInServer.empty(pwd)) {
            return StandInServer.error(-1, 0, "支付密码不能为空");
        }
        Map<String, Object> refused = server.checkPassword(m.mid + "|pay", pwd);
        if (refused != null) {
            return refused;
        }
        m.payPassword = pwd;
        return StandInServer.ok(message);
    }

    /** The old phone's code (sdk_change_unbind_phone) and the new phone's (sdk_change_bind_phone). */
    private Map<String, Object> changeBoundPhone(StandInServer.Member m, Map<String, String> f) {
        String raw = f.get("phone");
        String phone = StandInServer.normalizePhone(raw);
        if (m.phone.isEmpty()) {
            return StandInServer.error(-1, 0, "尚未绑定手机");
        }
        if (server.memberByPhone(phone) != null) {
            return StandInServer.error(-1, 0, "该手机号已绑定其他账号");
        }
        if (!server.codeMatches(m.phone, "sdk_change_unbind_phone", f.get("unbind_mobilecode"))
                || !server.codeMatches(phone, "sdk_change_bind_phone", f.get("mobilecode"))) {
            return StandInServer.error(-1, 3, "验证码错误");
        }
        server.consumeCode(m.phone, "sdk_change_unbind_phone");
        server.consumeCode(phone, "sdk_change_bind_phone");
        server.midByPhone.remove(m.phone);
        m.phone = phone;
        String area = StandInServer.areaOf(raw);
        m.area = area.isEmpty() ? "886" : area;
        server.midByPhone.put(phone, m.mid);
        return StandInServer.ok("换绑成功", "jwt_string", server.issueJwt(m));
    }
}
