package com.soldaren.stub.server;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app servers' logic: answers the app's commands from the data folder
 * (config.xml, tabs.txt, rings.txt, videos.txt, collects.txt, artists.txt, wallpapers.txt, news.txt,
 * categories.txt, cdn/)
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
        String rid, name, artist, uid, ringRid, videoUrl, coverUrl, aspect, vmd5;
        int playcnt;
        List<String> lists;
        String cate = "", picked = "";   // set by a super user: setvideoinfo's cate, pickring's listid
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
    private final List<Video> videos = new java.util.concurrent.CopyOnWriteArrayList<>();   // super users delete
    private final List<String[]> collects;
    private final List<String[]> artists;
    private final List<Wallpaper> wallpapers = new ArrayList<>();
    /** uid -> rids of the user's favourite rings, in the order added */
    private final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
    /** news.txt rows; the news API's access tokens issued; device/category -> items of the stream sent */
    private final List<String[]> news;
    private final Set<String> newsTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> newsSent = new HashMap<>();
    private static final int NEWS_PAGE = 8;
    /** user feedback sent through the log server, as "text|contact", in the order received */
    private final List<String> feedbacks = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** rid -> the ring's carrier ring-back ids (cailing.txt: rid, cid, hasmedia, ctcid, ctvip, cucid, cuvip, valid, ctvalid, cuvalid) */
    private final Map<String, String[]> cailings = new HashMap<>();
    /** uid -> the VIP type the app reported opened (openvip) */
    private final Map<String, String> openedVips = new ConcurrentHashMap<>();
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
            // the md5 the list states for the file: the data's own (column 11) or the file's
            v.vmd5 = f.length > 10 ? f[10] : base64Md5(new File(new File(dir, "cdn"), v.videoUrl));
            videos.add(v);
        }
        for (String[] f : rows("cailing.txt", 10)) cailings.put(f[0], f);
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
        news = rows("news.txt", 11);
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
        // userringlist (sent at each login): the user's own works on the server, the rings uid uploaded
        if ("userringlist".equals(cmd)) {
            p.put("tuid", p.getOrDefault("uid", ""));
            return xml(userRingList(p));
        }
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
        return rows(new File(dir, file), columns);
    }

    static List<String[]> rows(File file, int columns) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            if (f.length < columns) throw new IOException(file.getName() + ": bad row: " + line);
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
            if ("getcallshowlist".equals(cmd) && p.containsKey("fixed_usertype")) return xml(userTypeVideoList(p));
            if ("getcallshowlist".equals(cmd)) return xml(videoList(p, "callshow"));
            if ("delvideo".equals(cmd) || "setvideoinfo".equals(cmd) || "pickring".equals(cmd)) return manageVideo(cmd, p);
            if ("getwallpaperlist".equals(cmd)) return xml(videoList(p, "wallpaper"));
            if ("getringtonelist".equals(cmd)) return xml(videoList(p, "ringtone"));
            if ("getrelatedvideo".equals(cmd)) return xml(videoList(p, null));
            if ("getcollects".equals(cmd)) return xml(collectList(p));
            if ("hotartist".equals(cmd)) return xml(artistList(p));
            if ("geturlv1".equals(cmd)) return antiStealUrl(p);
            if ("getuserfavorite".equals(cmd)) return xml(favoriteList(p));
            if ("adduserfavorite".equals(cmd) || "deluserfavorite".equals(cmd)) return changeFavorite(p, cmd.startsWith("add"));
            if ("gethotkeyword".equals(cmd)) return xml(hotKeywords(p));
            if ("search".equals(cmd)) return xml(search(p, pathAndQuery.substring(q + 1)));
            if ("getcategory".equals(cmd)) return xml(categories());
            if ("cailing".equals(cmd)) return Response.text("text/plain", "OK");   // error report
            if ("cailingurl".equals(cmd)) return cailingUrl(p.get("cid"), 1, false);
            if ("ctcailingurl".equals(cmd)) return cailingUrl(p.get("ctcid"), 3, true);
            if ("cucailingurl".equals(cmd)) return cailingUrl(p.get("cucid"), 5, true);
            if ("openvip".equals(cmd)) return openVip(p);
            return NOT_FOUND;
        }
        if (path.endsWith("/log.php") && "ringDD_ar:feedback".equals(p.get("key"))) return keepFeedback(p);
        if (path.endsWith("/log.php")) return Response.text("text/plain", "OK");   // action log
        if (path.equals("/ringv1/suggest.php")) return Response.text("application/json; charset=utf-8", suggest(p));
        if (path.equals("/wallpaper/wplist.php")) return xml(wallpaperList(p));
        if (path.equals("/access_token/register/device/v2/")) return Response.text(JSON, registerDevice(p));
        if (path.equals("/data/stream/v3/")) return Response.text(JSON, newsStream(p));
        if (path.equals("/data/stream/search/v1/")) return Response.text(JSON, newsSearch(p));
        if (path.matches("/news/\\d+\\.html")) return newsPage(path.replaceAll("\\D", ""));
        if (path.startsWith("/malbum/serv/")) return albumPage(path.substring("/malbum/serv/".length()), p);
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
                items.add(videoXml(v));
            }
        }
        return page(p, items, "");
    }

    /** getcallshowlist with fixed_usertype (a super user's tabs): every video whose uploader is of that user type. */
    private String userTypeVideoList(Map<String, String> p) {
        List<String> items = new ArrayList<>();
        for (Video v : videos) {
            if (String.valueOf(users.userType(v.uid)).equals(p.get("fixed_usertype"))) items.add(videoXml(v));
        }
        return page(p, items, "");
    }

    /**
     * ring_enc_mgr.php, a super user's commands on a video (rid or id): delvideo takes it out of every
     * list, setvideoinfo keeps its cate, pickring with listid 0 (newest) puts it in the home list that
     * getvideolist serves, with 1 (hottest) marks it ishot. Others are refused.
     */
    private Response manageVideo(String cmd, Map<String, String> p) {
        if (!users.isSuperUser(p.getOrDefault("uid", ""))) return new Response(403, "text/plain", new byte[0]);
        String rid = p.containsKey("rid") ? p.get("rid") : p.getOrDefault("id", "");
        for (Video v : videos) {
            if (!v.rid.equals(rid)) continue;
            if ("delvideo".equals(cmd)) {
                videos.remove(v);
                users.removeVideo(rid);
            } else if ("setvideoinfo".equals(cmd)) {
                v.cate = p.getOrDefault("cate", "");
            } else {
                v.picked = p.getOrDefault("listid", "");
                if ("0".equals(v.picked) && !v.lists.contains("home")) {
                    List<String> lists = new ArrayList<>(v.lists);
                    lists.add("home");
                    v.lists = lists;
                }
            }
            return Response.text("text/plain", "0");
        }
        return new Response(404, "text/plain", new byte[0]);
    }

    private String videoXml(Video v) {
        return "<video rid=\"" + esc(v.rid) + "\" name=\"" + esc(v.name) + "\" artist=\"" + esc(v.artist)
                + "\" uid=\"" + esc(v.uid) + "\" playcnt=\"" + v.playcnt + "\" comment_num=\"" + users.commentCount(v.rid) + "\" video_url=\"" + esc(v.videoUrl)
                + "\" cover_url=\"" + esc(v.coverUrl) + "\" aspect=\"" + esc(v.aspect) + "\" vmd5=\"" + esc(v.vmd5)
                + "\" cate=\"" + esc(v.cate) + "\" listid=\"" + esc(v.picked) + "\" ishot=\"" + ("1".equals(v.picked) ? 1 : 0)
                + "\" info=\"" + esc("上传者 " + v.uid + "|播放 " + v.playcnt + "|" + String.join(",", v.lists)) + videoAudio(v) + "\"/>";
    }

    /** A video's sound is its related ring's audio. */
    private String videoAudio(Video v) {
        Ring r = ring(v.ringRid);
        return r == null ? "" : "\" mp3url=\"" + esc(r.mp3url) + "\" mp3br=\"" + r.mp3br + "\" duration=\"" + r.duration;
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

    /** A carrier ring-back id's audio on the CDN: the url alone (cm), or "bitrate\tformat\turl" (ct, cu). */
    private Response cailingUrl(String id, int column, boolean withFormat) {
        for (String[] c : cailings.values()) {
            Ring r = ring(c[0]);
            if (r != null && !c[column].isEmpty() && c[column].equals(id)) {
                String url = "http://" + CDN_HOST + r.mp3url;
                String fmt = r.mp3url.substring(r.mp3url.lastIndexOf('.') + 1);
                return Response.text("text/plain", withFormat ? r.mp3br + "\t" + fmt + "\t" + url : url);
            }
        }
        return NOT_FOUND;
    }

    /** openvip: the app reports a VIP it opened; kept per user while the server runs. */
    private Response openVip(Map<String, String> p) {
        String uid = p.containsKey("uid") ? p.get("uid") : "";
        String vipType = p.containsKey("viptype") ? p.get("viptype") : "";
        if (uid.isEmpty() || vipType.isEmpty()) return Response.text("text/plain", "FAIL");
        openedVips.put(uid, vipType);
        return Response.text("text/plain", "OK");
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

    /** user -> the music albums the user made: {title, rid, picture name}, in the order made */
    private final Map<String, List<String[]>> albums = new ConcurrentHashMap<>();

    /**
     * The music album web pages: createalbum.php (a form: the ring named by musicid as the music, a
     * picture, a title), album.php (keeps the album the form sent for the user and shows it) and
     * myalbums.php (the user's albums).
     */
    private Response albumPage(String page, Map<String, String> p) {
        String user = p.getOrDefault("user", "");
        List<String[]> mine = albums.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<>()));
        StringBuilder body = new StringBuilder();
        if (page.equals("createalbum.php")) {
            Ring r = ring(p.getOrDefault("musicid", ""));
            body.append("<h3>制作音乐相册</h3><form action=\"album.php\" method=\"get\">")
                    .append("<input type=\"hidden\" name=\"user\" value=\"").append(esc(user)).append("\">")
                    .append("<p>配乐：<select name=\"musicid\">");
            for (Ring each : rings) {
                body.append("<option value=\"").append(esc(each.rid)).append(each == r ? "\" selected>" : "\">")
                        .append(esc(each.name)).append("</option>");
            }
            body.append("</select></p><p>图片：<input type=\"file\" name=\"pic\" accept=\"image/*\"></p>")
                    .append("<p>标题：<input name=\"title\"></p><input type=\"submit\" value=\"生成相册\"></form>");
        } else if (page.equals("album.php")) {
            Ring r = ring(p.getOrDefault("musicid", ""));
            if (r == null) return NOT_FOUND;
            String[] album = {p.getOrDefault("title", ""), r.rid, p.getOrDefault("pic", "")};
            mine.add(album);
            body.append(albumHtml(album));
        } else if (page.equals("myalbums.php")) {
            body.append("<h3>我的音乐相册</h3>");
            synchronized (mine) {
                for (String[] album : mine) body.append(albumHtml(album));
            }
            if (mine.isEmpty()) body.append("<p>还没有相册</p>");
            body.append("<a href=\"createalbum.php?user=").append(esc(user)).append("\">制作音乐相册</a>");
        } else {
            return NOT_FOUND;
        }
        return Response.text("text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private String albumHtml(String[] album) {
        Ring r = ring(album[1]);
        return "<div><h4>" + esc(album[0]) + "</h4><p>" + esc(album[2]) + "</p><p>配乐：" + esc(r.name)
                + "</p><audio controls src=\"http://" + CDN_HOST + esc(r.mp3url) + "\"></audio></div>";
    }

    // feedback (log key ringDD_ar:feedback): kept with its contact
    private Response keepFeedback(Map<String, String> p) {
        feedbacks.add(p.getOrDefault("param", "") + "|" + p.getOrDefault("contact", ""));
        return Response.text("text/plain", "OK");
    }

    public List<String> getFeedbacks() {
        return feedbacks;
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

    /**
     * search: one page of the rings (or, with searchtype=video, the videos) whose name or artist
     * holds the keyword. Without the native cipher the app sends the keyword URL-encoded in GBK.
     */
    private String search(Map<String, String> p, String query) throws IOException {
        String word = "";
        for (String pair : query.split("&")) {
            if (pair.startsWith("keyword=")) {
                word = URLDecoder.decode(pair.substring("keyword=".length()), "GBK").toLowerCase(Locale.ROOT);
                break;
            }
        }
        List<String> items = new ArrayList<>();
        if ("video".equals(p.get("searchtype"))) {
            for (Video v : videos) if (holds(word, v.name, v.artist)) items.add(videoXml(v));
        } else {
            for (Ring r : rings) if (holds(word, r.name, r.artist)) items.add(ringXml(r));
        }
        return page(p, items, "");
    }

    private static boolean holds(String word, String name, String artist) {
        return !word.isEmpty() && (name.toLowerCase(Locale.ROOT).contains(word) || artist.toLowerCase(Locale.ROOT).contains(word));
    }

    /** getcategory: the ring categories of categories.txt, as list rows with the prefix of their pictures. */
    private String categories() throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n");
        for (String[] c : rows("categories.txt", 3)) {
            sb.append("<list id=\"").append(esc(c[0])).append("\" name=\"").append(esc(c[1]))
                    .append("\" picprefix=\"http://").append(CDN_HOST).append(esc(c[2])).append("\"/>\n");
        }
        return sb.append("</root>\n").toString();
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

    private static final String JSON = "application/json; charset=utf-8";

    /** News API device registration: a new access token for the device. */
    private String registerDevice(Map<String, String> p) {
        String token = Integer.toHexString((p.get("partner") + "/" + p.get("openudid") + "/" + p.get("udid")).hashCode())
                + "-" + Long.toHexString(System.nanoTime());
        newsTokens.add(token);
        return "{\"ret\":0,\"data\":{\"access_token\":\"" + token + "\",\"expires_in\":7776000}}";
    }

    /** News stream of a category (__all__: every category): each request of a device gets the next items. */
    private String newsStream(Map<String, String> p) {
        String token = p.getOrDefault("access_token", "");
        if (!token.isEmpty() && !newsTokens.contains(token)) return "{\"ret\":1,\"message\":\"access token expired\"}";
        String category = p.getOrDefault("category", "__all__");
        List<String[]> items = new ArrayList<>();
        for (String[] n : news) if (category.equals("__all__") || category.equals(n[1])) items.add(n);
        // the stream starts over once the device was sent every item of the category
        String device = p.get("openudid") + "/" + p.get("uuid") + "/" + category;
        int from, to;
        synchronized (newsSent) {
            from = items.isEmpty() ? 0 : newsSent.getOrDefault(device, 0) % items.size();
            to = Math.min(from + NEWS_PAGE, items.size());
            newsSent.put(device, to);
        }
        return "{\"ret\":0,\"has_more\":" + !items.isEmpty() + ",\"data\":" + newsItems(items.subList(from, to), false) + "}";
    }

    /** News search: the items whose title holds keyword, count from offset. */
    private String newsSearch(Map<String, String> p) {
        String token = p.getOrDefault("access_token", "");
        if (!token.isEmpty() && !newsTokens.contains(token)) return "{\"ret\":1,\"message\":\"access token expired\"}";
        String keyword = p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        List<String[]> found = new ArrayList<>();
        for (String[] n : news) if (!keyword.isEmpty() && n[2].toLowerCase(Locale.ROOT).contains(keyword)) found.add(n);
        int from = Math.min(Math.max(0, intParam(p, "offset", 0)), found.size());
        int to = Math.min(from + Math.max(1, intParam(p, "count", 20)), found.size());
        return "{\"ret\":0,\"data\":" + newsItems(found.subList(from, to), true) + "}";
    }

    /** Feed items carry their images as cover_image_list, search items the first as cover_image. */
    private String newsItems(List<String[]> rows, boolean search) {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder sb = new StringBuilder("[");
        for (String[] n : rows) {
            List<String> images = new ArrayList<>();
            for (String path : n[7].split(",")) if (!path.isEmpty()) images.add("{\"url\":\"http://" + CDN_HOST + json(path) + "\"}");
            String url = "http://" + CDN_HOST + "/news/" + n[0] + ".html";
            boolean video = !n[8].equals("0");
            sb.append(sb.length() > 1 ? "," : "").append("{\"group_id\":").append(n[0])
                    .append(",\"title\":\"").append(json(n[2])).append("\",\"abstract\":\"").append(json(n[9]))
                    .append("\",\"source\":\"").append(json(n[3])).append("\",\"article_url\":\"").append(url)
                    .append("\",\"share_url\":\"").append(url).append("\",\"publish_time\":").append(now - 60L * Integer.parseInt(n[4]))
                    .append(",\"comment_count\":").append(n[5]).append(",\"cover_mode\":").append(n[6])
                    .append(search ? ",\"cover_image\":" + (images.isEmpty() ? "null" : images.get(0)) : ",\"cover_image_list\":" + images)
                    .append(",\"has_video\":").append(video).append(",\"video_duration\":").append(n[8])
                    .append(",\"video_watch_count\":").append(n[10])
                    .append(",\"user_info\":{\"name\":\"").append(json(n[3])).append("\"}}");
        }
        return sb.append("]").toString();
    }

    /** The article page a news item links to. */
    private Response newsPage(String groupId) {
        for (String[] n : news) {
            if (n[0].equals(groupId)) {
                return Response.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + esc(n[2])
                        + "</title></head><body><h1>" + esc(n[2]) + "</h1><p>" + esc(n[3]) + "</p><p>" + esc(n[9]) + "</p></body></html>");
            }
        }
        return NOT_FOUND;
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
                + "\" mp3br=\"" + r.mp3br + "\" mp3url=\"" + esc(r.mp3url) + "\" singerId=\"" + esc(r.singerId) + video + cailingAttrs(r)
                + "\" uid=\"" + esc(users.uploaderOf(r.rid)) + "\"/>";
    }

    /** The ring's carrier ring-back ids, from cailing.txt. */
    private String cailingAttrs(Ring r) {
        String[] c = cailings.get(r.rid);
        if (c == null) return "";
        return "\" cid=\"" + esc(c[1]) + "\" hasmedia=\"" + c[2] + "\" ctcid=\"" + esc(c[3]) + "\" ctvip=\"" + c[4]
                + "\" cucid=\"" + esc(c[5]) + "\" cuvip=\"" + c[6] + "\" valid=\"" + c[7] + "\" ctvalid=\"" + c[8] + "\" cuvalid=\"" + c[9];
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

    static int intParam(Map<String, String> p, String name, int def) {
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

    private static String base64Md5(File file) throws IOException {
        try {
            byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return java.util.Base64.getEncoder().encodeToString(md5);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static String json(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
