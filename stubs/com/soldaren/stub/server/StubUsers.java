package com.soldaren.stub.server;


import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.soldaren.stub.server.StubData.esc;
import static com.soldaren.stub.server.StubData.intParam;
import static com.soldaren.stub.server.StubData.json;
import static com.soldaren.stub.server.StubData.rows;

/**
 * Stand-in for the app server's user side: accounts (made at first login from the name the app
 * sends), the SMS codes the app asks the SMS host to send (kept per phone, as the phone's inbox
 * would hold them), comments, follows, and users' uploads. Starts from users.txt and comments.txt
 * in the data folder; everything clients post is kept in memory while the server runs. The cloud
 * store's objects (the app's uploads) are kept under their path and served back.
 */
class StubUsers {

    static class User {
        String uid, name, sex = "", head = "", ddid;
        boolean superUser;
        final Set<String> rings = new LinkedHashSet<>();       // rids of the rings the user uploaded
        final Set<String> following = new LinkedHashSet<>();   // uids, in the order followed
        final Map<String, String> followedAt = new LinkedHashMap<>();   // uid -> when followed
    }

    static class Comment {
        String cid, rid, uid, text, time, tcid = "", tuid = "", tcomment = "", songname = "", artist = "";
        int upvote;
        boolean lyric;
        final Set<String> complainedBy = new LinkedHashSet<>();
    }

    static class Upload {
        String rid, uid, name, artist, videoUrl, coverUrl, aspect, audioUrl;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Set<String>> blacklist = new ConcurrentHashMap<>();   // rid -> uids
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();        // phone -> last code
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();          // cloud path -> bytes
    private final List<Upload> uploads = new ArrayList<>();
    private final Set<String> ringRids;   // rings have lyrics; videos don't
    private int nextId = 1;

    StubUsers(File dir, Set<String> ringRids) throws IOException {
        this.ringRids = ringRids;
        for (String[] f : rows(new File(dir, "users.txt"), 5)) {
            User u = user(f[0]);
            u.name = f[1];
            u.sex = f[2];
            u.superUser = "1".equals(f[3]);
            if (!f[4].isEmpty()) u.rings.addAll(Arrays.asList(f[4].split(",")));
        }
        for (String[] f : rows(new File(dir, "comments.txt"), 5)) {
            Comment c = new Comment();
            c.cid = String.valueOf(nextId++);
            c.rid = f[0];
            c.uid = f[1];
            c.text = f[2];
            c.time = f[3];
            c.upvote = Integer.parseInt(f[4]);
            comments.add(c);
        }
    }

    /** The last code sent to the phone by SMS (what the phone's inbox shows), or null. */
    String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** How many comments (not lyrics) the ring or video holds. */
    synchronized int commentCount(String rid) {
        int n = 0;
        for (Comment c : comments) if (c.rid.equals(rid) && !c.lyric) n++;
        return n;
    }

    /** The rids of the rings the user uploaded. */
    synchronized List<String> ringsOf(String uid) {
        User u = users.get(uid);
        return u == null ? new ArrayList<String>() : new ArrayList<>(u.rings);
    }

    /** The uid of the ring's uploader, or "" (the ring rows' uid attribute). */
    synchronized String uploaderOf(String rid) {
        for (User u : users.values()) if (u.rings.contains(rid)) return u.uid;
        return "";
    }

    /** An answer to a command of the app server, or null when the command isn't a user command. */
    synchronized StubData.Response answer(String cmd, Map<String, String> p, byte[] body) throws IOException {
        String me = p.getOrDefault("uid", "");
        switch (cmd) {
            case "send": return sendSms(p);
            case "getuserinfo": return xml(userInfo(p, me));
            case "setuserinfo": return setUserInfo(p, me);
            case "getcommentlist": return xml(commentList(p));
            case "comment": return postComment(p, me, body);
            case "ringlyric": return postLyric(p, me, body);
            case "lyriclist": return xml(lyricList(p));
            case "upvote": return upvote(p);
            case "complain": return complain(p, me);
            case "delcomment": return deleteComment(p, me);
            case "admindelcomment": return adminDelete(p, me);
            case "blacklist": return blacklistUser(p, me);
            case "follow": case "unfollow": return follow(p, me, cmd.equals("follow"));
            case "myfollowing": case "myfollower": return xml(followList(p, cmd.equals("myfollower")));
            case "genrid": return text(me.isEmpty() ? "0" : String.valueOf(100000 + nextId++));
            case "uploadsucc": return uploaded(p, me);
            case "uservideolist": return xml(userVideos(p));
            case "getfeeds": return text(feeds(p, me));
            // the videos tuid marked as favourite: the app names addvideofavorite but never sends it, so none
            case "getvideofavorite": return xml(list(new ArrayList<String>(), false, intParam(p, "page", 0)));
            default: return null;
        }
    }

