// Stand-in for the app's REST backend, which can't be had here: a small working replacement built
// on the JDK's HttpServer, bound to 127.0.0.1 only. State lives in memory, seeded from the class-path
// resource /backend-seed.json on every start() or reset(). Every answer is computed from that state
// and the request. Endpoints: /api/** (both app base URLs end in /api/), plus media and SSO pages
// (see Api.java and Web.java).
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
  static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
  private static final boolean LOG = Boolean.getBoolean("backend.log");
  private final HttpServer http;
  private final ExecutorService pool;
  private Store store;

  private BackendServer(HttpServer http, ExecutorService pool) { this.http = http; this.pool = pool; reset(); }

  /** Starts on 127.0.0.1; port 0 picks a free port. State is freshly seeded. */
  public static BackendServer start(int port) throws IOException {
    HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    ExecutorService pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
    BackendServer b = new BackendServer(h, pool);
    h.createContext("/", b::handle);
    h.setExecutor(pool);
    h.start();
    return b;
  }

  public int port() { return http.getAddress().getPort(); }
  public String url() { return "http://127.0.0.1:" + port(); }
  public void stop() { http.stop(0); pool.shutdownNow(); }

  /** Drops all state and seeds it again from /backend-seed.json. */
  public synchronized void reset() {
    try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
      if (in == null) throw new IllegalStateException("backend-seed.json not on the class path");
      store = Store.load(in);
    } catch (IOException e) { throw new IllegalStateException(e); }
  }

  /** The pending verification/reset code of a user (what the real server would e-mail), or null. */
  public synchronized String codeFor(String email) {
    Store.User u = store.byEmail(email);
    return u == null ? null : u.code;
  }

  public static void main(String[] args) throws IOException {
    BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    System.out.println(b.url());
  }

  // ---- HTTP plumbing ----
  record Part(String name, String filename, String type, byte[] data) {}
  record Res(int code, String type, byte[] body, Map<String, String> headers) {
    static Res json(int code, Object body) {
      return new Res(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), new LinkedHashMap<>());
    }
    Res header(String k, String v) { headers.put(k, v); return this; }
  }

  static final class Req {
    final String method, path, base; final Headers headers;
    final Map<String, String> p = new LinkedHashMap<>(); // query + body fields
    final Map<String, Part> files = new LinkedHashMap<>();
    Req(String method, String path, String base, Headers headers) { this.method = method; this.path = path; this.base = base; this.headers = headers; }
    String h(String n) { return headers.getFirst(n); }
    /** A field, or null when missing, blank or the literal "null" some callers send. */
    String s(String k) { String v = p.get(k); return v == null || v.isBlank() || v.equals("null") ? null : v.trim(); }
  }

  private void handle(HttpExchange x) throws IOException {
    Res res;
    try {
      Req r = parse(x);
      synchronized (this) {
        res = r.path.startsWith("/api/") ? new Api(store).handle(r, r.path.substring(5)) : new Web(store).handle(r);
      }
    } catch (com.google.gson.JsonParseException | IllegalStateException e) {
      res = Res.json(400, Map.of("errors", List.of("Malformed JSON body")));
    } catch (Exception e) {
      res = Res.json(500, Map.of("errors", List.of("Internal error: " + e)));
    }
    if (LOG) System.out.println("[backend] " + x.getRequestMethod() + " " + x.getRequestURI() + " -> " + res.code());
    Headers h = x.getResponseHeaders();
    if (res.type() != null) h.set("Content-Type", res.type());
    res.headers().forEach(h::set);
    boolean empty = res.code() == 204 || res.code() == 304 || x.getRequestMethod().equals("HEAD")
        || res.body() == null || res.body().length == 0;
    x.sendResponseHeaders(res.code(), empty ? -1 : res.body().length);
    if (!empty) try (OutputStream o = x.getResponseBody()) { o.write(res.body()); }
    x.close();
  }

  private static Req parse(HttpExchange x) throws IOException {
    String host = x.getRequestHeaders().getFirst("Host");
    Req r = new Req(x.getRequestMethod().toUpperCase(Locale.ROOT), x.getRequestURI().getPath(),
        "http://" + (host != null ? host : "127.0.0.1:" + x.getLocalAddress().getPort()), x.getRequestHeaders());
    form(x.getRequestURI().getRawQuery(), r.p);
    byte[] body;
    try (InputStream in = x.getRequestBody()) { body = in.readAllBytes(); }
    String ct = Objects.requireNonNullElse(r.h("Content-Type"), "").toLowerCase(Locale.ROOT);
    String text = new String(body, StandardCharsets.UTF_8).trim();
    if (ct.startsWith("multipart/")) multipart(body, r.h("Content-Type"), r);
    else if (text.startsWith("{")) {
      for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
        JsonElement v = e.getValue();
        if (!v.isJsonNull()) r.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
      }
    } else form(text, r.p);
    return r;
  }

  private static void form(String s, Map<String, String> out) {
    if (s == null || s.isEmpty()) return;
    for (String kv : s.split("&")) {
      int i = kv.indexOf('=');
      String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
      if (!k.isEmpty()) out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
  }

  private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
  private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
  private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");
  private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

  private static void multipart(byte[] b, String contentType, Req r) {
    Matcher bm = BOUNDARY.matcher(contentType);
    if (!bm.find()) return;
    byte[] d = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
    int i = indexOf(b, d, 0);
    while (i >= 0) {
      int start = i + d.length;
      if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
      start += 2;
      int next = indexOf(b, d, start), hdrEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
      String hs = new String(b, start, hdrEnd - start, StandardCharsets.UTF_8);
      byte[] data = Arrays.copyOfRange(b, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
      Matcher n = NAME.matcher(hs), f = FILE.matcher(hs), t = TYPE.matcher(hs);
      if (n.find()) {
        if (f.find()) r.files.put(n.group(1), new Part(n.group(1), f.group(1), t.find() ? t.group(1) : "application/octet-stream", data));
        else r.p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
      }
      i = next;
    }
  }

  private static int indexOf(byte[] b, byte[] pat, int from) {
    outer:
    for (int i = from; i <= b.length - pat.length; i++) {
      for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
      return i;
    }
    return -1;
  }
}
