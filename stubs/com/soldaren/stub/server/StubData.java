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
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app servers' logic: answers the app's commands from the data folder
 * (config.xml, tabs.txt, rings.txt, cdn/) in the formats the app's parsers read.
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

    private static final Response NOT_FOUND = new Response(404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));

    private final File dir;
    private final String config;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<Ring> rings = new ArrayList<>();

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
            if ("getconfig".equals(cmd)) return Response.text("text/xml; charset=utf-8", config);
            if ("gettabs".equals(cmd)) return Response.text("text/xml; charset=utf-8", tabs());
            if ("getlist".equals(cmd)) return Response.text("text/xml; charset=utf-8", ringList(p));
            return NOT_FOUND;
        }
        return file(path);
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
        List<Ring> all = new ArrayList<>();
        for (Ring r : rings) {
            if (artistId != null ? artistId.equals(r.singerId) : r.lists.contains(listId)) all.add(r);
        }
        int page = intParam(p, "page", 0);
        int size = intParam(p, "pagesize", 25);
        StringBuilder key = new StringBuilder();
        for (Ring r : all) key.append(r.rid).append('|').append(r.name).append('|').append(r.playcnt).append(';');
        String sig = Integer.toHexString(key.toString().hashCode());
        if (page == 0 && sig.equals(p.get("sig"))) return "no change";

        int from = Math.min(page * size, all.size());
        int to = Math.min(from + size, all.size());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<list num=\"")
                .append(to - from).append("\" hasmore=\"").append(to < all.size())
                .append("\" page=\"").append(page).append("\" sig=\"").append(sig).append('"');
        if (p.containsKey("area")) sb.append(" area=\"").append(esc(p.get("area"))).append('"');
        sb.append(">\n");
        for (Ring r : all.subList(from, to)) {
            sb.append("<ring name=\"").append(esc(r.name)).append("\" artist=\"").append(esc(r.artist))
                    .append("\" rid=\"").append(esc(r.rid)).append("\" duration=\"").append(r.duration)
                    .append("\" score=\"").append(r.score).append("\" playcnt=\"").append(r.playcnt)
                    .append("\" mp3br=\"").append(r.mp3br).append("\" mp3url=\"").append(esc(r.mp3url))
                    .append("\" singerId=\"").append(esc(r.singerId)).append("\"/>\n");
        }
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

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
