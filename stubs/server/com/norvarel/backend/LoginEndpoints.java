// Stands in for the sign-in back end. Requests are forms (the session token in the "Token"
// header); answers are {code, message, data}. It keeps accounts (by phone, WeChat open id),
// session tokens and the user last signed in on each device (the "tuid" in the device info), and
// issues the codes it later checks: SMS codes (the text a phone would get is kept in an outbox),
// image codes (a PNG of the digits); WeChat codes it trades with the WeChat stand-in for the user.
// Errors: -126 bad token, 40171 image code needed (a third SMS to a number without one), 40172
// wrong image code, 40501 wrong SMS code, 40502 SMS code expired (5 min), used or never sent,
// 40503 five wrong tries, 40101 wrong phone or password, 40201 bad one-tap token, 40301 bad
// WeChat code, 40302 no WeChat bound, 40401 no user on this device, 40519 phone bound elsewhere,
// 40001 bad phone. OAUTH_PATH is the page's OAuth server: JSON {app_id, scope, token} gets
// {errcode, data: {access_token, open_id, expires_in}} for a session token, else an errcode.
package com.norvarel.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.tencent.mm.opensdk.WeChat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class LoginEndpoints {

    public static final String OAUTH_PATH = "/oauth2/qapptoken";

    private static final long SMS_TTL = 5 * 60 * 1000L;
    private static final Gson gson = new Gson();
    private static final Random random = new Random();
    private static final AtomicInteger ids = new AtomicInteger(100000);

    private static final Map<String, Account> byPhone = new HashMap<>();
    private static final Map<String, Account> byOpenId = new HashMap<>();
    private static final Map<String, Account> tokens = new HashMap<>();
    private static final Map<String, String> deviceTokens = new HashMap<>();
    private static final Map<String, Sms> sms = new HashMap<>();
    private static final Map<String, Integer> sends = new HashMap<>();
    private static final Map<Integer, String> images = new HashMap<>();
    private static final Map<String, String> outbox = new HashMap<>();

    private static class Account {
        String userId;
        String phone;
        String password;
        String nickname;
        Map<String, Object> wxUser;
    }

    private static class Sms {
        String code;
        int id;
        int type;
        long time;
        int tries;
        boolean used;
    }

    /**
     * Thrown by a handler to answer with an error code.
     */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Handler {
        Object answer(Map<String, String> form, String token) throws Refusal;
    }

    static synchronized void install(BackendServer server) {
        for (Map<?, ?> map : Arrays.asList(byPhone, byOpenId, tokens, deviceTokens, sms, sends, images, outbox)) {
            map.clear();
        }
        WeChat.reset();
        route(server, "/login/device", (form, token) -> {
            Account account = tokens.get(deviceTokens.get(device(form)));
            if (account == null) {
                throw new Refusal(40401, "no user on this device");
            }
            return user(account, deviceTokens.get(device(form)), false);
        });
        route(server, "/login/fast", (form, token) -> {
            String phone = phoneOfCarrierToken(form.get("token"));
            String shown = form.get("phone");
            if (phone == null || (shown != null && !shown.isEmpty() && !shown.equals(mask(phone)))) {
                throw new Refusal(40201, "one-tap token invalid");
            }
            return signIn(form, phone);
        });
        route(server, "/login/sms", (form, token) -> {
            String phone = form.get("phone");
            checkSms(phone, form.get("code"), 0, 7);
            return signIn(form, phone);
        });
        route(server, "/login/password", (form, token) -> {
            Account account = byPhone.get(form.get("phone"));
            if (account == null || account.password == null || !account.password.equals(form.get("password"))) {
                throw new Refusal(40101, "wrong phone or password");
            }
            return signIn(form, account, false);
        });
        route(server, "/login/sms/send", (form, token) -> sendSms(form));
        route(server, "/login/captcha/image", (form, token) -> {
            int id = ids.incrementAndGet();
            String code = digits(4);
            images.put(id, code);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("image", Base64.getEncoder().encodeToString(png(code)));
            data.put("id", id);
            return data;
        });
        route(server, "/login/phone/bind", (form, token) -> {
            Account account = session(token);
            String phone = form.get("phone");
            checkSms(phone, form.get("code"), parse(form.get("captchaId")), 6);
            Account other = byPhone.get(phone);
            if (other != null && other != account) {
                throw new Refusal(40519, "this phone is bound to another account");
            }
            byPhone.remove(account.phone);
            account.phone = phone;
            byPhone.put(phone, account);
            return null;
        });
        route(server, "/login/password/reset", (form, token) -> {
            Account signedIn = token == null || token.isEmpty() ? null : session(token);
            String phone = form.get("phone");
            checkSms(phone, form.get("code"), parse(form.get("captchaId")), 2, 3);
            Account account = byPhone.get(phone);
            if (account == null || (signedIn != null && signedIn != account)) {
                throw new Refusal(40101, "no account with this phone");
            }
            account.password = form.get("password");
            return null;
        });
        route(server, "/login/user", (form, token) -> user(session(token), token, false));
        route(server, "/login/wx/auth", (form, token) -> {
            Account account = session(token);
            if (account.wxUser == null) {
                throw new Refusal(40302, "no WeChat bound");
            }
            return wx(account.wxUser, null);
        });
        route(server, "/login/wx", (form, token) -> {
            Map<String, Object> wxUser = WeChat.exchange(form.get("code"));
            if (wxUser == null) {
                throw new Refusal(40301, "WeChat code invalid");
            }
            Account account = byOpenId.get(wxUser.get("openId"));
            boolean created = account == null;
            if (created) {
                account = newAccount();
                account.nickname = (String) wxUser.get("nickName");
                account.wxUser = wxUser;
                byOpenId.put((String) wxUser.get("openId"), account);
            }
            return wx(wxUser, signIn(form, account, created));
        });
        route(server, "/login/logout", (form, token) -> {
            session(token);
            tokens.remove(token);
            deviceTokens.values().remove(token);
            return null;
        });
        server.route(OAUTH_PATH, LoginEndpoints::oauth);
    }

    /**
     * The text of the last SMS the back end sent to this phone, as the phone shows it.
     */
    public static synchronized String lastSms(String phone) {
        return outbox.get(phone);
    }

    /**
     * This WeChat user agrees on WeChat's consent screen, and the app gets this code.
     */
    public static String wxConsent(String openId, String nickName) {
        WeChat.setUser(openId, nickName);
        return WeChat.consent();
    }

    private static void route(BackendServer server, String path, Handler handler) {
        server.route(path, exchange -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            synchronized (LoginEndpoints.class) {
                try {
                    Object data = handler.answer(form(exchange), exchange.getRequestHeaders().getFirst("Token"));
                    answer.put("code", 0);
                    answer.put("message", "");
                    answer.put("data", data);
                } catch (Refusal refusal) {
                    answer.put("code", refusal.code);
                    answer.put("message", refusal.getMessage());
                }
            }
            BackendServer.sendJson(exchange, 200, gson.toJson(answer));
        });
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = new String(BackendServer.body(exchange), StandardCharsets.UTF_8);
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static Object sendSms(Map<String, String> form) throws Refusal {
        String phone = form.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refusal(40001, "bad phone number");
        }
        String imgCode = form.get("imgCode");
        if (imgCode != null && !imgCode.isEmpty()) {
            if (!imgCode.equalsIgnoreCase(images.remove(parse(form.get("captchaId"))))) {
                throw new Refusal(40172, "wrong image code");
            }
            sends.put(phone, 0);
        } else if (sends.getOrDefault(phone, 0) >= 2) {
            throw new Refusal(40171, "image code needed");
        }
        sends.merge(phone, 1, Integer::sum);
        Sms sent = new Sms();
        sent.code = digits(4);
        sent.id = ids.incrementAndGet();
        sent.type = parse(form.get("type"));
        sent.time = System.currentTimeMillis();
        sms.put(phone, sent);
        outbox.put(phone, "Your code is " + sent.code + ", valid for 5 minutes.");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("captchaId", sent.id);
        return data;
    }

    /**
     * The code must be the last one sent to this phone, for one of these types, unused, within
     * 5 minutes, and (when an id is given) that send's id.
     */
    private static void checkSms(String phone, String code, int captchaId, Integer... types) throws Refusal {
        Sms sent = phone == null ? null : sms.get(phone);
        List<Integer> allowed = Arrays.asList(types);
        if (sent == null || !allowed.contains(sent.type) || sent.used
                || System.currentTimeMillis() - sent.time > SMS_TTL || (captchaId != 0 && captchaId != sent.id)) {
            throw new Refusal(40502, "code expired, please get a new one");
        }
        if (!sent.code.equals(code)) {
            if (++sent.tries >= 5) {
                sent.used = true;
                throw new Refusal(40503, "too many wrong codes, please get a new one");
            }
            throw new Refusal(40501, "wrong code");
        }
        sent.used = true;
    }

    private static Account session(String token) throws Refusal {
        Account account = token == null ? null : tokens.get(token);
        if (account == null) {
            throw new Refusal(-126, "please sign in again");
        }
        return account;
    }

    private static Object signIn(Map<String, String> form, String phone) {
        Account account = byPhone.get(phone);
        boolean created = account == null;
        if (created) {
            account = newAccount();
            account.phone = phone;
            byPhone.put(phone, account);
        }
        Map<String, Object> user = signIn(form, account, created);
        user.put("mobileLogin", true);
        return user;
    }

    private static Map<String, Object> signIn(Map<String, String> form, Account account, boolean created) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        deviceTokens.put(device(form), token);
        return user(account, token, created);
    }

    private static Account newAccount() {
        Account account = new Account();
        account.userId = String.valueOf(ids.incrementAndGet());
        account.nickname = "user" + account.userId;
        return account;
    }

    private static Map<String, Object> user(Account account, String token, boolean created) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", account.userId);
        user.put("userName", "user" + account.userId);
        user.put("memberId", account.userId);
        user.put("token", token);
        user.put("account", account.phone != null ? account.phone : account.userId);
        user.put("nickname", account.nickname);
        user.put("avatar", "");
        user.put("phone", account.phone);
        user.put("phoneBound", account.phone != null ? 1 : 0);
        user.put("wechatBound", account.wxUser != null ? 1 : 0);
        user.put("isNewUser", created);
        return user;
    }

    private static Map<String, Object> wx(Map<String, Object> wxUser, Object user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("wxUser", wxUser);
        data.put("user", user);
        return data;
    }

    /**
     * The device's tuid from the device info (base64 of JSON), else the text as given.
     */
    private static String device(Map<String, String> form) {
        String info = String.valueOf(form.get("device"));
        try {
            JsonObject json = JsonParser.parseString(new String(Base64.getDecoder().decode(info), StandardCharsets.UTF_8)).getAsJsonObject();
            return json.get("tuid").getAsString();
        } catch (RuntimeException e) {
            return info;
        }
    }

    /**
     * The carriers' one-tap token is "CM" or "CU" and the base64 of the 11-digit number.
     */
    private static String phoneOfCarrierToken(String token) {
        if (token == null || !(token.startsWith("CM") || token.startsWith("CU"))) {
            return null;
        }
        try {
            String phone = new String(Base64.getUrlDecoder().decode(token.substring(2)), StandardCharsets.UTF_8);
            return phone.matches("1\\d{10}") ? phone : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String digits(int n) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < n; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    /**
     * The digits drawn as seven-segment figures (no fonts needed).
     */
    private static byte[] png(String code) {
        // segments a b c d e f g per digit
        int[] masks = {0x7E, 0x30, 0x6D, 0x79, 0x33, 0x5B, 0x5F, 0x70, 0x7F, 0x7B};
        BufferedImage image = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int m = masks[code.charAt(i) - '0'];
            int x = 8 + 24 * i;
            int[][] seg = {{x + 2, 4, 12, 3}, {x + 14, 6, 3, 13}, {x + 14, 21, 3, 13}, {x + 2, 34, 12, 3},
                    {x, 21, 3, 13}, {x, 6, 3, 13}, {x + 2, 19, 12, 3}};
            for (int s = 0; s < 7; s++) {
                if ((m & (0x40 >> s)) != 0) {
                    g.fillRect(seg[s][0], seg[s][1], seg[s][2], seg[s][3]);
                }
            }
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void oauth(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(BackendServer.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (LoginEndpoints.class) {
            try {
                Account account = session(request.has("token") ? request.get("token").getAsString() : null);
                if (!request.has("app_id") || !request.has("scope")) {
                    throw new Refusal(40002, "app_id and scope are required");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("access_token", UUID.randomUUID().toString());
                data.put("open_id", request.get("app_id").getAsString() + "-" + account.userId);
                data.put("expires_in", 7200);
                answer.put("errcode", 0);
                answer.put("data", data);
            } catch (Refusal refusal) {
                answer.put("errcode", refusal.code);
                answer.put("errmsg", refusal.getMessage());
            }
        }
        BackendServer.sendJson(exchange, 200, gson.toJson(answer));
    }
}
