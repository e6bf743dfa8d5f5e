/*
 * Stand-in for the SIM check service: entryptData is "userName$iccid$sessionid", AES-encrypted
 * with check.key, Base64 and URL-encoded by the app's NetFragment. checkAuto and acquireUserInfo
 * answer the Wi-Fi account bound to that SIM as "account$password", encrypted the same way;
 * checkUser answers the account that a scanned QR code's session goes online with.
 * Bindings come from stub-data.properties.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class CheckServer implements HttpHandler {

    private final Properties data;

    CheckServer(Properties data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServers.params(exchange, StubServers.body(exchange));
        StubServers.send(exchange, answer(p));
    }

    private JSONObject answer(Map<String, String> p) {
        String key = data.getProperty("check.key");
        String[] fields;
        try {
            byte[] encrypted = Base64.getMimeDecoder().decode(URLDecoder.decode(p.get("entryptData"), "UTF-8"));
            fields = new String(StubServers.aes(Cipher.DECRYPT_MODE, key, encrypted), StandardCharsets.UTF_8).split("\\$");
        } catch (Exception e) {
            return StubServers.error("entryptData 无法解密");
        }
        if (fields.length < 3 || !fields[1].equals(p.get("sim")) || !fields[2].equals(p.get("sessionid"))) {
            return StubServers.error("entryptData 与请求不符");
        }
        String account = null;
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith("wifi.") && data.getProperty(name).split(",")[1].equals(fields[1])) {
                account = name.substring("wifi.".length());
            }
        }
        if (account == null) {
            return StubServers.error("该SIM卡未绑定上网账号");
        }
        String type = String.valueOf(p.get("type"));
        if (type.equals("checkUser")) {
            return StubServers.json("checkMessage", "设备已用账号" + account + "上网");
        }
        if (!type.equals("checkAuto") && !type.equals("acquireUserInfo")) {
            return StubServers.error("未知请求：" + type);
        }
        String plain = account + "$" + data.getProperty("wifi." + account).split(",")[0];
        try {
            return StubServers.json("entryptData", Base64.getEncoder().encodeToString(
                    StubServers.aes(Cipher.ENCRYPT_MODE, key, plain.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            return StubServers.error("加密失败");
        }
    }
}
