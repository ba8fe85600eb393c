// Stand-in for the app's API server (BuildConfig.BASE_URL ".../jdzs/api/") and update server
// (UpdateVersion.AppUpdateAddress), which cannot be reached here: every path the app calls, in memory.
// Multipart is parsed here: NanoHTTPD 2.3.1 stores OkHttp text parts (they carry a Content-Type) as files.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import java.io.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's JSON API and its update check from in-memory maps, through a NanoHTTPD
 * listener bound to 127.0.0.1. The path of a request runs from handle, which routes by URI, to
 * readParams, which merges query parameters with a URL-encoded or multipart body, to call, which
 * dispatches on the text between /jdzs/api/ and .do while holding the instance lock, so requests
 * read and change the shared maps one at a time. Each API reply is the envelope {code, message,
 * result}: code 1 on success, the code of a thrown Err otherwise, and 60002 for any other
 * exception. start must run before any upload, because saved images go into the temporary
 * directory it creates and are served back under /jdzs/files/, and stop deletes that directory. No
 * state is written to disk except uploads, so users, tokens, tasks and the rest are lost when the
 * process ends.
 */
public class StubServer {
    static final String DEFAULT_GROUP = "我的联系人";
    static final int OK = 1, E_PARAM = 60001, E_BIZ = 60002, E_LOGIN = 60003;
    static final long CODE_TTL = 10 * 60 * 1000L;

    static class User { int id, gender, cityId, hasPerfect = 1, defGroup, todo = 1, due = 1; String mobile, pwd, name = "", work = "", pic = ""; boolean unbindOk; }
    static class Group { int id, owner; String name; }
    static class Member { int id, owner, friend, group; String remarkName = "", remark = ""; }
    // One side of a task: the creator (condition 1 in progress / 2 closed) or a recipient (1 new / 2 doing / 3 done).
    static class Side { int uid, condition = 1, remind = 2, disturb = 2, unread; long lastRead; boolean deleted; }
    static class Task { int id, creator, type; String content, pic, endTime, remindTime; long created; Side owner = new Side(); List<Side> to = new ArrayList<>(); }
    static class Comment { int id, task, author; String content, pic; long created; }
    static class Memo { int id, owner; String content; long created; }
    static class Code { String code; long at; boolean used; }
    static class Upload { String name, filename; byte[] data; }
    static class Err extends RuntimeException { final int code; Err(int c, String m) { super(m); code = c; } }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom rnd = new SecureRandom();
    private final NanoHTTPD http;
    private File dir;
    private int newVersion = 1, force = 0;
    private String desc = "";
    private long clock;

    private final Map<String, Integer> seq = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, Memo> memos = new LinkedHashMap<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>(), reports = new ArrayList<>();
    private final Map<String, Map<String, Object>> push = new HashMap<>();
    private final List<Map<String, Object>> provinces = new ArrayList<>();
    private final Map<Integer, List<Map<String, Object>>> cities = new HashMap<>();
    private final Map<Integer, String> cityAddress = new HashMap<>();

