package com.soldaren.stub.server;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app servers' logic: answers the app's commands from the data folder
 * (config.xml, tabs.txt, rings.txt, videos.txt, collects.txt, artists.txt, wallpapers.txt, cdn/)
 * in the formats the app's parsers read. Favourites are kept per user in memory.
 */
public class StubData {

    static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response text(String contentType, String text) {
            return new Response(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static class Ring {
        String rid, name, artist, singerId, mp3url;
        int duration, playcnt, mp3br;
        double score;
        List<String> lists;
    }

    static class Tab {
        String id, type, name, url;
    }

    static class Video {
        String rid, name, artist, uid, ringRid, videoUrl, coverUrl, aspect;
        int playcnt;
        List<String> lists;
    }

    static class Wallpaper {
        String id, name, author, link, thumb;
        int downnum;
        List<String> listIds, labels;
    }

    /** Host that the answers name for CDN files (every host is answered from cdn/). */
    static final String CDN_HOST = "cdn-ring-1.example";

    private static final Response NOT_FOUND = new Response(404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));

    private final File dir;
    private final String config;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<Ring> rings = new ArrayList<>();
    private final List<Video> videos = new ArrayList<>();
    private final List<String[]> collects;
    private final List<String[]> artists;
    private final List<Wallpaper> wallpapers = new ArrayList<>();
    /** uid -> rids of the user's favourite rings, in the order added */
    private final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
    /** accounts, SMS codes, comments, follows and uploads */
    private final StubUsers users;

    public StubData(File dir) throws IOException {
        this.dir = dir;
        config = new String(Files.readAllBytes(new File(dir, "config.xml").toPath()), StandardCharsets.UTF_8);
        for (String[] f : rows("tabs.txt", 4)) {
            Tab t = new Tab();
            t.id = f[0];
            t.type = f[1];
            t.name = f[2];
            t.url = f[3];
            tabs.add(t);
        }
        for (String[] f : rows("rings.txt", 10)) {
            Ring r = new Ring();
            r.rid = f[0];
            r.name = f[1];
            r.artist = f[2];
            r.singerId = f[3];
            r.duration = Integer.parseInt(f[4]);
            r.playcnt = Integer.parseInt(f[5]);
            r.score = Double.parseDouble(f[6]);
            r.lists = Arrays.asList(f[7].split(","));
            r.mp3url = f[8];
            r.mp3br = Integer.parseInt(f[9]);
            rings.add(r);
        }
        for (String[] f : rows("videos.txt", 10)) {
            Video v = new Video();
            v.rid = f[0];
            v.name = f[1];
            v.artist = f[2];
            v.uid = f[3];
            v.lists = Arrays.asList(f[4].split(","));
            v.ringRid = f[5];
            v.videoUrl = f[6];
            v.coverUrl = f[7];
            v.aspect = f[8];
            v.playcnt = Integer.parseInt(f[9]);
            videos.add(v);
        }
        collects = rows("collects.txt", 6);
        artists = rows("artists.txt", 3);
        for (String[] f : rows("wallpapers.txt", 8)) {
            Wallpaper w = new Wallpaper();
            w.id = f[0];
            w.name = f[1];
            w.author = f[2];
            w.listIds = Arrays.asList(f[3].split(","));
            w.labels = Arrays.asList(f[4].split(","));
            w.link = f[5];
            w.thumb = f[6];
            w.downnum = Integer.parseInt(f[7]);
            wallpapers.add(w);
        }
        Set<String> ringRids = new LinkedHashSet<>();
        for (Ring r : rings) ringRids.add(r.rid);
        users = new StubUsers(dir, ringRids);
        for (Video v : videos) users.addVideo(v.rid, v.uid, v.name, v.artist, v.videoUrl, v.coverUrl, v.aspect);
    }

    /** The last SMS code the app had sent to the phone (what the phone's inbox shows), or null. */
    public String smsCode(String phone) {
        return users.smsCode(phone);
    }

    /** A request with its method and body: the user commands and the cloud store first, then the rest. */
    Response handle(String method, String pathAndQuery, byte[] body) throws IOException {
        int q = pathAndQuery.indexOf('?');
        String path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        Map<String, String> p = params(q < 0 ? "" : pathAndQuery.substring(q + 1));
        String cmd = p.containsKey("type") ? p.get("type") : p.get("cmd");
        if ("getuserringlist".equals(cmd)) return xml(userRingList(p));
        Response r = path.endsWith(".php") && cmd != null ? users.answer(cmd, p, body) : users.object(method, decode(path), body);
        return r != null ? r : handle(pathAndQuery);
    }

    /** getuserringlist: the rings tuid uploaded, a page of pagesize. */
    private String userRingList(Map<String, String> p) {
        List<String> items = new ArrayList<>();
        for (String rid : users.ringsOf(p.getOrDefault("tuid", ""))) {
            Ring r = ring(rid);
            if (r != null) items.add(ringXml(r));
        }
        return page(p, items, "");
    }

    // tab-separated rows; '#' starts a comment line
    private List<String[]> rows(String file, int columns) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            if (f.length < columns) throw new IOException(file + ": bad row: " + line);
            out.add(f);
        }
        return out;
    }

    Response handle(String pathAndQuery) throws IOException {
        int q = pathAndQuery.indexOf('?');
        String path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        Map<String, String> p = params(q < 0 ? "" : pathAndQuery.substring(q + 1));

        if (path.equals("/ring.php") || path.equals("/ring_enc.php") || path.equals("/ring_enc_mgr.php")) {
            // without the native cipher the parameters come in plain; type= names the command
            String cmd = p.containsKey("type") ? p.get("type") : p.get("cmd");
            if ("getconfig".equals(cmd)) return xml(config);
            if ("gettabs".equals(cmd)) return xml(tabs());
            if ("getlist".equals(cmd)) return xml(ringList(p));
            if ("getvideolist".equals(cmd)) return xml(videoList(p, "home"));
            if ("getcallshowlist".equals(cmd)) return xml(videoList(p, "callshow"));
            if ("getwallpaperlist".equals(cmd)) return xml(videoList(p, "wallpaper"));
            if ("getringtonelist".equals(cmd)) return xml(videoList(p, "ringtone"));
            if ("getrelatedvideo".equals(cmd)) return xml(videoList(p, null));
            if ("getcollects".equals(cmd)) return xml(collectList(p));
            if ("hotartist".equals(cmd)) return xml(artistList(p));
            if ("geturlv1".equals(cmd)) return antiStealUrl(p);
            if ("getuserfavorite".equals(cmd)) return xml(favoriteList(p));
            if ("adduserfavorite".equals(cmd) || "deluserfavorite".equals(cmd)) return changeFavorite(p, cmd.startsWith("add"));
            if ("gethotkeyword".equals(cmd)) return xml(hotKeywords(p));
            if ("cailing".equals(cmd)) return Response.text("text/plain", "OK");   // error report
            return NOT_FOUND;
        }
        if (path.endsWith("/log.php")) return Response.text("text/plain", "OK");   // action log
        if (path.equals("/ringv1/suggest.php")) return Response.text("application/json; charset=utf-8", suggest(p));
        if (path.equals("/wallpaper/wplist.php")) return xml(wallpaperList(p));
        return file(path);
    }

    private static Response xml(String text) {
        return text.equals("no change") ? Response.text("text/plain", text) : Response.text("text/xml; charset=utf-8", text);
    }

    // CDN: files under cdn/ by path
    private Response file(String path) throws IOException {
        File root = new File(dir, "cdn").getCanonicalFile();
        File f = new File(root, decode(path)).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) return NOT_FOUND;
        String name = f.getName().toLowerCase(Locale.US);
        String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".ogg") ? "audio/ogg" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        return new Response(200, type, Files.readAllBytes(f.toPath()));
    }

    private String tabs() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root num=\"")
                .append(tabs.size()).append("\">\n");
        for (Tab t : tabs) {
            sb.append("<item name=\"").append(esc(t.name)).append("\" type=\"").append(esc(t.type))
                    .append("\" id=\"").append(esc(t.id)).append('"');
            if (!t.url.isEmpty()) sb.append(" url=\"").append(esc(t.url)).append('"');
            sb.append("/>\n");
        }
        return sb.append("</root>\n").toString();
    }

    /** getlist: the rings of listid (or of artistid), one page of pagesize; "no change" if sig matches. */
    private String ringList(Map<String, String> p) {
        String listId = p.get("listid");
        String artistId = p.get("artistid");
        List<String> items = new ArrayList<>();
        for (Ring r : rings) {
            if (artistId != null ? artistId.equals(r.singerId) : r.lists.contains(listId)) items.add(ringXml(r));
        }
        String area = p.containsKey("area") ? " area=\"" + esc(p.get("area")) + '"' : "";
        return page(p, items, area);
    }

    /** The video lists: videos tagged with list (or related to the ring rid when list is null). */
    private String videoList(Map<String, String> p, String list) {
        List<String> items = new ArrayList<>();
        for (Video v : videos) {
            if (list != null ? v.lists.contains(list) : v.ringRid.equals(p.get("rid"))) {
                items.add("<video rid=\"" + esc(v.rid) + "\" name=\"" + esc(v.name) + "\" artist=\"" + esc(v.artist)
                        + "\" uid=\"" + esc(v.uid) + "\" playcnt=\"" + v.playcnt + "\" video_url=\"" + esc(v.videoUrl)
                        + "\" cover_url=\"" + esc(v.coverUrl) + "\" aspect=\"" + esc(v.aspect) + "\"/>");
            }
        }
        return page(p, items, "");
    }

    private String collectList(Map<String, String> p) {
        List<String> items = new ArrayList<>();
        for (String[] c : collects) {
            items.add("<collect id=\"" + esc(c[0]) + "\" title=\"" + esc(c[1]) + "\" content=\"" + esc(c[2])
                    + "\" artist=\"" + esc(c[3]) + "\" time=\"" + esc(c[4]) + "\" pic=\"http://" + CDN_HOST + esc(c[5]) + "\"/>");
        }
        return page(p, items, "");
    }

    /** hotartist: the artists by the summed play count of their rings; work names their most played ring. */
    private String artistList(Map<String, String> p) {
        final Map<String, Integer> plays = new HashMap<>();
        Map<String, Ring> top = new HashMap<>();
        for (Ring r : rings) {
            plays.merge(r.singerId, r.playcnt, Integer::sum);
            if (!top.containsKey(r.singerId) || top.get(r.singerId).playcnt < r.playcnt) top.put(r.singerId, r);
        }
        List<String[]> sorted = new ArrayList<>(artists);
        sorted.sort((a, b) -> plays.getOrDefault(b[0], 0) - plays.getOrDefault(a[0], 0));
        List<String> items = new ArrayList<>();
        for (String[] a : sorted) {
            Ring work = top.get(a[0]);
            items.add("<artist id=\"" + esc(a[0]) + "\" name=\"" + esc(a[1]) + "\" work=\"" + (work == null ? "" : esc(work.name))
                    + "\" pic=\"http://" + CDN_HOST + esc(a[2]) + "\"/>");
        }
        return page(p, items, "");
    }

    /** geturlv1: "bitrate\tformat\turl", the ring's audio under the CDN host the app names. */
    private Response antiStealUrl(Map<String, String> p) {
        Ring r = ring(p.get("rid"));
        if (r == null) return NOT_FOUND;
        String cdn = p.containsKey("cdn") && !p.get("cdn").isEmpty() ? p.get("cdn") : CDN_HOST;
        String fmt = r.mp3url.substring(r.mp3url.lastIndexOf('.') + 1);
        return Response.text("text/plain", r.mp3br + "\t" + fmt + "\thttp://" + cdn + r.mp3url);
    }

    private String favoriteList(Map<String, String> p) {
        List<String> items = new ArrayList<>();
        Set<String> rids = favorites.get(p.get("uid"));
        if (rids != null) {
            synchronized (rids) {
                for (String rid : rids) {
                    Ring r = ring(rid);
                    if (r != null) items.add(ringXml(r));
                }
            }
        }
        String sig = sig(items);
        if (sig.equals(p.get("sig"))) return "no change";
        String localSig = p.containsKey("localsig") ? " localsig=\"" + esc(p.get("localsig")) + '"' : "";
        return list(items, false, 0, sig, localSig);
    }

    // rid may name several rings: "10|11"
    private Response changeFavorite(Map<String, String> p, boolean add) {
        String uid = p.get("uid");
        if (uid == null || uid.isEmpty()) return Response.text("text/plain", "-1");
        Set<String> rids = favorites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        synchronized (rids) {
            for (String rid : p.getOrDefault("rid", "").split("\\|")) {
                if (rid.isEmpty()) continue;
                if (add) rids.add(rid); else rids.remove(rid);
            }
        }
        return Response.text("text/plain", "0");
    }

    /** gethotkeyword: names of the most played videos (searchtype=video) or rings. */
    private String hotKeywords(Map<String, String> p) {
        List<String[]> named = new ArrayList<>();
        if ("video".equals(p.get("searchtype"))) {
            for (Video v : videos) named.add(new String[]{v.name, String.valueOf(v.playcnt)});
        } else {
            for (Ring r : rings) named.add(new String[]{r.name, String.valueOf(r.playcnt)});
        }
        named.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<list>\n");
        for (String[] n : named) sb.append("<keyword word=\"").append(esc(n[0])).append("\"/>\n");
        return sb.append("</list>\n").toString();
    }

    /** suggest.php: up to count names of rings, videos and artists containing word. */
    private String suggest(Map<String, String> p) {
        String word = p.getOrDefault("word", "");
        int count = intParam(p, "count", 10);
        Set<String> found = new LinkedHashSet<>();
        List<String> names = new ArrayList<>();
        for (Ring r : rings) names.add(r.name);
        for (Video v : videos) names.add(v.name);
        for (String[] a : artists) names.add(a[1]);
        for (String n : names) {
            if (found.size() < count && !word.isEmpty() && n.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) found.add(n);
        }
        StringBuilder sb = new StringBuilder("{\"word\":\"").append(json(word)).append("\",\"list\":[");
        for (String n : found) sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append('"').append(json(n)).append('"');
        return sb.append("]}").toString();
    }

    /** wplist.php: wallpapers with the label (or, without one, in listid), page pg of pc. */
    private String wallpaperList(Map<String, String> p) {
        String label = p.getOrDefault("label", "");
        List<Wallpaper> all = new ArrayList<>();
        for (Wallpaper w : wallpapers) {
            if (label.isEmpty() ? w.listIds.contains(p.get("listid")) : w.labels.contains(label)) all.add(w);
        }
        int page = intParam(p, "pg", 0);
        int size = Math.max(1, intParam(p, "pc", 30));
        int from = Math.min(page * size, all.size());
        int to = Math.min(from + size, all.size());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<list hasmore=\"")
                .append(to < all.size()).append("\" page=\"").append(page).append("\" baseurl=\"http://").append(CDN_HOST).append("\">\n");
        for (Wallpaper w : all.subList(from, to)) {
            sb.append("<img id=\"").append(esc(w.id)).append("\" name=\"").append(esc(w.name)).append("\" author=\"")
                    .append(esc(w.author)).append("\" link=\"").append(esc(w.link)).append("\" thumblink=\"").append(esc(w.thumb))
                    .append("\" downnum=\"").append(w.downnum)
                    .append("\" sharenum=\"0\" upnum=\"0\" dissnum=\"0\" commentnum=\"0\" suid=\"0\"/>\n");   // no counts kept
        }
        return sb.append("</list>\n").toString();
    }

    private Ring ring(String rid) {
        for (Ring r : rings) if (r.rid.equals(rid)) return r;
        return null;
    }

    /** A ring with a related call-show video carries that video's url (the row's call-show button). */
    private String ringXml(Ring r) {
        String video = "";
        for (Video v : videos) {
            if (v.ringRid.equals(r.rid)) {
                video = "\" video_url=\"" + esc(v.videoUrl);
                break;
            }
        }
        return "<ring name=\"" + esc(r.name) + "\" artist=\"" + esc(r.artist) + "\" rid=\"" + esc(r.rid)
                + "\" duration=\"" + r.duration + "\" score=\"" + r.score + "\" playcnt=\"" + r.playcnt
                + "\" mp3br=\"" + r.mp3br + "\" mp3url=\"" + esc(r.mp3url) + "\" singerId=\"" + esc(r.singerId) + video
                + "\" uid=\"" + esc(users.uploaderOf(r.rid)) + "\"/>";
    }

    /** One page (page, pagesize) of the items; "no change" when page 0's sig matches the one sent. */
    private static String page(Map<String, String> p, List<String> items, String extraAttrs) {
        int page = intParam(p, "page", 0);
        int size = Math.max(1, intParam(p, "pagesize", 25));
        String sig = sig(items);
        if (page == 0 && sig.equals(p.get("sig"))) return "no change";
        int from = Math.min(page * size, items.size());
        int to = Math.min(from + size, items.size());
        return list(items.subList(from, to), to < items.size(), page, sig, extraAttrs);
    }

    private static String sig(List<String> items) {
        return Integer.toHexString(String.join(";", items).hashCode());
    }

    private static String list(List<String> items, boolean hasMore, int page, String sig, String extraAttrs) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<list num=\"")
                .append(items.size()).append("\" hasmore=\"").append(hasMore)
                .append("\" page=\"").append(page).append("\" sig=\"").append(sig).append('"').append(extraAttrs).append(">\n");
        for (String item : items) sb.append(item).append('\n');
        return sb.append("</list>\n").toString();
    }

    private static int intParam(Map<String, String> p, String name, int def) {
        try {
            return Integer.parseInt(p.get(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // first value wins; "getlist&iscol=1" gives type=getlist and iscol=1
    static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e);
            String v = e < 0 ? "" : pair.substring(e + 1);
            if (!p.containsKey(k)) p.put(k, decode(v));
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
