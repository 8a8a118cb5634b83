package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The replacement backend of the story app: the AAA login server and the EPG content server of
 * notes/api.md in one local HTTP server, serving the content of catalog.json beside this file and
 * keeping accounts, codes, tokens, orders, profiles, uploads and feedback in memory.
 *
 * <p>It also answers as an HTTP proxy (requests with an absolute URI are routed by path, whatever
 * the host), so after {@link #useAsProxy()} the app's own host names reach it unchanged. Usage:
 * <pre>
 *     StoryServer server = StoryServer.start();
 *     server.useAsProxy();
 *     ... run the app ...
 *     server.stop();
 * </pre>
 */
public final class StoryServer {

    /** Where catalog.json is, relative to the project directory. */
    private static final String CATALOG = "stubs/server/stubserver/catalog.json";

    /** A login: a phone account (0), a guest device (1) or a third-party account (5). */
    static final class Account {
        final String loginId;
        final int kind;
        final String userid;
        String password;
        String nickname;
        String customername;
        String birthday;
        String avatar;
        int sex = -1;
        final Set<Integer> bought = new HashSet<Integer>();

        Account(String loginId, int kind, String userid, String password) {
            this.loginId = loginId;
            this.kind = kind;
            this.userid = userid;
            this.password = password;
        }
    }

    /** An order made by the unified-order call; paid only through {@link #markPaid}. */
    static final class Order {
        String number;
        Account account;
        Catalog.Program program;
        int categoryid;
        long created;
        boolean paid;
    }

    final Catalog catalog;
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Account> tokens = new HashMap<String, Account>();
    final Map<String, Long> tokenExpiry = new HashMap<String, Long>();
    final Map<String, List<String>> loginCodes = new HashMap<String, List<String>>();
    final Map<String, String[]> verificationCodes = new HashMap<String, String[]>();
    final Map<String, String> registrations = new HashMap<String, String>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final List<byte[]> uploads = new ArrayList<byte[]>();
    final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    final List<String> requests = new ArrayList<String>();
    int nextUserid = 10000001;
    int nextOrder = 1;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Aaa aaa;
    private final Epg epg;
    private boolean proxySet;

    private StoryServer(Catalog catalog) throws IOException {
        this.catalog = catalog;
        aaa = new Aaa(this);
        epg = new Epg(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StoryServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
    }

    /** Loads the catalog and starts the server on 127.0.0.1 on a free port. */
    public static StoryServer start() throws IOException {
        Path file = Paths.get(System.getProperty("user.dir"), CATALOG);
        final StoryServer server = new StoryServer(new Catalog(file));
        // Started from a daemon thread, whose daemon state the dispatcher thread inherits, so that
        // a server left running does not keep the JVM alive.
        Thread starter = new Thread(server.http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[StoryServer] listening on " + server.url("/"));
        return server;
    }

    /** The port the server listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** An absolute URL on this server, as the server hands them out (host localhost). */
    public String url(String path) {
        return "http://localhost:" + port() + path;
    }

    /**
     * Makes this JVM's HTTP clients go through the server: sets http.proxyHost/http.proxyPort and
     * empties http.nonProxyHosts so that local host names are proxied too.
     */
    public void useAsProxy() {
        // Only the plain-HTTP proxy properties are set; https.proxyHost and https.proxyPort stay
        // untouched, so requests to https URLs do not pass through this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        proxySet = true;
    }

    /** Stops the server and takes back the proxy settings it made. */
    public void stop() {
        if (proxySet) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
            proxySet = false;
        }
        http.stop(0);
        executor.shutdownNow();
    }

    /** Creates a phone account (as a finished registration would). */
    public synchronized void addAccount(String phone, String password) {
        accounts.put(phone, new Account(phone, 0, String.valueOf(nextUserid++), password));
    }

    /** The last verification code sent to the phone number, or null. */
    public synchronized String lastCode(String phone) {
        String[] code = verificationCodes.get(phone);
        return code == null ? null : code[0];
    }

    /** The number of the last order created, or null. */
    public synchronized String lastOrder() {
        String last = null;
        for (String number : orders.keySet()) {
            last = number;
        }
        return last;
    }

    /** Whether the order exists and is paid. */
    public synchronized boolean isPaid(String orderNum) {
        Order order = orders.get(orderNum);
        return order != null && order.paid;
    }

    /** Marks an order paid, as the payment provider's notice would: its buyer now owns the content. */
    public synchronized void markPaid(String orderNum) {
        Order order = orders.get(orderNum);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderNum);
        }
        order.paid = true;
        order.account.bought.add(order.program.id);
    }

    /** Lets every token issued so far expire; the app must log in again. */
    public synchronized void expireTokens() {
        tokens.clear();
        tokenExpiry.clear();
    }

    /** The profile fields of an account (nickname, customername, birthday, sex, avatar), or null. */
    public synchronized Map<String, String> profile(String loginId) {
        Account a = accounts.get(loginId);
        if (a == null) {
            return null;
        }
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("nickname", a.nickname);
        p.put("customername", a.customername);
        p.put("birthday", a.birthday);
        p.put("sex", String.valueOf(a.sex));
        p.put("avatar", a.avatar);
        return p;
    }

    /** The feedback posts received (description, contact, appName, pictureJson, userid). */
    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<Map<String, String>>(feedbacks);
    }

    /** The reports received, with every parameter sent. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<Map<String, String>>(reports);
    }

    /** Every request line seen so far ("GET /path?query"), oldest first. */
    public synchronized List<String> requests() {
        return Collections.unmodifiableList(new ArrayList<String>(requests));
    }

    /** The account a valid token belongs to, or null for an unknown or expired token. */
    Account account(String token) {
        Long expiry = token == null ? null : tokenExpiry.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return null;
        }
        return tokens.get(token);
    }

    /** Keeps an uploaded file and gives the URL it is served at. */
    String store(Http.Part part) {
        String name = part.fileName == null ? "" : part.fileName;
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        uploads.add(part.data);
        return url("/upload/" + (uploads.size() - 1) + (ext.isEmpty() ? ".jpg" : ext));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Http.Resp resp;
        try {
            Http.Req req = new Http.Req(exchange);
            synchronized (this) {
                requests.add(req.line);
                resp = req.path.startsWith("/aaa/") ? aaa.handle(req) : epg.handle(req);
            }
            System.out.println("[StoryServer] " + req.line + " -> " + resp.status);
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = new Http.Resp(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
        exchange.getResponseHeaders().set("Content-Type", resp.contentType);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (resp.contentRange != null) {
            exchange.getResponseHeaders().set("Content-Range", resp.contentRange);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(resp.status, head || resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(resp.body);
            }
        }
    }
}