    /** The cloud store: a PUT keeps the object under its path, a GET serves it back; null when unknown. */
    StubData.Response object(String method, String path, byte[] body) {
        if (!path.startsWith("/melnodex-ring-user-upload/")) return null;
        if ("PUT".equals(method) || "POST".equals(method)) {
            objects.put(path, body);
            return text("OK");
        }
        byte[] kept = objects.get(path);
        if (kept == null) return null;
        String type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".aac") ? "audio/aac" : "application/octet-stream";
        return new StubData.Response(200, type, kept);
    }

    private User user(String uid) {
        User u = users.get(uid);
        if (u == null) {
            u = new User();
            u.uid = uid;
            u.name = uid;
            u.ddid = String.valueOf(10000 + users.size() + 1);
            users.put(uid, u);
        }
        return u;
    }

    // the SMS host: a phone number of 11 digits and a 6-digit code; the code is "sent" (kept)
    private StubData.Response sendSms(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        String code = p.getOrDefault("code", "");
        if (!phone.matches("1\\d{10}") || !code.matches("\\d{6}")) {
            return text("{\"Message\":\"invalid phone or code\",\"Code\":\"isv.MOBILE_NUMBER_ILLEGAL\"}");
        }
        smsCodes.put(phone, code);
        return text("{\"Message\":\"OK\",\"Code\":\"OK\"}");
    }

    /** getuserinfo: tuid's profile; the user's own request (tuid = uid) with a name makes the account. */
    private String userInfo(Map<String, String> p, String me) {
        String tuid = p.getOrDefault("tuid", "");
        User u = users.get(tuid);
        if (u == null && !tuid.isEmpty() && tuid.equals(me) && p.containsKey("username")) {
            u = user(tuid);
            u.name = p.get("username").isEmpty() ? tuid : p.get("username");
            u.head = p.getOrDefault("headurl", "");
        }
        List<String> items = new ArrayList<>();
        if (u != null) items.add(userXml(u, me));
        return list(items, false, 0);
    }

    private StubData.Response setUserInfo(Map<String, String> p, String me) {
        User u = users.get(me);
        if (u == null) return text("{\"result\":\"failed\",\"msg\":\"no such user\"}");
        if (p.containsKey("username") && !p.get("username").isEmpty()) u.name = p.get("username");
        if (p.containsKey("sex")) u.sex = p.get("sex");
        if (p.containsKey("headurl")) u.head = p.get("headurl");
        return text("{\"result\":\"success\",\"msg\":\"\"}");
    }

    private String userXml(User u, String me) {
        int followers = 0;
        for (User other : users.values()) if (other.following.contains(u.uid)) followers++;
        User viewer = users.get(me);
        boolean followed = viewer != null && viewer.following.contains(u.uid);
        return "<user uid=\"" + esc(u.uid) + "\" username=\"" + esc(u.name) + "\" headurl=\"" + esc(u.head)
                + "\" sex=\"" + esc(u.sex) + "\" ddid=\"" + esc(u.ddid) + "\" ringsnum=\"" + u.rings.size()
                + "\" followernum=\"" + followers + "\" followingnum=\"" + u.following.size()
                + "\" issuperuser=\"" + (u.superUser ? 1 : 0) + "\" uploadenable=\"1\" followed=\"" + followed
                + "\" followings=\"" + esc(String.join("|", u.following)) + "\"/>";
    }

