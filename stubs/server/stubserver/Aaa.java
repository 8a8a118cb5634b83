/*
 * Dispatches each request by path to a handler that reads and writes the tables of the StoryServer
 * it was built with: login codes, accounts, tokens with their expiry, verification codes and
 * registration tickets. A login must carry a login code fetched earlier for the same user id, and
 * the login uses that code up. A successful login stores a new token that expires TOKEN_SECONDS
 * later. Registration runs in a set order: a type-1 code from sendVerificationCode, then
 * registerMKCAccount, which trades that code for a ticket, then the ticket URLs that set the
 * password and the profile. Verification codes are only printed to standard output. Every reply is
 * a JSON body, and unknown paths get Http.notFound.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AAA login server (api.md section 3): login codes and login (A1, A2), the account checks,
 * verification codes, registration and password reset (A3-A6) and the registration follow-ups
 * (R1, R2). Runs under the server's lock.
 */
final class Aaa {

    /** Seconds a token lives; sent as TokenExpireTime. */
    static final int TOKEN_SECONDS = 3600;
    /** The password the app logs guests and third-party accounts in with. */
    private static final String FIXED_PASSWORD = "123456";

    private final StoryServer s;
    private final SecureRandom random = new SecureRandom();

    Aaa(StoryServer server) {
        s = server;
    }

    Http.Resp handle(Http.Req req) {
        switch (req.path) {
            case "/aaa/ott/getLoginCode":
                return loginCode(req);
            case "/aaa/ott/login":
                return login(req);
            case "/aaa/customer/checkIptvUserExists":
                boolean known = phoneAccount(req.get("mobile")) != null;
                return Http.json(Http.obj("result", known ? 1 : 0,
                        "description", known ? "该手机号已注册" : "该手机号未注册"));
            case "/aaa/iot/customer/sendVerificationCode":
                return sendCode(req);
            case "/aaa/customer/registerMKCAccount":
                return register(req);
            case "/aaa/customer/setPasswordForMKC":
                return setPassword(req);
            case "/aaa/customer/updateCustomerAccount":
                return updateAccount(req);
            case "/aaa/customer/resetPass":
                return resetPassword(req);
            default:
                return Http.notFound();
        }
    }

    /** A1: a one-time login code for the user id (the last five stay usable). */
    private Http.Resp loginCode(Http.Req req) {
        String userid = req.get("userid");
        if (userid == null || userid.isEmpty()) {
            return Http.json(Http.obj("loginCode", ""));
        }
        String code = hex(4);
        List<String> codes = s.loginCodes.get(userid);
        if (codes == null) {
            codes = new ArrayList<String>();
            s.loginCodes.put(userid, codes);
        }
        codes.add(code);
        if (codes.size() > 5) {
            codes.remove(0);
        }
        return Http.json(Http.obj("loginCode", code));
    }

