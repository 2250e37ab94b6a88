// Stand-in for the app's REST backend: the small object store behind /api/hw/getSign (path-style PUT, GET and HEAD of bucket/key).
package com.bribemex.kisslive.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class ObjectStore {
    private ObjectStore() {
    }

    /**
     * PUT stores the body under the path; GET and HEAD give it back. /static/NAME.png is a solid placeholder image,
     * /static/NAME.html a plain page, /static/NAME.svga a placeholder animation, /static/NAME.zip a package of that page
     * (/static/NAME.svga.zip: of that animation, as the app's animation downloader unpacks it).
     */
    static void serve(Store s, HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring(1);
        String method = ex.getRequestMethod();
        if ("PUT".equals(method) || "POST".equals(method)) {
            byte[] data = BackendServer.readAll(ex.getRequestBody());
            synchronized (s) {
                s.objects.put(key, data);
                s.objectNames.put(key.substring(key.lastIndexOf('/') + 1), key);
            }
            ex.getResponseHeaders().set("ETag", "\"" + ApiCrypto.md5(new String(data, java.nio.charset.StandardCharsets.ISO_8859_1)) + "\"");
            BackendServer.send(ex, 200, "application/xml", new byte[0]);
            return;
        }
        byte[] data;
        synchronized (s) {
            data = (byte[]) s.objects.get(key);
        }
        if (data == null && key.equals("static/room_level.html")) data = roomLevel(s, BackendServer.form(ex.getRequestURI().getRawQuery()).get("roomId"));
        if (data == null && key.startsWith("static/") && key.endsWith(".html")) data = page(key);
        if (data == null && key.startsWith("static/") && key.endsWith(".svga")) data = animation(key);
        if (data == null && key.startsWith("static/") && key.endsWith(".zip")) data = pack(key);
        if (data == null && key.startsWith("static/")) data = placeholder(key);
        if (data == null) {
            BackendServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = key.endsWith(".html") ? "text/html;charset=UTF-8" : key.endsWith(".png") ? "image/png" : key.endsWith(".jpg") || key.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        ex.getResponseHeaders().set("ETag", "\"" + ApiCrypto.md5(new String(data, java.nio.charset.StandardCharsets.ISO_8859_1)) + "\"");
        if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        BackendServer.send(ex, 200, type, data);
    }

    /** A plain page titled with its name (agreements, events and help pages the web screens open). */
    private static byte[] page(String key) {
        String name = key.substring("static/".length(), key.length() - ".html".length());
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                + "</h1></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The room level page (the room info's level Help): the room's level and score as the room now holds them. */
    private static byte[] roomLevel(Store s, String roomId) {
        synchronized (s) {
            Store.Room r = s.rooms.get(roomId);
            if (r == null) return null;
            int level = ChatRoomService.level(r);
            return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Room level</title></head><body><h1>Room level</h1><p>Level "
                    + level + "</p><p>Score " + r.score + " of " + (level + 1) * 10000L + " for the next level</p></body></html>")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A web game's package: NAME/index.html, the plain page of that name (NAME.svga: the animation of that name). */
    private static byte[] pack(String key) throws IOException {
        String name = key.substring("static/".length(), key.length() - ".zip".length());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bo)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name.endsWith(".svga") ? name : name + "/index.html"));
            zip.write(name.endsWith(".svga") ? animation("static/" + name) : page("static/" + name + ".html"));
        }
        return bo.toByteArray();
    }

    /**
     * One solid square whose colour follows the name (its hash spread over the hues, so names a digit apart differ), so
     * different assets look different. The picture of a button
     * carries the button's word (see {@link #word}) in a larger picture: dark on a light ground, and white on a dark
     * one for a selected state (a name ending in "_on"). A room's background, a theme's seat stage and an SVIP profile's
     * background (a name starting "room_bg_", "theme_bg_" or "svip_page_") are dark, so the light words on them read
     * (an SVIP one darker, so the profile's green Online reads on it at any hue).
     */
    private static byte[] placeholder(String key) throws IOException {
        String name = key.substring(key.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
        boolean on = name.endsWith("_on");
        String word = word(on ? name.substring(0, name.length() - 3) : name);
        int size = word == null ? 16 : 96, high = word != null && name.startsWith("game_") ? 124 : size; // a game's entrance stands 110:142
        BufferedImage img = new BufferedImage(size, high, BufferedImage.TYPE_INT_RGB);
        Color c = word == null ? Color.getHSBColor((name.hashCode() * 0x9E3779B9 >>> 24) / 256f, 0.55f, name.matches("(room|theme)_bg_.*") ? 0.3f
                        : name.startsWith("svip_page_") ? 0.24f : 0.85f)
                : Color.getHSBColor((word.hashCode() & 0xff) / 255f, on ? 0.9f : 0.2f, on ? 0.5f : 0.95f);
        for (int x = 0; x < size; x++) for (int y = 0; y < high; y++) img.setRGB(x, y, c.getRGB());
        if (word != null) {
            java.awt.Graphics2D g = img.createGraphics();
            g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new java.awt.Font("DejaVu Sans Condensed", java.awt.Font.BOLD, 40));
            float fit = Math.min(40f, 40f * (size - 4) / g.getFontMetrics().stringWidth(word));
            g.setFont(g.getFont().deriveFont(fit));
            java.awt.FontMetrics fm = g.getFontMetrics();
            g.setColor(on ? Color.WHITE : Color.BLACK);
            g.translate(0, high / 2f);
            g.scale(1, Math.min(2f, size * 0.5f / fm.getAscent())); // a long word fits the width and stands taller, to read at a small size
            g.drawString(word, (size - fm.stringWidth(word)) / 2f, fm.getAscent() * 0.4f);
            g.dispose();
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    /** The placeholder picture NAME.png as base64 text, the form in which the slider captcha carries its pictures. */
    static String base64(String name) {
        try {
            return java.util.Base64.getEncoder().encodeToString(placeholder("static/" + name + ".png"));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The word of a button whose picture the backend sends, by the picture's name; null for other pictures. */
    private static String word(String name) {
        String[] words = {"tab_room", "Rooms", "tab_game", "Games", "tab_find", "Moments", "tab_friend", "Friends", "tab_im", "Chat",
                "tab_mine", "Me", "login_phone", "Phone", "login_email", "E-mail", "login_google", "Google", "login_facebook", "Facebook",
                "login_line", "LINE", "login_twitter", "Twitter", "login_tiktok", "TikTok"};
        for (int i = 0; i < words.length; i += 2) if (words[i].equals(name)) return words[i + 1];
        for (String[] game : Catalog.GAMES) if (("game_" + game[0]).equals(name)) return game[1];
        return null;
    }

    /**
     * An SVGA 2 movie (zlib-deflated protobuf MovieEntity) of five frames at one a second, as long as a room streamer's
     * slide: one sprite showing the placeholder square of this name over the whole 16x16 view box, and over it the
     * "content" sprite with no picture of its own, where the app draws a streamer's words. MovieEntity fields: 2 params
     * (view box width, height, fps, frames), 3 images (key, PNG), 4 sprites (image key, frames: alpha, layout x, y,
     * width, height).
     */
    private static byte[] animation(String key) throws IOException {
        byte[] params = concat(fixed(1, 16f), fixed(2, 16f), new byte[]{3 << 3, 1, 4 << 3, 5}); // view box, 1 fps, 5 frames
        byte[] frame = field(2, concat(fixed(1, 1f), field(2, concat(fixed(3, 16f), fixed(4, 16f))))); // alpha, layout 16x16 at 0,0
        byte[] frames = concat(frame, frame, frame, frame, frame);
        byte[] name = "shape".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] movie = concat(field(2, params), field(3, concat(field(1, name), field(2, placeholder(key)))),
                field(4, concat(field(1, name), frames)), field(4, concat(field(1, "content".getBytes(java.nio.charset.StandardCharsets.UTF_8)), frames)));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(bo)) {
            z.write(movie);
        }
        return bo.toByteArray();
    }

    /** A float field. */
    private static byte[] fixed(int number, float value) {
        return java.nio.ByteBuffer.allocate(5).order(java.nio.ByteOrder.LITTLE_ENDIAN).put((byte) (number << 3 | 5)).putFloat(value).array();
    }

    /** A length-delimited field (under 16384 bytes). */
    private static byte[] field(int number, byte[] value) {
        int n = value.length;
        byte tag = (byte) (number << 3 | 2);
        return concat(n < 128 ? new byte[]{tag, (byte) n} : new byte[]{tag, (byte) (n | 0x80), (byte) (n >> 7)}, value);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        for (byte[] p : parts) bo.writeBytes(p);
        return bo.toByteArray();
    }
}