    /** getcommentlist: the ring's comments, newest first, a page of pagesize. */
    private String commentList(Map<String, String> p) {
        String rid = p.getOrDefault("rid", "");
        List<String> items = new ArrayList<>();
        List<Comment> lyrics = lyricsOf(rid);
        if (ringRids.contains(rid)) {
            // the ring's lyric leads the list: the newest one, or a place to upload one
            items.add(lyrics.isEmpty() ? "<comment cid=\"\" rid=\"" + esc(rid) + "\" islyric=\"1\" lyricok=\"-1\"/>"
                    : commentXml(lyrics.get(0), lyrics.size() > 1));
        }
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (c.rid.equals(rid) && !c.lyric) items.add(commentXml(c, false));
        }
        int page = intParam(p, "page", 0);
        int size = Math.max(1, intParam(p, "pagesize", 25));
        int from = Math.min(page * size, items.size());
        int to = Math.min(from + size, items.size());
        return list(items.subList(from, to), to < items.size(), page);
    }

    private String commentXml(Comment c, boolean moreLyrics) {
        User author = user(c.uid);
        String tname = c.tuid.isEmpty() ? "" : user(c.tuid).name;
        return "<comment cid=\"" + c.cid + "\" uid=\"" + esc(c.uid) + "\" name=\"" + esc(author.name)
                + "\" head_url=\"" + esc(author.head) + "\" comment=\"" + esc(c.text) + "\" createtime=\"" + esc(c.time)
                + "\" upvote=\"" + c.upvote + "\" rid=\"" + esc(c.rid) + "\" tcid=\"" + esc(c.tcid) + "\" tuid=\""
                + esc(c.tuid) + "\" tname=\"" + esc(tname) + "\" tcomment=\"" + esc(c.tcomment)
                + (c.lyric ? "\" islyric=\"1\" lyricok=\"1\" songname=\"" + esc(c.songname) + "\" artist=\"" + esc(c.artist)
                + "\" hasmorelyric=\"" + (moreLyrics ? 1 : 0) : "") + "\"/>";
    }

    /** The ring's lyrics, newest first. */
    private List<Comment> lyricsOf(String rid) {
        List<Comment> out = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).lyric && comments.get(i).rid.equals(rid)) out.add(comments.get(i));
        }
        return out;
    }

    private String lyricList(Map<String, String> p) {
        List<String> items = new ArrayList<>();
        for (Comment c : lyricsOf(p.getOrDefault("rid", ""))) items.add(commentXml(c, false));
        int page = intParam(p, "page", 0);
        int size = Math.max(1, intParam(p, "pagesize", 25));
        int from = Math.min(page * size, items.size());
        int to = Math.min(from + size, items.size());
        return list(items.subList(from, to), to < items.size(), page);
    }

    // ringlyric: a lyric for the ring, with its song name and artist
    private StubData.Response postLyric(Map<String, String> p, String me, byte[] body) {
        StubData.Response r = postComment(p, me, body);
        Comment c = comments.get(comments.size() - 1);
        if (new String(r.body, StandardCharsets.UTF_8).contains("\"success\"")) {
            Map<String, String> json = jsonFields(new String(body, StandardCharsets.UTF_8));
            c.lyric = true;
            c.songname = json.getOrDefault("ring_name", "");
            c.artist = json.getOrDefault("artist", "");
        }
        return r;
    }

    // comment: the JSON body the app posts (rid, uid, tuid, tcid, comment, tcomment)
    private StubData.Response postComment(Map<String, String> p, String me, byte[] body) {
        Map<String, String> json = jsonFields(new String(body, StandardCharsets.UTF_8));
        String uid = json.getOrDefault("uid", me);
        String rid = json.getOrDefault("rid", p.getOrDefault("rid", ""));
        String text = json.getOrDefault("comment", "").trim();
        if (uid.isEmpty() || !users.containsKey(uid)) return text("{\"result\":\"failed\",\"msg\":\"请先登录\"}");
        if (text.isEmpty()) return text("{\"result\":\"failed\",\"msg\":\"评论内容为空\"}");
        if (blacklist.getOrDefault(rid, new LinkedHashSet<>()).contains(uid)) {
            return text("{\"result\":\"failed\",\"msg\":\"您已被禁言\"}");
        }
        Comment c = new Comment();
        c.cid = String.valueOf(nextId++);
        c.rid = rid;
        c.uid = uid;
        c.text = text;
        c.time = now();
        c.tcid = json.getOrDefault("tcid", "");
        c.tuid = json.getOrDefault("tuid", "");
        c.tcomment = json.getOrDefault("tcomment", "");
        comments.add(c);
        return text("{\"result\":\"success\",\"msg\":\"" + c.cid + "\"}");
    }

    /** The string fields of a flat JSON object, as the app's JSONObject writes it. */
    static Map<String, String> jsonFields(String json) {
        Map<String, String> out = new LinkedHashMap<>();
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        while (m.find()) out.put(unescape(m.group(1)), unescape(m.group(2)));
        return out;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\' || i + 1 >= s.length()) {
                sb.append(ch);
                continue;
            }
            char e = s.charAt(++i);
            if (e == 'u' && i + 4 < s.length()) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
            }
        }
        return sb.toString();
    }

    private Comment comment(String cid) {
        for (Comment c : comments) if (c.cid.equals(cid)) return c;
        return null;
    }

    private StubData.Response upvote(Map<String, String> p) {
        Comment c = comment(p.getOrDefault("cid", ""));
        if (c == null) return text("-1");
        c.upvote++;
        return text(String.valueOf(c.upvote));
    }

    private StubData.Response complain(Map<String, String> p, String me) {
        Comment c = comment(p.getOrDefault("cid", ""));
        if (c == null || me.isEmpty()) return text("-1");
        c.complainedBy.add(me);
        return text("0");
    }

    // the author, the ring's uploader or a super user may delete a comment
    private StubData.Response deleteComment(Map<String, String> p, String me) {
        Comment c = comment(p.getOrDefault("cid", ""));
        User u = users.get(me);
        if (c == null || u == null) return text("-1");
        if (!c.uid.equals(me) && !u.rings.contains(c.rid) && !u.superUser) return text("-1");
        comments.remove(c);
        return text("0");
    }

    private StubData.Response adminDelete(Map<String, String> p, String me) {
        User u = users.get(me);
        if (u == null || !u.superUser) return text("-1");
        String rid = p.getOrDefault("rid", "");
        String tuid = p.getOrDefault("tuid", "");
        comments.removeIf(c -> c.uid.equals(tuid) && (rid.isEmpty() || c.rid.equals(rid)));
        return text("0");
    }

    private StubData.Response blacklistUser(Map<String, String> p, String me) {
        User u = users.get(me);
        if (u == null || !u.superUser) return text("-1");
        blacklist.computeIfAbsent(p.getOrDefault("rid", ""), k -> new LinkedHashSet<>()).add(p.getOrDefault("tuid", ""));
        return text("0");
    }

    private StubData.Response follow(Map<String, String> p, String me, boolean follow) {
        User u = users.get(me);
        String tuid = p.getOrDefault("tuid", "");
        if (u == null) return text("{\"result\":\"failed\",\"msg\":\"请先登录\"}");
        if (tuid.isEmpty() || tuid.equals(me) || !users.containsKey(tuid)) {
            return text("{\"result\":\"failed\",\"msg\":\"无法关注该用户\"}");
        }
        if (follow) {
            u.following.add(tuid);
            u.followedAt.put(tuid, now());
        } else {
            u.following.remove(tuid);
            u.followedAt.remove(tuid);
        }
        return text("{\"result\":\"success\",\"msg\":\"\"}");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * getfeeds: what happened to the user, newest first, as JSON: comments on the user's rings and
     * replies to the user's comments ("comment"), new fans ("follow"); dated after tb (if given)
     * and before te (if given), pagesize of them.
     */
    private String feeds(Map<String, String> p, String me) {
        User u = users.get(me);
        String after = p.getOrDefault("tb", "");
        String before = p.getOrDefault("te", "");
        List<String[]> found = new ArrayList<>();   // date, json
        if (u != null) {
            for (Comment c : comments) {
                if (c.uid.equals(me) || !(u.rings.contains(c.rid) || me.equals(c.tuid))) continue;
                found.add(new String[]{c.time, "{\"feedtype\":\"comment\",\"date\":\"" + json(c.time) + "\",\"uid\":\""
                        + json(c.uid) + "\",\"name\":\"" + json(user(c.uid).name) + "\",\"cid\":\"" + c.cid
                        + "\",\"comment\":\"" + json(c.text) + "\",\"rid\":\"" + json(c.rid) + "\",\"ruid\":\""
                        + json(uploaderOf(c.rid)) + "\",\"artist\":\"\"}"});
            }
            for (User fan : users.values()) {
                String at = fan.followedAt.get(me);
                if (at == null) continue;
                found.add(new String[]{at, "{\"feedtype\":\"follow\",\"date\":\"" + json(at) + "\",\"uid\":\""
                        + json(fan.uid) + "\",\"name\":\"" + json(fan.name) + "\"}"});
            }
        }
        found.removeIf(f -> (!after.isEmpty() && f[0].compareTo(after) <= 0) || (!before.isEmpty() && f[0].compareTo(before) >= 0));
        found.sort((a, b) -> b[0].compareTo(a[0]));
        int size = Math.max(1, intParam(p, "pagesize", 25));
        StringBuilder sb = new StringBuilder("{\"hasmore\":").append(found.size() > size ? 1 : 0).append(",\"list\":[");
        for (int i = 0; i < Math.min(size, found.size()); i++) sb.append(i == 0 ? "" : ",").append(found.get(i)[1]);
        return sb.append("]}").toString();
    }

    /** myfollowing / myfollower: the users tuid follows, or who follow tuid. */
    private String followList(Map<String, String> p, boolean fans) {
        String tuid = p.getOrDefault("tuid", "");
        String me = p.getOrDefault("uid", "");
        User target = users.get(tuid);
        List<String> items = new ArrayList<>();
        if (target != null) {
            if (fans) {
                for (User other : users.values()) if (other.following.contains(tuid)) items.add(userXml(other, me));
            } else {
                for (String f : target.following) items.add(userXml(user(f), me));
            }
        }
        int page = intParam(p, "page", 0);
        int size = Math.max(1, intParam(p, "pagesize", 25));
        int from = Math.min(page * size, items.size());
        int to = Math.min(from + size, items.size());
        return list(items.subList(from, to), to < items.size(), page);
    }

    // uploadsucc for a video: the objects it names must have been uploaded to the cloud store
    private StubData.Response uploaded(Map<String, String> p, String me) {
        if (!users.containsKey(me)) return text("-1");
        String videoUrl = p.getOrDefault("video_url", "");
        if (!"video".equals(p.get("action")) || !objects.containsKey(pathOf(videoUrl))) return text("-2");
        Upload up = new Upload();
        up.rid = p.getOrDefault("vrid", "");
        up.uid = me;
        up.name = p.getOrDefault("des", "");
        up.artist = users.get(me).name;
        up.videoUrl = videoUrl;
        up.coverUrl = pathOf(p.getOrDefault("cover_url", ""));   // the app names covers on its CDN host
        up.audioUrl = p.getOrDefault("audio_url", "");
        up.aspect = p.getOrDefault("aspect", "");
        uploads.add(up);
        return text("0");
    }

    private static String pathOf(String url) {
        int host = url.indexOf("://");
        int slash = host < 0 ? -1 : url.indexOf('/', host + 3);
        return slash < 0 ? "" : url.substring(slash);
    }

    /** uservideolist: the videos tuid uploaded, newest first. */
    private String userVideos(Map<String, String> p) {
        String tuid = p.getOrDefault("tuid", "");
        List<String> items = new ArrayList<>();
        for (int i = uploads.size() - 1; i >= 0; i--) {
            Upload v = uploads.get(i);
            if (!v.uid.equals(tuid)) continue;
            items.add("<video rid=\"" + esc(v.rid) + "\" name=\"" + esc(v.name) + "\" artist=\"" + esc(v.artist)
                    + "\" uid=\"" + esc(v.uid) + "\" playcnt=\"0\" video_url=\"" + esc(v.videoUrl)
                    + "\" cover_url=\"" + esc(v.coverUrl) + "\" aspect=\"" + esc(v.aspect) + "\"/>");
        }
        int page = intParam(p, "page", 0);
        int size = Math.max(1, intParam(p, "pagesize", 25));
        int from = Math.min(page * size, items.size());
        int to = Math.min(from + size, items.size());
        return list(items.subList(from, to), to < items.size(), page);
    }

    /** Videos of videos.txt name their uploader too; they join the user's list. */
    synchronized boolean isSuperUser(String uid) {
        User u = users.get(uid);
        return u != null && u.superUser;
    }

    /** A super user's tabs' user types: 0 a user of this server, 1 a super user, 2 an uploader with no account here. */
    synchronized int userType(String uid) {
        User u = users.get(uid);
        return u == null ? 2 : u.superUser ? 1 : 0;
    }

    /** A deleted video leaves its uploader's page. */
    synchronized void removeVideo(String rid) {
        uploads.removeIf(up -> up.rid.equals(rid));
    }

    synchronized void addVideo(String rid, String uid, String name, String artist, String videoUrl, String coverUrl, String aspect) {
        Upload up = new Upload();
        up.rid = rid;
        up.uid = uid;
        up.name = name;
        up.artist = artist;
        up.videoUrl = videoUrl;
        up.coverUrl = coverUrl;
        up.aspect = aspect;
        uploads.add(up);
    }

    private static String list(List<String> items, boolean hasMore, int page) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<list num=\"")
                .append(items.size()).append("\" hasmore=\"").append(hasMore).append("\" page=\"").append(page).append("\">\n");
        for (String item : items) sb.append(item).append('\n');
        return sb.append("</list>\n").toString();
    }

    private static StubData.Response xml(String text) {
        return StubData.Response.text("text/xml; charset=utf-8", text);
    }

    private static StubData.Response text(String text) {
        return StubData.Response.text("text/plain; charset=utf-8", text);
    }
}
