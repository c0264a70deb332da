// Stand-in for the resource server: answers every net.service endpoint from catalogue.json beside it.
package resourceserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Lists and lookups are computed from the catalogue and the request; download URLs point back at
 * this server; uploads, work ids and saved works are kept in memory.
 */
public final class ResourceServer {
    private static String baseUrl;
    private static final Gson GSON = new Gson();

    private final String base;
    private final JsonObject catalogue;
    private final Map<String, byte[]> fontZips = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> works = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> saved = new ConcurrentHashMap<>();

    /** Starts the server once on 127.0.0.1 at a free port and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (baseUrl == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            ResourceServer server = new ResourceServer(url);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "resource-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            baseUrl = url;
        }
        return baseUrl;
    }

    private ResourceServer(String base) throws IOException {
        this.base = base;
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/resourceserver/catalogue.json")), StandardCharsets.UTF_8);
        catalogue = GSON.fromJson(text.replace("{base}", base), JsonObject.class);
        for (JsonElement e : catalogue.getAsJsonArray("fonts")) {
            JsonObject font = e.getAsJsonObject();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(str(font, "fontKey") + ".ttf"));
                zip.write(Files.readAllBytes(Paths.get(str(font, "file"))));
            }
            fontZips.put(str(font, "fontId"), bytes.toByteArray());
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith("files/")) {
                byte[] file = file(path.substring(6));
                send(ex, file == null ? 404 : 200, URLConnection.guessContentTypeFromName(path), file);
            } else if (path.startsWith("upload/") && ex.getRequestMethod().equals("PUT")) {
                uploads.put(path.substring(7), in);
                send(ex, 200, "text/plain", new byte[0]);
            } else {
                JsonObject req = in.length == 0 ? new JsonObject() : GSON.fromJson(new String(in, StandardCharsets.UTF_8), JsonObject.class);
                JsonObject reply = answer(path, req);
                send(ex, reply == null ? 404 : 200, "application/json", reply == null ? null : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (body == null) body = new byte[0];
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, JsonObject req) throws Exception {
        switch (path) {
            case "res/template/list": {
                JsonArray list = new JsonArray();
                for (JsonObject t : templates()) {
                    if (t.get("imgNum").getAsInt() != req.get("imgNum").getAsInt()) continue;
                    list.add(pick(t, "templateId", "renderImg", "pageWidth", "pageHeight"));
                    list.get(list.size() - 1).getAsJsonObject().addProperty("totalHeight", str(t, "pageHeight"));
                }
                return page(list, req);
            }
            case "res/template/data": {
                JsonObject t = find(templates(), "templateId", str(req, "templateId"));
                if (t == null) return fail("no template " + str(req, "templateId"));
                JsonObject data = pick(t, "templateId", "compressFlag");
                String content = t.get("content").isJsonPrimitive() ? str(t, "content") : GSON.toJson(t.get("content"));
                data.addProperty("content", t.get("compressFlag").getAsInt() == 1 ? compress(content) : content);
                return ok("data", data);
            }
            case "res/layout/list": {
                JsonArray list = new JsonArray();
                for (JsonElement e : catalogue.getAsJsonArray("layouts")) {
                    JsonObject l = e.getAsJsonObject();
                    if (l.get("imgNum").getAsInt() != req.get("imgNum").getAsInt()) continue;
                    JsonObject item = pick(l, "layoutId", "thumbImg");
                    item.addProperty("layoutJson", GSON.toJson(l.get("cells")));
                    list.add(item);
                }
                return page(list, req);
            }
            case "res/sticker/brands": {
                JsonArray list = new JsonArray();
                for (JsonElement e : catalogue.getAsJsonArray("brands")) {
                    list.add(pick(e.getAsJsonObject(), "brandId", "brandName", "isFixed", "thumbImg"));
                }
                return page(list, req);
            }
            case "res/sticker/list": {
                JsonObject brand = find(catalogue.getAsJsonArray("brands"), "brandId", str(req, "brandId"));
                if (brand == null) return fail("no brand " + str(req, "brandId"));
                return page(brand.getAsJsonArray("stickers"), req);
            }
            case "res/background/list": {
                JsonArray list = new JsonArray();
                for (JsonElement e : catalogue.getAsJsonArray("backgrounds")) {
                    JsonObject item = pick(e.getAsJsonObject(), "bgId", "bgName");
                    item.addProperty("thumbImg", image(str(e.getAsJsonObject(), "color"), "circle"));
                    list.add(item);
                }
                return page(list, req);
            }
            case "res/background/info": {
                JsonObject bg = find(catalogue.getAsJsonArray("backgrounds"), "bgId", str(req, "bgId"));
                return bg == null ? fail("no background " + str(req, "bgId")) : ok("data", resImg(image(str(bg, "color"), "square")));
            }
            case "res/tag/list": {
                JsonArray list = new JsonArray();
                if ("filter".equals(str(req, "resType"))) {
                    for (JsonElement e : catalogue.getAsJsonArray("filterTags")) {
                        list.add(pick(e.getAsJsonObject(), "tagId", "tagName"));
                    }
                }
                return page(list, req);
            }
            case "res/filter/list": {
                JsonObject tag = find(catalogue.getAsJsonArray("filterTags"), "tagId", str(req, "tagId"));
                if (tag == null) return fail("no tag " + str(req, "tagId"));
                JsonArray list = new JsonArray();
                for (JsonElement e : tag.getAsJsonArray("filters")) {
                    JsonObject item = pick(e.getAsJsonObject(), "filterId", "filterName", "labelColor");
                    item.addProperty("thumbImg", image(str(e.getAsJsonObject(), "lut"), "circle"));
                    list.add(item);
                }
                return page(list, req);
            }
            case "res/filter/info": {
                for (JsonElement tag : catalogue.getAsJsonArray("filterTags")) {
                    JsonObject f = find(tag.getAsJsonObject().getAsJsonArray("filters"), "filterId", str(req, "filterId"));
                    if (f != null) return ok("data", resImg(base + "files/lut/" + str(f, "lut") + ".png"));
                }
                return fail("no filter " + str(req, "filterId"));
            }
            case "res/font/list": {
                JsonArray list = new JsonArray();
                for (JsonElement e : catalogue.getAsJsonArray("fonts")) {
                    JsonObject item = pick(e.getAsJsonObject(), "fontId", "fontKey", "fontName");
                    item.addProperty("thumbImg", image("47474C", "square"));
                    byte[] md5 = MessageDigest.getInstance("MD5").digest(fontZips.get(str(item, "fontId")));
                    item.addProperty("fontMd5", String.format("%032x", new BigInteger(1, md5)));
                    list.add(item);
                }
                return page(list, req);
            }
            case "res/font/info": {
                String id = str(req, "fontId");
                return fontZips.containsKey(id) ? ok("data", resImg(base + "files/font/" + id + ".zip")) : fail("no font " + id);
            }
            case "user/signature": {
                String name = str(req, "fileName");
                if (name.isEmpty()) return fail("fileName missing");
                JsonObject headers = new JsonObject();
                String type = URLConnection.guessContentTypeFromName(name);
                headers.addProperty("Content-Type", type == null ? "application/octet-stream" : type);
                headers.addProperty("Host", base.substring(7, base.length() - 1));
                JsonObject data = new JsonObject();
                data.addProperty("uploadUrl", base + "upload/" + name);
                data.addProperty("imgUrl", base + "files/upload/" + name);
                data.add("headers", headers);
                return ok("data", data);
            }
            case "store/work/uuid": {
                String uid = str(req, "uid");
                if (uid.isEmpty()) return fail("uid missing");
                String workId = UUID.randomUUID().toString();
                works.put(workId, uid);
                return ok("data", workId(workId));
            }
            case "store/work/save": {
                String workId = str(req, "workId");
                if (!works.containsKey(workId)) return fail("unknown work " + workId);
                JsonObject t = new JsonObject();
                t.addProperty("templateId", workId);
                t.addProperty("imgNum", req.has("imgNum") ? req.get("imgNum").getAsInt() : 0);
                t.addProperty("compressFlag", 0);
                t.add("content", req.get("content"));
                saved.put(workId, t);
                return ok("data", workId(workId));
            }
            default:
                return null;
        }
    }

    /** files/img/RRGGBB-shape.png, files/lut/RRGGBB.png, files/font/ID.zip, files/upload/NAME. */
    private byte[] file(String path) throws IOException {
        String[] parts = path.split("/", 2);
        if (parts.length < 2) return null;
        String name = parts[1];
        switch (parts[0]) {
            case "img": {
                String[] spec = name.replace(".png", "").split("-");
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setColor(new Color(Integer.parseInt(spec[0], 16)));
                if (spec.length > 1 && spec[1].equals("circle")) g.fillOval(0, 0, 64, 64); else g.fillRect(0, 0, 64, 64);
                g.dispose();
                return png(img);
            }
            case "lut": {
                // The 512x512 identity LUT (8x8 tiles of 64x64; red across, green down, blue by
                // tile), each channel scaled by the tint.
                Color tint = new Color(Integer.parseInt(name.replace(".png", ""), 16));
                BufferedImage img = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 512; y++) {
                    for (int x = 0; x < 512; x++) {
                        int r = (x % 64) * 255 / 63, gr = (y % 64) * 255 / 63, b = ((y / 64) * 8 + x / 64) * 255 / 63;
                        img.setRGB(x, y, new Color(r * tint.getRed() / 255, gr * tint.getGreen() / 255, b * tint.getBlue() / 255).getRGB());
                    }
                }
                return png(img);
            }
            case "font":
                return fontZips.get(name.replace(".zip", ""));
            case "upload":
                return uploads.get(name);
            default:
                return null;
        }
    }

    private Iterable<JsonObject> templates() {
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("templates")) all.add(e.getAsJsonObject());
        all.addAll(saved.values());
        return all;
    }

    /** count is the whole list; list is the page asked for (page from 1, all when no pageSize). */
    private static JsonObject page(JsonArray all, JsonObject req) {
        long page = req.has("page") ? req.get("page").getAsLong() : 1;
        long size = req.has("pageSize") ? req.get("pageSize").getAsLong() : all.size();
        JsonArray list = new JsonArray();
        for (long i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get((int) i));
        JsonObject reply = ok("list", list);
        reply.addProperty("count", all.size());
        return reply;
    }

    private static JsonObject find(Iterable<? extends JsonElement> items, String key, String value) {
        for (JsonElement e : items) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.get(k));
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("busCode", "0");
        o.addProperty("busMsg", "");
        o.add(key, value);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("busCode", "404");
        o.addProperty("busMsg", msg);
        return o;
    }

    private static JsonObject resImg(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("resImg", url);
        return o;
    }

    private static JsonObject workId(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("workId", id);
        return o;
    }

    private String image(String color, String shape) {
        return base + "files/img/" + color + "-" + shape + ".png";
    }

    /** The codec the app decodes (app.media.ContentCodec): gzip, then Base64. */
    private static String compress(String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
