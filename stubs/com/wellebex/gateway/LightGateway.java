/*
 * Stand-in for the Light gateway (token, get_config, deploygw, gmuconfgw, loggw, flowgw), which can't be had:
 * a small HTTP server on 127.0.0.1 at the port it is given. It computes its answers from the files in the folder
 * it is given and keeps there what the app uploads:
 *   apppkg/<h5AppId>/<version>/...   offline H5 packages: zipped with their gmu-hash-manifest.json and described
 *                                    (version, digest, urls, diff from the version the app reports);
 *                                    apppkg/<h5AppId>/package.json, if there, adds or replaces description fields
 *   appconfig/<aging|nonAging>/<version>/...  config packs; appconfig/<key>/pack.json adds description fields
 *   version/version.json, version/*.apk        the app version (curVersion, versionDesc, upgradeMode, notifyDay)
 *   logtasks.json                    the log tasks [{taskId, startTime, endTime}]
 *   flow/<widgetID>/...              the H5 resources of the flow update
 *   private.pem                      (PKCS#8) signs the package digests; without it the digests are empty
 *   uploads/                         the log lists (<taskId>.json) and log files (<id>/<name>) the app uploaded
 * It checks requests as the gateway does: the token request is signed with the app key, get_config with the
 * device's token, the gateway calls with the gateway's appsecret while the device (did/ in the User-Agent) holds a
 * live token ("token过期" otherwise).
 */