    public StubServer(int port) {
        loadAreas();
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override public Response serve(IHTTPSession s) { return handle(s); }
        };
    }

    public void start() throws IOException {
        dir = Files.createTempDirectory("stubserver-files").toFile();
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public void stop() {
        http.stop();
        File[] fs = dir == null ? null : dir.listFiles();
        if (fs != null) for (File f : fs) f.delete();
        if (dir != null) dir.delete();
    }

    public int getPort() { return http.getListeningPort(); }
    public String baseUrl() { return host() + "/jdzs/api/"; }
    public String updateAddress() { return host() + "/version/version.do?appId=%s&version=%s"; }
    public synchronized String lastCode(String mobile, int type) { return lastCodes.get(mobile + "#" + type); }
    public synchronized void setVersion(int newversion, int isforceupgrade, String desc) {
        this.newVersion = newversion; this.force = isforceupgrade; this.desc = desc == null ? "" : desc;
    }
    private String host() { return "http://127.0.0.1:" + getPort(); }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.setVersion(Integer.getInteger("stub.version", 1), Integer.getInteger("stub.force", 0), System.getProperty("stub.desc", ""));
        s.start();
        System.out.println("API base URL:   " + s.baseUrl());
        System.out.println("Update address: " + s.updateAddress());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private Response handle(IHTTPSession s) {
        String uri = s.getUri();
        try {
            if (uri.equals("/version/version.do")) {
                synchronized (this) {
                    return json(map("key", 1, "result", map("newversion", newVersion, "isforceupgrade", force, "desc", desc,
                            "url", host() + "/version/download/jdzs-" + newVersion + ".apk")));
                }
            }
            if (uri.startsWith("/version/download/") && uri.endsWith(".apk")) {
                // The .apk is 4096 generated bytes that begin with a text line, not an installable
                // package, unlike a real update download.
                byte[] b = new byte[4096];
                byte[] head = ("stub apk " + uri.substring(18) + "\n").getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < b.length; i++) b[i] = i < head.length ? head[i] : (byte) (i * 31);
                return bytes(b, "application/vnd.android.package-archive");
            }
            if (uri.startsWith("/jdzs/files/")) {
                String n = uri.substring(12);
                File f = new File(dir, n);
                if (n.matches("[A-Za-z0-9_.-]+") && f.isFile()) return bytes(Files.readAllBytes(f.toPath()), mime(n));
            } else if (uri.startsWith("/jdzs/api/") && uri.endsWith(".do")) {
                Map<String, String> p = new HashMap<>();
                List<Upload> ups = new ArrayList<>();
                Object out;
                try {
                    readParams(s, p, ups);
                    synchronized (this) { out = env(OK, "成功", call(uri.substring(10, uri.length() - 3), p, ups)); }
                } catch (Err e) {
                    out = env(e.code, e.getMessage(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    out = env(E_BIZ, "服务器内部错误", null);
                }
                return json(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
    }

    private Response json(Object o) { return bytes(gson.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8"); }

    private static Response bytes(byte[] b, String type) {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(b), b.length);
    }

    private static String mime(String n) {
        String e = n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return e.matches("png|gif|webp") ? "image/" + e : e.matches("jpe?g") ? "image/jpeg" : "application/octet-stream";
    }

    private static void readParams(IHTTPSession s, Map<String, String> p, List<Upload> ups) throws IOException {
        for (Map.Entry<String, List<String>> e : s.getParameters().entrySet())
            if (!e.getValue().isEmpty() && e.getValue().get(0) != null) p.put(e.getKey(), e.getValue().get(0));
        String cl = s.getHeaders().get("content-length");
        int len = cl == null ? 0 : Integer.parseInt(cl.trim());
        if (len <= 0) return;
        if (len > 50 * 1024 * 1024) throw bad("请求过大");
        byte[] body = new byte[len];
        new DataInputStream(s.getInputStream()).readFully(body);
        String ct = s.getHeaders().get("content-type");
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";,]+)\"?").matcher(ct == null ? "" : ct);
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/") && bm.find()) {
            parseMultipart(body, bm.group(1), p, ups);
        } else {
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static final Pattern P_NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern P_FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    // Parts without a filename are text fields whatever their Content-Type; text is UTF-8.
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, List<Upload> ups) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int h = indexOf(body, crlf2, start);
            if (h >= 0 && h <= end) {
                String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
                Matcher nm = P_NAME.matcher(headers), fm = P_FILE.matcher(headers);
                if (nm.find()) {
                    byte[] data = Arrays.copyOfRange(body, h + 4, end);
                    if (fm.find()) {
                        Upload u = new Upload();
                        u.name = nm.group(1); u.filename = fm.group(1); u.data = data;
                        ups.add(u);
                    } else {
                        p.put(nm.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void loadAreas() {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/areas.txt");
        try {
            if (in == null) {
                File f = new File("stubs/stubserver/areas.txt");
                if (!f.isFile()) { System.err.println("[stubserver] areas.txt not found; province list is empty"); return; }
                in = new FileInputStream(f);
            }
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    String[] t = line.trim().split("\\s+");
                    if (t.length < 2 || t[0].startsWith("#")) continue;
                    int pid = Integer.parseInt(t[0]);
                    provinces.add(map("id", t[0], "name", t[1]));
                    List<Map<String, Object>> cs = new ArrayList<>();
                    for (int i = 2; i < t.length; i++) {
                        String[] c = t[i].split(":", 2);
                        cs.add(map("id", c[0], "name", c[1]));
                        cityAddress.put(Integer.parseInt(c[0]), t[1] + c[1]);
                    }
                    cities.put(pid, cs);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> env(int code, String msg, Object result) { return map("code", code, "message", msg, "result", result); }
    private static Err err(String m) { return new Err(E_BIZ, m); }
    private static Err bad(String m) { return new Err(E_PARAM, m); }
    private int next(String k) { int v = seq.getOrDefault(k, 0) + 1; seq.put(k, v); return v; }
    private long now() { clock = Math.max(clock + 1, System.currentTimeMillis()); return clock; }
    private static String fmt(long t) { return t <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

    private static String str(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    private static String text(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v; }

    private static long lnum(Map<String, String> p, String k, long def) {
        String v = str(p, k);
        if (v.isEmpty()) return def;
        try { return Long.parseLong(v); } catch (NumberFormatException e) { throw bad("参数格式错误：" + k); }
    }
    private static int num(Map<String, String> p, String k, int def) { return (int) lnum(p, k, def); }
    private static int need(Map<String, String> p, String k) { if (str(p, k).isEmpty()) throw bad("缺少参数：" + k); return num(p, k, 0); }

    private static String mobile(Map<String, String> p, String k) {
        String m = str(p, k);
        if (!m.matches("\\d{5,20}")) throw bad("请输入正确的手机号码");
        return m;
    }

    private static String password(Map<String, String> p) {
        String pw = str(p, "password");
        if (pw.isEmpty()) throw bad("请输入密码");
        return pw.toLowerCase(Locale.ROOT);
    }

    private static String dateTime(Map<String, String> p, String k, boolean required) {
        String v = str(p, k);
        if (v.isEmpty()) { if (required) throw bad("请选择时间：" + k); return ""; }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            SimpleDateFormat sdf = new SimpleDateFormat(f);
            sdf.setLenient(false);
            try { if (v.length() == f.length()) return fmt(sdf.parse(v).getTime()); } catch (ParseException ignored) { }
        }
        throw bad("时间格式不正确：" + k);
    }

    private User me(Map<String, String> p) {
        Integer uid = tokens.get(str(p, "token"));
        User u = uid == null ? null : users.get(uid);
        if (u == null) throw new Err(E_LOGIN, "用户未登录");
        return u;
    }

    private User byMobile(String m) { for (User u : users.values()) if (u.mobile.equals(m)) return u; return null; }

    private User user(int id) { User u = users.get(id); if (u == null) throw err("用户不存在"); return u; }

    private static String displayName(User u) { return u.name.isEmpty() ? u.mobile : u.name; }
    private String addr(int cityId) { return cityAddress.getOrDefault(cityId, ""); }

    private Member memberOf(int owner, int friend) {
        for (Member m : members.values()) if (m.owner == owner && m.friend == friend) return m;
        return null;
    }

    private String remark(int owner, int friend) { Member m = memberOf(owner, friend); return m == null ? "" : m.remarkName; }

    private Group myGroup(User me, int id) { Group g = groups.get(id); if (g == null || g.owner != me.id) throw err("分组不存在"); return g; }

    private Member myMember(User me, int id) { Member m = members.get(id); if (m == null || m.owner != me.id) throw err("联系人不存在"); return m; }

    private List<Group> groupsOf(User me) {
        List<Group> l = new ArrayList<>();
        for (Group g : groups.values()) if (g.owner == me.id) { if (g.id == me.defGroup) l.add(0, g); else l.add(g); }
        return l;
    }

    private void checkGroupName(User me, String name, int exceptId) {
        if (name.isEmpty()) throw bad("请输入分组名称");
        if (name.length() > 20) throw err("分组名称不能超过20个字");
        for (Group g : groupsOf(me)) if (g.id != exceptId && g.name.equals(name)) throw err("分组名称已存在");
    }

    private void checkCode(String mobile, int type, String code) {
        Code c = codes.get(mobile + "#" + type);
        if (code.isEmpty()) throw bad("请输入验证码");
        if (c == null || c.used || !c.code.equals(code)) throw err("验证码错误");
        if (now() - c.at > CODE_TTL) throw err("验证码已过期，请重新获取");
        c.used = true;
    }

    private List<String> save(List<Upload> ups, String prefix, int max) throws IOException {
        List<String> urls = new ArrayList<>();
        for (Upload u : ups) {
            if (!u.name.startsWith(prefix) || u.data.length == 0) continue;
            if (urls.size() >= max) throw err("最多上传" + max + "张图片");
            Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(u.filename);
            String fn = "f" + next("file") + "_" + Integer.toHexString(rnd.nextInt(0x10000)) + (m.find() ? "." + m.group(1).toLowerCase(Locale.ROOT) : ".jpg");
            Files.write(new File(dir, fn).toPath(), u.data);
            urls.add(host() + "/jdzs/files/" + fn);
        }
        return urls;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int n = Math.max(1, num(p, "pageNum", 1)), size = num(p, "pageSize", 10);
        if (size <= 0) size = 10;
        long from = (long) (n - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private long snapshot(Map<String, String> p) { long t = lnum(p, "time", 0); return t <= 0 ? now() : t; }

    private Task task(Map<String, String> p) { Task t = tasks.get(need(p, "id")); if (t == null) throw err("任务不存在"); return t; }

    private static Side sideOf(Task t, int uid) { for (Side s : t.to) if (s.uid == uid) return s; return null; }

    private Side recipientView(Task t, User me) { Side s = sideOf(t, me.id); if (s == null || s.deleted) throw err("任务不存在"); return s; }

    private void creatorView(Task t, User me) { if (t.creator != me.id || t.owner.deleted) throw err("任务不存在"); }

    private void participant(Task t, User me) { if (t.creator != me.id && sideOf(t, me.id) == null) throw err("您不是该任务的参与人"); }

    private Comment lastComment(int taskId) { Comment last = null; for (Comment c : comments.values()) if (c.task == taskId) last = c; return last; }

    private Map<String, Object> person(User viewer, User u, Side s) {
        Map<String, Object> m = map("userId", u.id, "userName", displayName(u), "userRemark", remark(viewer.id, u.id), "userPic", u.pic);
        if (s != null) m.put("condition", s.condition);
        return m;
    }

    // end_time / create_time flags: non-zero picks the sort key (end_time first), 1 ascending, 2 descending;
    // none set: newest created first.
    private List<Task> sorted(List<Task> l, Map<String, String> p) {
        int e = num(p, "end_time", 0), c = num(p, "create_time", 0);
        Comparator<Task> byCreated = Comparator.comparingLong((Task t) -> t.created).thenComparingInt(t -> t.id);
        Comparator<Task> cmp = e != 0 ? Comparator.comparing((Task t) -> t.endTime).thenComparing(byCreated) : byCreated;
        if (e == 2 || (e == 0 && c != 1)) cmp = cmp.reversed();
        l.sort(cmp);
        return l;
    }

    private static boolean has(String s, String q) { return s != null && s.contains(q); }

    private Map<String, Object> taskRow(Task t, User me, Side mine, List<Object> people) {
        Comment last = lastComment(t.id);
        Map<String, Object> m = map("id", t.id, "type", t.type, "condition", mine.condition, "unreadNum", mine.unread,
                "taskContent", t.content, "messageContent", last == null ? "" : last.content, "messagePic", last == null ? "" : last.pic,
                "createTime", fmt(t.created), "endTime", t.endTime);
        if (people == null) m.putAll(person(me, users.get(t.creator), null)); else m.put("assignUserList", people);
        return m;
    }

    private List<Object> recipients(Task t, User viewer) {
        List<Object> l = new ArrayList<>();
        for (Side s : t.to) l.add(person(viewer, users.get(s.uid), s));
        return l;
    }

    // ---------------------------------------------------------------- endpoints

    private Object call(String name, Map<String, String> p, List<Upload> ups) throws IOException {
        User u = (name.startsWith("user_") && !name.equals("user_upUmeng")) || name.equals("app_perfectData") ? me(p) : null;
        switch (name) {
        case "app_sendMobile": {
            String m = mobile(p, "mobile");
            int type = need(p, "type");
            if (type < 1 || type > 4) throw bad("验证码类型错误");
            u = byMobile(m);
            if (type == 1 && u != null) throw err("该手机号已注册");
            if ((type == 2 || type == 3) && u == null) throw err("该手机号未注册");
            if (type == 4 && u != null) throw err("该手机号已被使用");
            Code c = new Code();
            c.code = String.format("%06d", rnd.nextInt(1000000));
            c.at = now();
            codes.put(m + "#" + type, c);
            lastCodes.put(m + "#" + type, c.code);
            // No SMS is sent: the code only goes to standard output and to lastCodes, where
            // lastCode lets a caller read it, unlike a real verification service, which delivers
            // it to the phone.
            System.out.println("[sms] mobile=" + m + " type=" + type + " code=" + c.code);
            return null;
        }
        case "app_register": {
            String m = mobile(p, "mobile"), pw = password(p);
            if (byMobile(m) != null) throw err("该手机号已注册");
            checkCode(m, 1, str(p, "mobile_verify"));
            u = new User();
            u.id = next("user"); u.mobile = m; u.pwd = pw;
            users.put(u.id, u);
            Group g = new Group();
            g.id = next("group"); g.owner = u.id; g.name = DEFAULT_GROUP;
            groups.put(g.id, g);
            u.defGroup = g.id;
            return map("userId", u.id);
        }
        case "app_login": {
            String m = mobile(p, "mobile"), pw = password(p);
            u = byMobile(m);
            if (u == null || !u.pwd.equalsIgnoreCase(pw)) throw err("账号或密码错误");
            String tk = UUID.randomUUID().toString().replace("-", "");
            tokens.put(tk, u.id);
            return map("uid", u.id, "token", tk, "hasPerfect", u.hasPerfect);
        }
        case "app_findPassword": {
            String m = mobile(p, "mobile"), pw = password(p);
            u = byMobile(m);
            if (u == null) throw err("该手机号未注册");
            checkCode(m, 2, str(p, "mobile_verify"));
            u.pwd = pw;
            return null;
        }
        case "app_getProvice":
            return provinces;
        case "app_getCity":
            return cities.getOrDefault(need(p, "provice_id"), new ArrayList<>());
        case "user_upUmeng": {
            Integer uid = tokens.get(str(p, "token"));
            String dev = str(p, "device_id"), dt = str(p, "dev_token");
            if (dt.isEmpty()) {
                if (!dev.isEmpty()) push.remove(dev);
                else if (uid != null) push.values().removeIf(r -> uid.equals(r.get("uid")));
                return null;
            }
            u = me(p);
            push.put(dev.isEmpty() ? "uid:" + u.id : dev, map("uid", u.id, "dev_token", dt, "type", str(p, "type"), "device_id", dev));
            return null;
        }
        case "user_logout":
            tokens.remove(str(p, "token"));
            return null;
        case "app_perfectData": {
            String n = str(p, "name");
            int city = num(p, "city_id", 0), g = num(p, "gender", 0);
            if (n.isEmpty()) throw bad("请输入姓名");
            if (!cityAddress.containsKey(city)) throw bad("请选择所在城市");
            List<String> pics = save(ups, "user_pic", Integer.MAX_VALUE);
            u.name = n; u.cityId = city;
            if (g == 1 || g == 2) u.gender = g;
            if (p.containsKey("work_status")) u.work = str(p, "work_status");
            if (!pics.isEmpty()) u.pic = pics.get(pics.size() - 1);
            u.hasPerfect = 2;
            return null;
        }
        case "user_edituserInfo": {
            int city = num(p, "city_id", 0), g = num(p, "gender", 0);
            if (city != 0 && !cityAddress.containsKey(city)) throw bad("请选择所在城市");
            List<String> pics = save(ups, "user_pic", Integer.MAX_VALUE);
            if (p.containsKey("name")) u.name = str(p, "name");
            if (city != 0) u.cityId = city;
            if (g == 1 || g == 2) u.gender = g;
            if (p.containsKey("work_status")) u.work = str(p, "work_status");
            if (!pics.isEmpty()) u.pic = pics.get(pics.size() - 1);
            if (!u.name.isEmpty() && u.gender != 0 && u.cityId != 0) u.hasPerfect = 2;
            return null;
        }
        case "user_userInfo": {
            return map("id", u.id, "name", u.name, "gender", u.gender, "phone", u.mobile, "workStatus", u.work,
                    "address", addr(u.cityId), "userPic", u.pic);
        }
        case "user_hasPerfect":
            return map("hasPerfect", u.hasPerfect);
        case "user_modifyPhone": {
            int type = need(p, "type");
            String ph = mobile(p, "phone"), code = str(p, "code");
            if (type == 3) {
                if (!ph.equals(u.mobile)) throw err("手机号与当前账号不一致");
                checkCode(ph, 3, code);
                u.unbindOk = true;
            } else if (type == 4) {
                User o = byMobile(ph);
                if (o == u) throw err("新手机号与当前手机号相同");
                if (o != null) throw err("该手机号已被使用");
                if (!u.unbindOk) throw err("请先验证原手机号");
                checkCode(ph, 4, code);
                u.mobile = ph;
                u.unbindOk = false;
            } else throw bad("参数错误：type");
            return null;
        }
        case "user_feedback": {
            String c = text(p, "content").trim();
            if (c.isEmpty()) throw bad("请输入反馈内容");
            feedbacks.add(map("uid", u.id, "content", c, "time", fmt(now())));
            return null;
        }
        case "user_addTaskReport": {
            Task t = task(p);
            String c = text(p, "content").trim();
            if (c.isEmpty()) throw bad("请输入举报内容");
            reports.add(map("uid", u.id, "taskId", t.id, "content", c, "time", fmt(now())));
            return null;
        }
        case "user_remind": {
            int type = need(p, "type"), st = need(p, "status");
            if ((type != 1 && type != 2) || (st != 1 && st != 2)) throw bad("参数错误");
            if (type == 1) u.todo = st; else u.due = st;
            return null;
        }
        // ---- contacts and groups
        case "user_getGroupList": {
            List<Object> l = new ArrayList<>();
            for (Group g : groupsOf(u)) l.add(map("id", String.valueOf(g.id), "content", g.name));
            return l;
        }
        case "user_addGroup": {
            String n = str(p, "group_name");
            checkGroupName(u, n, 0);
            Group g = new Group();
            g.id = next("group"); g.owner = u.id; g.name = n;
            groups.put(g.id, g);
            return map("id", g.id);
        }
        case "user_editGroup": {
            Group g = myGroup(u, need(p, "groupId"));
            String n = str(p, "groupName");
            if (g.id == u.defGroup) throw err("默认分组不能修改");
            checkGroupName(u, n, g.id);
            g.name = n;
            return null;
        }
        case "user_delGroup": {
            Group g = myGroup(u, need(p, "groupId"));
            if (g.id == u.defGroup) throw err("默认分组不能删除");
            for (Member m : members.values()) if (m.group == g.id) m.group = u.defGroup;
            groups.remove(g.id);
            return null;
        }
        case "user_addMember": {
            User f = user(need(p, "id"));
            String gid = str(p, "group_id"), rn = str(p, "remark_name");
            if (f == u) throw err("不能添加自己为联系人");
            if (memberOf(u.id, f.id) != null) throw err("已是好友，不能重复添加");
            if (rn.length() > 15) throw err("备注名不能超过15个字");
            Group g = gid.isEmpty() || gid.equals("0") ? groups.get(u.defGroup) : myGroup(u, need(p, "group_id"));
            Member m = new Member();
            m.id = next("member"); m.owner = u.id; m.friend = f.id; m.group = g.id; m.remarkName = rn;
            members.put(m.id, m);
            return null;
        }
        case "user_editMember": {
            Member m = myMember(u, need(p, "id"));
            int type = need(p, "type");
            if (type == 1) {
                String rn = p.containsKey("remark_name") ? str(p, "remark_name") : m.remarkName;
                String r = p.containsKey("remark") ? str(p, "remark") : m.remark;
                if (rn.length() > 15) throw err("备注名不能超过15个字");
                if (r.length() > 120) throw err("备注不能超过120个字");
                m.remarkName = rn; m.remark = r;
            } else if (type == 2) {
                m.group = myGroup(u, need(p, "group_id")).id;
            } else throw bad("参数错误：type");
            return null;
        }
        case "user_delMember": {
            members.remove(myMember(u, need(p, "id")).id);
            return null;
        }
        case "user_findMemberList": {
            List<Object> out = new ArrayList<>();
            for (Group g : groupsOf(u)) {
                List<Object> l = new ArrayList<>();
                for (Member m : members.values()) {
                    if (m.owner != u.id || m.group != g.id) continue;
                    User f = users.get(m.friend);
                    l.add(map("id", m.id, "userId", f.id, "name", displayName(f), "remarkName", m.remarkName, "remark", m.remark,
                            "userPic", f.pic, "workStatus", f.work, "phone", f.mobile));
                }
                out.add(map("id", g.id, "content", g.name, "list", l));
            }
            return out;
        }
        case "user_findUserInfo": {
            User o = user(need(p, "id"));
            Member m = memberOf(u.id, o.id);
            Group g = m == null ? null : groups.get(m.group);
            return map("id", o.id, "userFriendId", m == null ? 0 : m.id, "type", m == null ? "2" : "1", "name", displayName(o),
                    "remarkName", m == null ? "" : m.remarkName, "remark", m == null ? "" : m.remark, "gender", o.gender,
                    "phone", o.mobile, "workStatus", o.work, "cityName", addr(o.cityId), "groupName", g == null ? "" : g.name,
                    "userPic", o.pic);
        }
        case "user_serarchMember": {
            String q = str(p, "search");
            List<Object> l = new ArrayList<>();
            for (Member m : members.values()) {
                User f = users.get(m.friend);
                if (m.owner == u.id && (has(f.name, q) || has(m.remarkName, q) || has(f.mobile, q)))
                    l.add(map("id", String.valueOf(f.id), "name", displayName(f), "remarkName", m.remarkName, "workStatus", f.work, "userPic", f.pic));
            }
            return page(l, p);
        }
        case "user_serarchContactsList": {
            User o = byMobile(str(p, "phone"));
            if (o == null) return null;
            return map("id", String.valueOf(o.id), "name", displayName(o), "phone", o.mobile, "userPic", o.pic,
                    "isFriend", memberOf(u.id, o.id) != null ? 1 : 2);
        }
        // ---- tasks
        case "user_addTask": {
            String content = text(p, "content").trim();
            String end = dateTime(p, "end_time", true), remind = dateTime(p, "remind_time", false);
            if (content.isEmpty()) throw bad("请输入任务内容");
            Set<Integer> ids = new LinkedHashSet<>();
            for (String s : str(p, "ids").split(",")) {
                if (s.trim().isEmpty()) continue;
                try { ids.add(user(Integer.parseInt(s.trim())).id); } catch (NumberFormatException e) { throw bad("参数格式错误：ids"); }
            }
            if (ids.isEmpty()) throw bad("请选择任务接收人");
            Task t = new Task();
            t.id = next("task"); t.creator = u.id; t.type = num(p, "type", 1) == 2 ? 2 : 1;
            t.content = content; t.endTime = end; t.remindTime = remind;
            t.pic = String.join(",", save(ups, "pic", 3));
            t.created = now();
            t.owner.uid = u.id;
            t.owner.remind = remind.isEmpty() ? 2 : 1;
            for (int id : ids) {
                Side s = new Side();
                s.uid = id; s.remind = t.owner.remind;
                t.to.add(s);
            }
            tasks.put(t.id, t);
            return null;
        }
        case "user_findMyTaskList":
        case "user_findMyAssignList": {
            boolean mine = name.equals("user_findMyAssignList");
            long snap = snapshot(p);
            String q = str(p, "search");
            List<Task> l = new ArrayList<>();
            for (Task t : tasks.values()) {
                if (t.created > snap) continue;
                boolean hit = q.isEmpty() || t.content.contains(q);
                if (mine) {
                    if (t.creator != u.id || t.owner.deleted) continue;
                    for (Side s : t.to) hit |= has(users.get(s.uid).name, q) || has(remark(u.id, s.uid), q);
                } else {
                    Side s = sideOf(t, u.id);
                    if (s == null || s.deleted) continue;
                    hit |= has(users.get(t.creator).name, q) || has(remark(u.id, t.creator), q);
                }
                if (hit) l.add(t);
            }
            List<Object> rows = new ArrayList<>();
            for (Task t : page(sorted(l, p), p))
                rows.add(mine ? taskRow(t, u, t.owner, recipients(t, u)) : taskRow(t, u, sideOf(t, u.id), null));
            return map("time", snap, "list", rows);
        }
        case "user_taskDetail": {
            Task t = task(p);
            Side s = recipientView(t, u);
            if (s.condition == 1) s.condition = 2;
            User c = users.get(t.creator);
            List<Object> others = recipients(t, u);
            return map("id", t.id, "userId", c.id, "userName", displayName(c), "userRemark", remark(u.id, c.id), "userPic", c.pic,
                    "content", t.content, "pic", t.pic, "createTime", fmt(t.created), "endTime", t.endTime,
                    "condition", s.condition, "type", t.type, "remindStatus", s.remind, "disturbStatus", s.disturb,
                    "remindTime", t.remindTime, "remind_time", t.remindTime, "otherUserList", others);
        }
        case "user_assignDetail": {
            Task t = task(p);
            creatorView(t, u);
            return map("id", t.id, "userId", u.id, "userName", displayName(u), "userPic", u.pic, "content", t.content, "pic", t.pic,
                    "createTime", fmt(t.created), "endTime", t.endTime, "condition", t.owner.condition, "type", t.type,
                    "remindStatus", t.owner.remind, "disturbStatus", t.owner.disturb, "remind_time", t.remindTime,
                    "remindTime", t.remindTime, "assignUserList", recipients(t, u));
        }
        case "user_taskOperate": {
            Task t = task(p);
            Side s;
            boolean creator = num(p, "type", 1) == 2;
            if (creator) { creatorView(t, u); s = t.owner; } else s = recipientView(t, u);
            int st = num(p, "status", 0), rs = num(p, "remind_status", 0), ds = num(p, "disturb_status", 0);
            if (st == 0 && rs == 0 && ds == 0) throw bad("缺少参数：status");
            for (int v : new int[]{st, rs, ds}) if (v < 0 || v > 2) throw bad("参数错误");
            if (st != 0) s.condition = creator ? (st == 2 ? 2 : 1) : (st == 2 ? 3 : 2);
            if (rs != 0) s.remind = rs;
            if (ds != 0) s.disturb = ds;
            return null;
        }
        case "user_delTask": {
            Task t = task(p);
            if (num(p, "type", 1) == 2) {
                creatorView(t, u);
                if (t.owner.condition != 2) throw err("只能删除已完成的任务");
                t.owner.deleted = true;
            } else {
                Side s = recipientView(t, u);
                if (s.condition != 3) throw err("只能删除已完成的任务");
                s.deleted = true;
            }
            return null;
        }
        case "user_findParticipantList": {
            Task t = task(p);
            participant(t, u);
            return map("list", page(recipients(t, u), p));
        }
        case "user_addMessage": {
            Task t = task(p);
            participant(t, u);
            String content = text(p, "content");
            if (content.length() > 1000) throw err("内容不能超过1000个字");
            List<String> pics = save(ups, "pic", 3);
            if (content.trim().isEmpty() && pics.isEmpty()) throw bad("请输入内容或选择图片");
            Comment c = new Comment();
            c.id = next("comment"); c.task = t.id; c.author = u.id; c.content = content; c.pic = String.join(",", pics);
            c.created = now();
            comments.put(c.id, c);
            if (t.creator != u.id) t.owner.unread++;
            for (Side s : t.to) if (s.uid != u.id) s.unread++;
            return null;
        }
        case "user_findTaskCommentList": {
            Task t = task(p);
            participant(t, u);
            int dir = num(p, "direction_type", t.creator == u.id ? 2 : 1);
            Side mine = dir == 2 && t.creator == u.id ? t.owner : sideOf(t, u.id);
            if (mine == null) mine = t.owner;
            long snap = snapshot(p);
            mine.lastRead = now();
            mine.unread = 0;
            String readTime;
            if (mine == t.owner) {
                long min = Long.MAX_VALUE;
                for (Side s : t.to) min = Math.min(min, s.lastRead);
                readTime = t.to.isEmpty() ? "" : fmt(min);
            } else readTime = fmt(t.owner.lastRead);
            List<Comment> l = new ArrayList<>();
            for (Comment c : comments.values()) if (c.task == t.id && c.created <= snap) l.add(0, c);
            List<Object> rows = new ArrayList<>();
            for (Comment c : page(l, p)) {
                User a = users.get(c.author);
                rows.add(map("id", c.id, "userId", a.id, "userName", displayName(a), "userRemark", a == u ? "" : remark(u.id, a.id),
                        "userPic", a.pic, "content", c.content, "pic", c.pic, "create_time", fmt(c.created)));
            }
            return map("time", snap, "read_time", readTime, "list", rows);
        }
        case "user_delMessage": {
            Comment c = comments.get(need(p, "id"));
            if (c == null || c.author != u.id) throw err("消息不存在");
            comments.remove(c.id);
            return null;
        }
        // ---- memos
        case "user_getMemoList": {
            long snap = snapshot(p);
            List<Object> l = new ArrayList<>();
            for (Memo m : memos.values())
                if (m.owner == u.id && m.created <= snap) l.add(0, map("id", m.id, "content", m.content, "createTime", fmt(m.created)));
            return map("time", snap, "list", page(l, p));
        }
        case "user_addMemo":
        case "user_editMemo": {
            String c = text(p, "content");
            if (c.trim().isEmpty()) throw bad("请输入备忘内容");
            if (c.length() > 1500) throw err("备忘内容不能超过1500个字");
            Memo m;
            if (name.equals("user_editMemo")) {
                m = memos.get(need(p, "id"));
                if (m == null || m.owner != u.id) throw err("备忘录不存在");
            } else {
                m = new Memo();
                m.id = next("memo"); m.owner = u.id; m.created = now();
                memos.put(m.id, m);
            }
            m.content = c;
            return null;
        }
        case "user_delMemo": {
            Memo m = memos.get(need(p, "id"));
            if (m == null || m.owner != u.id) throw err("备忘录不存在");
            memos.remove(m.id);
            return null;
        }
        default:
            throw bad("接口不存在：" + name);
        }
    }
}