    /**
     * A2: decrypts the Authenticator with the account's password (3DES, key = password padded
     * with '0' to 24 bytes; record Random$loginCode$userid$deviceId$ip$mac$$CTC) and checks the
     * login code and user id in it. Guests and third-party accounts are created on their first login.
     */
    private Http.Resp login(Http.Req req) {
        String userid = req.get("userid");
        int way = req.getInt("anonymouslogin", 0);
        if (userid == null || userid.isEmpty()) {
            return loginFailed("用户名为空");
        }
        StoryServer.Account account = s.accounts.get(userid);
        if (account != null && account.kind != way) {
            return loginFailed("账号类型不符");
        }
        if (way == 0 && account == null) {
            return loginFailed("用户不存在");
        }
        if (way == 5) {
            String source = req.get("accountSource");
            String third = req.get("thirdPartAccount");
            if (source == null || source.isEmpty() || !userid.equals(source + third)) {
                return loginFailed("第三方账号信息有误");
            }
        } else if (way != 0 && way != 1) {
            return loginFailed("不支持的登录方式");
        }
        String[] fields = decrypt(req.get("Authenticator"), account != null ? account.password : FIXED_PASSWORD);
        if (fields == null || fields.length != 8 || !userid.equals(fields[2]) || !"CTC".equals(fields[7])) {
            return loginFailed(way == 0 ? "密码错误" : "认证失败");
        }
        List<String> codes = s.loginCodes.get(userid);
        if (codes == null || !codes.remove(fields[1])) {
            return loginFailed("登录码无效");
        }
        if (account == null) {
            account = new StoryServer.Account(userid, way, String.valueOf(s.nextUserid++), FIXED_PASSWORD);
            s.accounts.put(userid, account);
        }
        String token = hex(16);
        s.tokens.put(token, account);
        s.tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000L);
        return Http.json(Http.obj("returnCode", "0", "description", "登录成功",
                "id", Integer.parseInt(account.userid), "userid", account.userid, "usertoken", token,
                "status", "1", "onlinestatus", "1", "wifimac", req.get("wifimac"), "cpspid", "xiaoyu",
                "epgdomain", s.url("/epg/index"), "EPGOfflineUrl", s.url("/epg/offline"),
                "EPGHeartTime", "300", "TokenExpireTime", String.valueOf(TOKEN_SECONDS),
                "upgradedomain", s.url("/upgrade/check")));
    }

    private static Http.Resp loginFailed(String description) {
        return Http.json(Http.obj("returnCode", "1", "description", description));
    }

    /** A4: code_type 1 (register) needs a new number, 2 (forgot password) a registered one. */
    private Http.Resp sendCode(Http.Req req) {
        String mobile = req.get("mobile");
        String type = req.get("code_type");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return Http.json(Http.obj("result", 0, "description", "手机号码有误"));
        }
        boolean known = phoneAccount(mobile) != null;
        if (!("1".equals(type) && !known) && !("2".equals(type) && known)) {
            return Http.json(Http.obj("result", 0, "description", known ? "该手机号已注册" : "该手机号未注册"));
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        s.verificationCodes.put(mobile, new String[] {code, type});
        System.out.println("[StoryServer] verification code for " + mobile + ": " + code);
        return Http.json(Http.obj("result", 1, "description", "验证码已发送"));
    }

    /** Whether the code is the last one sent to the number for this purpose; a match uses it up. */
    private boolean takeCode(String mobile, String code, String type) {
        String[] sent = mobile == null ? null : s.verificationCodes.get(mobile);
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(type)) {
            return false;
        }
        s.verificationCodes.remove(mobile);
        return true;
    }

    /** A5: checks the code and hands out the URLs that finish the registration. */
    private Http.Resp register(Http.Req req) {
        String mobile = req.get("mobile");
        if (phoneAccount(mobile) != null) {
            return Http.json(Http.obj("result", 0, "description", "该手机号已注册"));
        }
        if (!takeCode(mobile, req.get("verificationCode"), "1")) {
            return Http.json(Http.obj("result", 0, "description", "验证码错误"));
        }
        String ticket = hex(8);
        s.registrations.put(ticket, mobile);
        return Http.json(Http.obj("result", 1, "description", "验证成功", "resultObj", Http.obj(
                "setPasswordForMKCURL", s.url("/aaa/customer/setPasswordForMKC?ticket=" + ticket),
                "updateCustomerAccountURL", s.url("/aaa/customer/updateCustomerAccount?ticket=" + ticket))));
    }

    /** R1: sets the password of the number the registration ticket was issued for. */
    private Http.Resp setPassword(Http.Req req) {
        String mobile = s.registrations.get(req.get("ticket"));
        String password = req.get("password");
        if (mobile == null) {
            return Http.json(Http.obj("result", 0, "description", "注册信息已失效"));
        }
        if (password == null || password.length() < 6 || password.length() > 16) {
            return Http.json(Http.obj("result", 0, "description", "密码长度应为6-16位"));
        }
        StoryServer.Account account = phoneAccount(mobile);
        if (account == null) {
            s.addAccount(mobile, password);
        } else {
            account.password = password;
        }
        return Http.json(Http.obj("result", 1, "description", "密码设置成功"));
    }

    /** R2: the profile of the newly registered account (form, or multipart with an avatar). */
    private Http.Resp updateAccount(Http.Req req) {
        StoryServer.Account account = phoneAccount(s.registrations.get(req.get("ticket")));
        if (account == null) {
            return Http.json(Http.obj("result", 0, "description", "注册信息已失效"));
        }
        return Http.json(Epg.updateProfile(s, account, req));
    }

    /** A6: a new password for a registered number, with a forgot-password code. */
    private Http.Resp resetPassword(Http.Req req) {
        String mobile = req.get("mobile");
        String password = req.get("password");
        StoryServer.Account account = phoneAccount(mobile);
        if (account == null) {
            return Http.json(Http.obj("result", 0, "description", "该手机号未注册"));
        }
        if (password == null || password.length() < 6 || password.length() > 16 || !password.equals(req.get("nPassword"))) {
            return Http.json(Http.obj("result", 0, "description", "密码有误"));
        }
        if (!takeCode(mobile, req.get("verificationCode"), "2")) {
            return Http.json(Http.obj("result", 0, "description", "验证码错误"));
        }
        account.password = password;
        return Http.json(Http.obj("result", 1, "description", "密码重置成功"));
    }

    private StoryServer.Account phoneAccount(String mobile) {
        StoryServer.Account account = mobile == null ? null : s.accounts.get(mobile);
        return account != null && account.kind == 0 ? account : null;
    }

    /** The '$'-separated fields of an Authenticator, or null when it does not decrypt. */
    static String[] decrypt(String hex, String password) {
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            byte[] key = new byte[24];
            byte[] pwd = password.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < key.length; i++) {
                key[i] = i < pwd.length ? pwd[i] : (byte) '0';
            }
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8).split("\\$", -1);
        } catch (Exception e) {
            return null;
        }
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02X", random.nextInt(256)));
        }
        return sb.toString();
    }
}