package com.wellebex.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LightGateway implements HttpHandler {

    private static final String TOKEN = "/ltapp/config/v1/api/token";
    private static final String CONFIG = "/ltapp/config/v1/cfc/get_config";
    private static final String[] GATEWAYS = {"deploygw", "gmuconfgw", "loggw", "mgw", "flowgw", "ampgw", "mediagw"};

    /** Seconds a token lives. */
    private static final int TOKEN_LIFETIME = 7200;
    /** The gateway calls accepted, as "METHOD /gateway/function". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final File root;
    private final String lightId;
    private final String appKey;
    private final String address;
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public LightGateway(int port, File root, String lightId, String appKey) throws IOException {
        this.root = root;
        this.lightId = lightId;
        this.appKey = appKey;
        for (String gateway : GATEWAYS) {
            secrets.put(gateway, UUID.randomUUID().toString().replace("-", ""));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String address() {
        return address;
    }

    /** Forgets the tokens it gave (as the gateway does when they expire). */
    public void expireTokens() {
        tokens.clear();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = read(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                send(ex, content(path.substring(7), body), null);
            } else if (path.startsWith("/fallback/")) {
                String[] seg = path.split("/", 6); // "", fallback, appId, id, version, file
                send(ex, Files.readAllBytes(new File(root, "apppkg/" + seg[3] + "/" + seg[4] + "/" + seg[5]).toPath()), null);
            } else if (path.equals(TOKEN)) {
                token(ex, new JSONObject(utf8(body)), body);
            } else if (path.equals(CONFIG)) {
                config(ex, new JSONObject(utf8(body)), body);
            } else {
                String gateway = path.split("/")[1];
                if (!secrets.containsKey(gateway)) {
                    send(ex, null, null);
                } else {
                    gateway(ex, gateway, path.substring(gateway.length() + 1), body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, null, null);
        }
    }

    private void token(HttpExchange ex, JSONObject req, byte[] body) throws Exception {
        if (!signed(ex, body, appKey)) {
            json(ex, new JSONObject().put("error_no", -2).put("error_info", "signature"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(req.optString("udid"), token);
        expiries.put(token, System.currentTimeMillis() + TOKEN_LIFETIME * 1000L);
        String key = (appKey + "0000000000000000").substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8)));
        json(ex, new JSONObject().put("data", new JSONObject().put("token", encrypted).put("expireIn", TOKEN_LIFETIME)));
    }

    private void config(HttpExchange ex, JSONObject req, byte[] body) throws Exception {
        String token = liveToken(req.optString("udid"));
        String appKeyParam = md5(req.optString("appId") + "-" + req.optString("appVersion") + "-" + req.optString("udid"));
        if (token == null || !signed(ex, body, token) || !query(ex).get("app_key").equals(appKeyParam)) {
            json(ex, new JSONObject().put("error_no", -3).put("error_info", "token"));
            return;
        }
        JSONObject asgw = new JSONObject();
        for (String gateway : GATEWAYS) {
            asgw.put(gateway, new JSONObject().put("server", address).put("gsv", "/" + gateway).put("appsecret", secrets.get(gateway)));
        }
        JSONObject lconf = new JSONObject().put("gwUrl", address).put("authUrl", address).put("confUrl", address);
        json(ex, new JSONObject().put("data", new JSONObject().put("lconf", lconf).put("asgw", asgw)));
    }

    private void gateway(HttpExchange ex, String gateway, String function, byte[] body) throws Exception {
        if (!signed(ex, body, secrets.get(gateway))) {
            json(ex, new JSONObject().put("err_no", -2).put("err_info", "签名错误"));
            return;
        }
        Matcher did = Pattern.compile("did/(\\S+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
        if (!did.find() || liveToken(did.group(1)) == null) {
            json(ex, new JSONObject().put("err_no", -1).put("err_info", "token过期"));
            return;
        }
        calls.add(ex.getRequestMethod() + " /" + gateway + function);
        if (function.startsWith("/files/")) {
            byte[] zip = content(function.substring(7), body);
            CRC32 crc = new CRC32();
            crc.update(zip);
            ex.getResponseHeaders().add("Content-CRC32", String.valueOf(crc.getValue()));
            ex.getResponseHeaders().add("Content-FileId", md5(zip));
            send(ex, zip, null);
            return;
        }
        Map<String, String> query = query(ex);
        JSONObject req = body.length > 0 && !function.equals("/logpull/upload_log") ? new JSONObject(utf8(body)) : new JSONObject();
        JSONObject answer = new JSONObject().put("err_no", 0).put("err_info", "");
        switch (gateway + function) {
            case "deploygw/apppkg/get_apppkg": {
                if (!lightId.equals(req.optString("bizAppId"))) {
                    json(ex, new JSONObject().put("err_no", -1).put("err_info", "bizAppId"));
                    return;
                }
                Map<String, String> old = new HashMap<>();
                JSONArray oldVList = req.optJSONArray("oldVList");
                for (int i = 0; oldVList != null && i < oldVList.length(); i++) {
                    old.put(oldVList.getJSONObject(i).getString("businessIdentity"), oldVList.getJSONObject(i).getString("oldV"));
                }
                JSONArray data = new JSONArray();
                for (String id : names(new File(root, "apppkg"))) {
                    data.put(describe(id, old.get(id), req.optString("appId")));
                }
                answer.put("data", data);
                break;
            }
            case "deploygw/apppkg/get_apppkg_list": {
                JSONObject data = new JSONObject();
                JSONArray ids = req.getJSONArray("h5AppIds");
                JSONArray oldVList = req.optJSONArray("oldVList");
                for (int i = 0; i < ids.length(); i++) {
                    String oldV = oldVList != null && oldVList.length() > 0 ? oldVList.getJSONObject(0).getString("oldV") : null;
                    if (new File(root, "apppkg/" + ids.getString(i)).isDirectory()) {
                        data.put(ids.getString(i), describe(ids.getString(i), oldV, req.optString("appId")));
                    }
                }
                answer.put("data", data);
                break;
            }
            case "gmuconfgw/appconfig/get_appconfig": {
                JSONArray data = new JSONArray();
                for (String key : new String[]{"aging", "nonAging"}) {
                    File dir = new File(root, "appconfig/" + key);
                    String version = maxVersion(dir);
                    if (version != null) {
                        JSONObject item = new JSONObject().put("url", address + "/files/appconfig/" + key + "/" + version + ".zip")
                                .put("gmuConfVersion", version).put("confLifeTimeSwitch", key.equals("aging") ? 1 : 0)
                                .put("network", "wifi,wwan").put("updateStrategy", 1);
                        data.put(overlay(item, new File(dir, "pack.json")));
                    }
                }
                answer.put("data", data);
                break;
            }
            case "deploygw/version/get_version": {
                JSONObject data = overlay(new JSONObject(), new File(root, "version/version.json"));
                for (String name : names(new File(root, "version"))) {
                    if (name.endsWith(".apk") && !data.has("url")) {
                        data.put("url", address + "/files/version/" + name);
                    }
                }
                answer.put("data", data);
                break;
            }
            case "loggw/logpull/get_log_task": {
                File file = new File(root, "logtasks.json");
                JSONArray tasks = file.exists() ? new JSONArray(utf8(Files.readAllBytes(file.toPath()))) : new JSONArray();
                for (int i = 0; i < tasks.length(); i++) {
                    tasks.getJSONObject(i).put("appId", query.get("appId")).put("userId", query.get("userId"));
                }
                answer.put("data", tasks);
                break;
            }
            case "loggw/logpull/save_log_list":
                write(new File(root, "uploads/" + query.get("taskId") + ".json"), body);
                break;
            case "loggw/logpull/upload_log":
                upload(ex, body);
                break;
            case "flowgw/flow/get_manifest": {
                String id = query.get("id");
                TreeMap<String, byte[]> files = files(new File(root, "flow/" + id), "");
                JSONArray list = new JSONArray();
                StringBuilder all = new StringBuilder();
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    list.put(new JSONObject().put("src", file.getKey()).put("md5", md5(file.getValue())));
                    all.append(md5(file.getValue()));
                }
                // the flow answer carries its status as error_no, as H5ResourceUpdateSession reads it
                json(ex, new JSONObject().put("error_no", 0).put("data", new JSONObject().put("instId", id)
                        .put("version", md5(all.toString().getBytes(StandardCharsets.UTF_8)).substring(0, 8))
                        .put("timestamp", String.valueOf(System.currentTimeMillis()))
                        .put("url", address + "/flowgw/files/flow/" + id + ".zip").put("files", list)));
                return;
            }
            default:
                answer.put("err_no", -1).put("err_info", "no such function: " + function);
        }
        json(ex, answer);
    }

    /** The description of the newest version of a package, with a diff from the version the app has. */
    private JSONObject describe(String id, String oldVersion, String appId) throws Exception {
        File dir = new File(root, "apppkg/" + id);
        String version = maxVersion(dir);
        String base = id + "/" + version + ".zip";
        JSONObject pack = new JSONObject().put("h5AppId", id).put("version", version).put("type", "1")
                .put("virtualDomain", id + ".vhost.light.com").put("update_strategy", "0").put("network", "wifi,wwan")
                .put("url", address + "/files/apppkg/" + base).put("source_url", address + "/deploygw/files/apppkg/" + base)
                .put("source_digest", digest(zip(pack(id, version))))
                .put("failbackUrl", address + "/fallback/" + appId + "/" + id + "/" + version + "/index.html");
        if (oldVersion != null && !oldVersion.equals(version) && new File(dir, oldVersion).isDirectory()) {
            String diff = "diff/" + id + "/" + oldVersion + "/" + version + ".zip";
            pack.put("diffUrl", address + "/deploygw/files/" + diff).put("diff_digest", digest(content(diff, null)));
        }
        return overlay(pack, new File(dir, "package.json"));
    }

    /** The files a package version holds, with the gmu-hash-manifest.json made from them (7 hex chars of MD5). */
    private TreeMap<String, byte[]> pack(String id, String version) throws Exception {
        TreeMap<String, byte[]> files = files(new File(root, "apppkg/" + id + "/" + version), "");
        JSONObject hashes = new JSONObject();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            JSONObject dir = hashes;
            String[] seg = file.getKey().split("/");
            for (int i = 0; i < seg.length - 1; i++) {
                if (!dir.has(seg[i])) {
                    dir.put(seg[i], new JSONObject());
                }
                dir = dir.getJSONObject(seg[i]);
            }
            dir.put(seg[seg.length - 1], md5(file.getValue()).substring(0, 7));
        }
        files.put("gmu-hash-manifest.json", hashes.toString().getBytes(StandardCharsets.UTF_8));
        return files;
    }

    /** The bytes of a file the gateway hands out. */
    private byte[] content(String path, byte[] body) throws Exception {
        String[] seg = path.replace(".zip", "").split("/");
        switch (seg[0]) {
            case "apppkg":
                return zip(pack(seg[1], seg[2]));
            case "diff": {
                TreeMap<String, byte[]> old = pack(seg[1], seg[2]);
                TreeMap<String, byte[]> now = pack(seg[1], seg[3]);
                TreeMap<String, byte[]> diff = new TreeMap<>();
                JSONArray delFiles = new JSONArray();
                long size = 0;
                for (Map.Entry<String, byte[]> file : now.entrySet()) {
                    size += file.getValue().length;
                    if (!old.containsKey(file.getKey()) || !md5(old.get(file.getKey())).equals(md5(file.getValue()))) {
                        diff.put(file.getKey(), file.getValue());
                    }
                }
                for (String name : old.keySet()) {
                    if (!now.containsKey(name)) {
                        delFiles.put(name);
                    }
                }
                diff.put("gmu-diff-manifest.json", new JSONObject().put("delFiles", delFiles).put("newFileSize", size)
                        .put("newFileCount", now.size()).toString().getBytes(StandardCharsets.UTF_8));
                return zip(diff);
            }
            case "appconfig":
                return zip(files(new File(root, "appconfig/" + seg[1] + "/" + seg[2]), ""));
            case "flow": {
                TreeMap<String, byte[]> files = files(new File(root, "flow/" + seg[1]), "");
                TreeMap<String, byte[]> asked = new TreeMap<>();
                JSONArray list = new JSONObject(utf8(body)).getJSONArray("files");
                for (int i = 0; i < list.length(); i++) {
                    String src = list.getJSONObject(i).getString("src");
                    asked.put(src, files.get(src));
                }
                return zip(asked);
            }
            default:
                return Files.readAllBytes(new File(root, path).toPath());
        }
    }

    /** Keeps an uploaded file (multipart form: its fields and the file) as uploads/<id>/<file name>. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] file = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length + 2;
            int end = indexOf(body, delimiter, from);
            if (end < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), from);
            String headers = new String(body, from, headersEnd - from, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headersEnd + 4, end - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(headers);
            name.find();
            if (name.group(3) != null) {
                fileName = name.group(3);
                file = value;
            } else {
                fields.put(name.group(1), URLDecoder.decode(utf8(value), "UTF-8"));
            }
            start = end;
        }
        write(new File(root, "uploads/" + fields.get("id") + "/" + fileName), file);
    }

    private String liveToken(String udid) {
        String token = tokens.get(udid);
        return token != null && expiries.get(token) > System.currentTimeMillis() ? token : null;
    }

    /** Checks the Signature of the query as the gateway computes it (HmacSHA1 of method, path, json body, query). */
    private boolean signed(HttpExchange ex, byte[] body, String secret) throws Exception {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || secret == null) {
            return false;
        }
        String signature = null;
        List<String> pairs = new ArrayList<>();
        for (String pair : raw.split("&")) {
            if (pair.startsWith("Signature=")) {
                signature = pair.substring(10);
            } else {
                pairs.add(pair);
            }
        }
        Collections.sort(pairs, (a, b) -> a.split("=")[0].compareTo(b.split("=")[0]));
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        boolean json = "POST".equals(ex.getRequestMethod()) && type.contains("json") && body.length > 0;
        String content = ex.getRequestMethod() + "&" + encode(ex.getRequestURI().getRawPath()) + "&"
                + (json ? utf8(body) + "&" : "") + String.join("&", pairs).replace("&", "%26").replace("=", "%3D");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return hex(mac.doFinal(content.getBytes(StandardCharsets.UTF_8))).equals(signature);
    }

    /** The package digest: the zip's MD5 (hex) encrypted with the private key, Base64. */
    private String digest(byte[] zip) throws Exception {
        File pem = new File(root, "private.pem");
        if (!pem.exists()) {
            return "";
        }
        String base64 = utf8(Files.readAllBytes(pem.toPath())).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(md5(zip).getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static JSONObject overlay(JSONObject json, File file) throws Exception {
        if (file.exists()) {
            JSONObject extra = new JSONObject(utf8(Files.readAllBytes(file.toPath())));
            for (String key : names(extra)) {
                json.put(key, extra.get(key));
            }
        }
        return json;
    }

    private static List<String> names(Object from) {
        List<String> names = new ArrayList<>();
        if (from instanceof JSONObject) {
            for (java.util.Iterator<String> it = ((JSONObject) from).keys(); it.hasNext(); ) {
                names.add(it.next());
            }
        } else if (((File) from).list() != null) {
            Collections.addAll(names, ((File) from).list());
            Collections.sort(names);
        }
        return names;
    }

    /** The newest version folder, the versions compared number by number. */
    private static String maxVersion(File dir) {
        String max = null;
        for (String name : names(dir)) {
            if (name.matches("[0-9.]+") && (max == null || compare(name, max) > 0)) {
                max = name;
            }
        }
        return max;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static TreeMap<String, byte[]> files(File dir, String prefix) throws IOException {
        TreeMap<String, byte[]> files = new TreeMap<>();
        for (String name : names(dir)) {
            File file = new File(dir, name);
            if (file.isDirectory()) {
                files.putAll(files(file, prefix + name + "/"));
            } else {
                files.put(prefix + name, Files.readAllBytes(file.toPath()));
            }
        }
        return files;
    }

    private static byte[] zip(TreeMap<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            ZipEntry entry = new ZipEntry(file.getKey());
            entry.setTime(315532800000L);
            zip.putNextEntry(entry);
            zip.write(file.getValue());
            zip.closeEntry();
        }
        zip.close();
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().add("Content-Type", type);
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String md5(String text) throws Exception {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
