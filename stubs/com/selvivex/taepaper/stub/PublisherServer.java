/*
 * Stand-in for the publisher's feed/PDF/cover server, which is not available here.
 *
 * Serves a folder of PDF files over HTTP on the loopback interface only:
 *   GET /feed/<appId>/<feedId>.json  feed JSON (model.Feed) listing every *.pdf in the folder
 *   GET /pdf/<appId>/<uid>.pdf       the PDF file's bytes (Content-Length set)
 *   GET /cover/<appId>/<uid>.png     first page of the PDF rendered as a small PNG
 * Anything else is 404. Query strings (e.g. ?token=...) are ignored.
 *
 * The files are sorted by name and numbered from 1; that number is the issue uid. A file whose
 * name starts with "free" is a free issue (empty product_id), any other gets product_id "sku<uid>".
 * The folder is listed again on every request, so the uids follow the folder's current contents.
 */
package com.selvivex.taepaper.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublisherServer {

    private static final Pattern FEED = Pattern.compile("/feed/(\\d+)/(\\d+)\\.json");
    private static final Pattern PDF = Pattern.compile("/pdf/(\\d+)/(\\d+)\\.pdf");
    private static final Pattern COVER = Pattern.compile("/cover/(\\d+)/(\\d+)\\.png");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final float COVER_DPI = 30f;

    /** JSON shapes; field names match model.Feed, model.Groups and model.Epaper. */
    static class FeedJson {
        String name;
        Integer uid;
        List<GroupJson> groups = new ArrayList<GroupJson>();
        List<EpaperJson> epapers = new ArrayList<EpaperJson>();
    }

    static class GroupJson {
        String title;
        Integer uid;
        List<Integer> documents = new ArrayList<Integer>();
    }

    static class EpaperJson {
        String uid;
        String title;
        String product_id;
        String date;
    }

    private final File folder;
    private final int port;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private ExecutorService executor;

    public PublisherServer(File folder, int port) {
        this.folder = folder;
        this.port = port;
    }

    /**
     * Binds the loopback address, plus any other loopback address "localhost" resolves to
     * (e.g. both 127.0.0.1 and ::1), so a client using "localhost" reaches it either way.
     */
    public void start() throws IOException {
        Set<InetAddress> addresses = new LinkedHashSet<InetAddress>();
        addresses.add(InetAddress.getLoopbackAddress());
        for (InetAddress a : InetAddress.getAllByName("localhost")) {
            if (a.isLoopbackAddress()) {
                addresses.add(a);
            }
        }
        executor = Executors.newCachedThreadPool();
        HttpHandler handler = this::handle;
        for (InetAddress a : addresses) {
            HttpServer server = HttpServer.create(new InetSocketAddress(a, port), 0);
            server.createContext("/", handler);
            server.setExecutor(executor);
            server.start();
            servers.add(server);
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The folder's *.pdf files sorted by name; the uid of a file is its index + 1. */
    File[] listPdfs() {
        File[] files = folder.listFiles();
        List<File> pdfs = new ArrayList<File>();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().toLowerCase().endsWith(".pdf")) {
                    pdfs.add(f);
                }
            }
        }
        File[] result = pdfs.toArray(new File[0]);
        Arrays.sort(result, (a, b) -> a.getName().compareTo(b.getName()));
        return result;
    }

    /** The file for a uid, or null if there is none. */
    File fileForUid(String uid) {
        File[] pdfs = listPdfs();
        int i;
        try {
            i = Integer.parseInt(uid);
        } catch (NumberFormatException e) {
            return null;
        }
        return (i >= 1 && i <= pdfs.length) ? pdfs[i - 1] : null;
    }

    String feedJson(int feedId) {
        File[] pdfs = listPdfs();
        FeedJson feed = new FeedJson();
        feed.name = folder.getAbsoluteFile().getName();
        feed.uid = feedId;
        GroupJson group = new GroupJson();
        group.title = "All issues";
        group.uid = 0;
        feed.groups.add(group);
        for (int i = 0; i < pdfs.length; i++) {
            File f = pdfs[i];
            String name = f.getName();
            int uid = i + 1;
            EpaperJson e = new EpaperJson();
            e.uid = String.valueOf(uid);
            e.title = name.substring(0, name.length() - ".pdf".length());
            e.product_id = name.startsWith("free") ? "" : "sku" + uid;
            e.date = DATE.format(Instant.ofEpochMilli(f.lastModified()).atZone(ZoneId.systemDefault()));
            feed.epapers.add(e);
            group.documents.add(uid);
        }
        return new Gson().toJson(feed);
    }

    byte[] coverPng(File pdf) throws IOException {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            BufferedImage image = new PDFRenderer(doc).renderImageWithDPI(0, COVER_DPI);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m;
            if (!"GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(404, -1);
            } else if ((m = FEED.matcher(path)).matches()) {
                byte[] body = feedJson(Integer.parseInt(m.group(2))).getBytes(StandardCharsets.UTF_8);
                send(ex, "application/json; charset=utf-8", body);
            } else if ((m = PDF.matcher(path)).matches()) {
                File f = fileForUid(m.group(2));
                if (f == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "application/pdf");
                    ex.sendResponseHeaders(200, f.length());
                    try (OutputStream os = ex.getResponseBody()) {
                        Files.copy(f.toPath(), os);
                    }
                }
            } else if ((m = COVER.matcher(path)).matches()) {
                File f = fileForUid(m.group(2));
                if (f == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    send(ex, "image/png", coverPng(f));
                }
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) {
                ex.sendResponseHeaders(500, -1);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: PublisherServer <folder-with-pdfs> [port, default 8765]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        PublisherServer server = new PublisherServer(folder, port);
        server.start();
        System.out.println("Serving " + folder.getAbsolutePath() + " on http://localhost:" + port);
        File[] pdfs = server.listPdfs();
        for (int i = 0; i < pdfs.length; i++) {
            System.out.println("  uid " + (i + 1) + ": " + pdfs[i].getName());
        }
        System.out.println("  GET /feed/<appId>/<feedId>.json, /pdf/<appId>/<uid>.pdf, /cover/<appId>/<uid>.png");
    }
}
