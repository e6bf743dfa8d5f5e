/*
 * Stand-in for the campus Wi-Fi portal (wf.do): code=1 gives a fresh key for a client ip,
 * code=8 logs a Wi-Fi account in (key and password encrypted as the app's NetLoginOrOutActivity
 * does, answering "code#message"), code=6 logs it out. Accounts come from stub-data.properties.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class PortalServer implements HttpHandler {

    private final Properties data;
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final Map<String, String> online = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    PortalServer(Properties data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServers.params(exchange, StubServers.body(exchange));
        String clientip = String.valueOf(p.get("clientip"));
        String code = String.valueOf(p.get("code"));
        if (code.equals("1")) {
            String key = new BigInteger(64, random).toString(16);
            keys.put(clientip, key);
            StubServers.send(exchange, StubServers.json("key", key));
        } else if (code.equals("8")) {
            StubServers.send(exchange, login(clientip, p));
        } else if (code.equals("6")) {
            StubServers.send(exchange, online.remove(clientip, p.get("username")) ? "退出成功" : "该账号不在线");
        } else {
            StubServers.send(exchange, "auth99#未知请求");
        }
    }

    private String login(String clientip, Map<String, String> p) {
        String key;
        String password;
        try {
            key = decrypt(p.get("key"), data.getProperty("portal.key1"));
            password = decrypt(p.get("password"), data.getProperty("portal.key2"));
        } catch (GeneralSecurityException | RuntimeException e) {
            return "auth03#数据无法解密";
        }
        if (!key.equals(keys.get(clientip))) {
            return "auth02#认证密钥无效，请重新获取";
        }
        String account = data.getProperty("wifi." + p.get("username"));
        if (account == null || !account.split(",")[0].equals(password)) {
            return "auth01#账号或密码错误";
        }
        keys.remove(clientip);
        online.put(clientip, p.get("username"));
        return "auth00#认证成功";
    }

    private static String decrypt(String hex, String key) throws GeneralSecurityException {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(StubServers.aes(Cipher.DECRYPT_MODE, key, bytes), StandardCharsets.UTF_8);
    }
}
