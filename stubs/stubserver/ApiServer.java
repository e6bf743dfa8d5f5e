/*
 * Stand-in for the app's API server (the paths of the app's URLs): RSA login with a session
 * cookie, SMS codes (written to this log, as an SMS gateway would send them), registration and
 * password reset, the member's privacy setting, flea-market products, file upload and the update
 * check with its download. Members come from stub-data.properties; changes live in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class ApiServer implements HttpHandler {

    private static final Map<String, String> SMS = new ConcurrentHashMap<>();

    private final KeyPair keyPair;
    private final Properties data;
    private final Map<String, JSONObject> members = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> verified = new ConcurrentHashMap<>();
    private final List<JSONObject> products = new ArrayList<>();
    private final File files;
    private final SecureRandom random = new SecureRandom();

    ApiServer(Properties data) throws IOException {
        this.data = data;
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith("member.")) {
                String[] value = data.getProperty(name).split(",");
                String username = name.substring("member.".length());
                members.put(username, StubServers.json("username", username, "password", value[0], "mobile", value[1], "canSee", true));
            }
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        files = Files.createTempDirectory("stub-files").toFile();
    }

    /** The last SMS code sent to a phone, as its owner would read it. */
    public static String sms(String phone) {
        return SMS.get(phone);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = StubServers.body(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/download/")) {
                File dir = path.startsWith("/files/") ? files : StubServers.DIR;
                File file = new File(dir, new File(path).getName());
                if (file.isFile()) {
                    StubServers.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    StubServers.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.equals("/file/upload")) {
                StubServers.send(exchange, upload(exchange, body));
                return;
            }
            Map<String, String> p = StubServers.params(exchange, body);
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String session = cookie == null ? null : sessions.get(cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1"));
            JSONObject member = session == null ? null : members.get(session);
            StubServers.send(exchange, answer(exchange, path, p, member));
        } catch (Exception e) {
            e.printStackTrace();
            StubServers.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(HttpExchange exchange, String path, Map<String, String> p, JSONObject member) throws Exception {
        String phone = p.get("phone");
        switch (path) {
            case "/public_key":
                RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
                return StubServers.json("modulus", key.getModulus().toString(16), "exponent", key.getPublicExponent().toString(16));
            case "/login_validate":
                JSONObject user = members.get(String.valueOf(p.get("username")));
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                String password = new String(cipher.doFinal(Base64.getDecoder().decode(p.get("password"))), StandardCharsets.UTF_8);
                if (user == null || !password.equals(user.getString("password"))) {
                    return StubServers.error("用户名或密码错误");
                }
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, user.getString("username"));
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
                return view(user);
            case "/get_sms_code":
                boolean register = "register".equals(p.get("type"));
                if (register == members.containsKey(phone)) {
                    return StubServers.error(register ? "该手机号已注册" : "该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                SMS.put(phone, code);
                System.out.println("[SMS] " + phone + " 验证码 " + code);
                return StubServers.json("type", "success", "content", "发送成功");
            case "/validate_sms_code":
                if (phone == null || !SMS.remove(phone, p.get("code"))) {
                    return StubServers.error("验证码错误");
                }
                String uuid = UUID.randomUUID().toString();
                verified.put(uuid, p.get("type") + ":" + phone);
                return StubServers.json("type", "success", "content", uuid);
            case "/setPass":
            case "/register":
                boolean isRegister = path.equals("/register");
                String pass = p.get("password");
                if (!((isRegister ? "register:" : "findPass:") + phone).equals(verified.get(String.valueOf(p.get("uuid"))))) {
                    return StubServers.error("验证已失效，请重新获取验证码");
                }
                if (pass == null || pass.isEmpty()) {
                    return StubServers.error("请输入密码");
                }
                verified.remove(p.get("uuid"));
                if (isRegister) {
                    members.put(phone, StubServers.json("username", phone, "mobile", phone, "canSee", true));
                }
                members.get(phone).put("password", pass);
                return StubServers.json("type", "success", "content", isRegister ? "注册成功" : "密码修改成功");
            case "/update/check":
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                return StubServers.json("versionCode", Integer.parseInt(data.getProperty("update.versionCode")),
                        "url", host + "/download/" + data.getProperty("update.file"));
            default:
                break;
        }
        if (member == null) {
            return StubServers.error("请先登录");
        }
        switch (path) {
            case "/member/info":
                return view(member);
            case "/member/edit_can_see":
                member.put("canSee", "1".equals(p.get("callSee")));
                return view(member);
            case "/localProduct/save":
                JSONObject product = new JSONObject(p);
                product.put("member", member.getString("username"));
                synchronized (products) {
                    products.add(product);
                    product.put("id", products.size());
                }
                System.out.println("[product] " + product);
                return StubServers.json("type", "success", "content", product.getInt("id"));
            default:
                return StubServers.error("没有这个接口：" + path);
        }
    }

    /** The member as the app reads it, without the password. */
    private static JSONObject view(JSONObject member) throws Exception {
        return StubServers.json("username", member.getString("username"), "mobile", member.getString("mobile"),
                "canSee", member.getBoolean("canSee"));
    }

    /** A multipart upload (fileType, file): keeps the file and answers its url. */
    private JSONObject upload(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) {
                continue;
            }
            String content = part.substring(headerEnd + 4, part.lastIndexOf("\r\n"));
            String name = UUID.randomUUID() + ".jpg";
            Files.write(new File(files, name).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            return StubServers.json("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + name);
        }
        return StubServers.error("没有上传文件");
    }
}
