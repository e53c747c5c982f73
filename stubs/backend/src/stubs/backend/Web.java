// Stand-in for the app's REST backend, which can't be had here: the non-API pages it serves.
// Media (episode audio as a short WAV made in code, placeholder PNGs made in code, uploaded files),
// a public episode page, and a plain SSO sign-in / sign-up flow that ends on a same-host URL
// whose first query parameter is the SSO key and which contains "user_id=" (what ShowWebView.java
// and SsoLoginWebViewActivity.kt wait for before calling verifications/{key}/redirect_sso_user).
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Res;
import stubs.backend.Store.*;

final class Web {
  private final Store st;
  Web(Store st) { this.st = st; }

  Res handle(Req r) {
    if (!r.method.equals("GET") && !r.method.equals("HEAD")) return html(405, "Not allowed", "<p>Only GET here.</p>");
    String[] p = r.path.split("/");
    String path = r.path;
    if (p.length == 4 && path.startsWith("/media/audio/") && path.endsWith(".wav")) {
      Episode e = st.episodes.get(Api.id(p[3].substring(0, p[3].length() - 4)));
      return e == null ? html(404, "Not found", "<p>No such episode.</p>") : bytes(r, "audio/wav", wav(e.duration, e.id));
    }
    if (p.length == 4 && path.startsWith("/media/images/") && path.endsWith(".png")) return bytes(r, "image/png", png(p[3]));
    if (p.length == 4 && p[1].equals("uploads")) {
      Upload u = st.uploads.get((int) Api.id(p[2]));
      return u == null || !u.name.equals(p[3]) ? html(404, "Not found", "<p>No such upload.</p>") : bytes(r, u.type, u.data);
    }
    if (p.length == 3 && p[1].equals("episodes")) {
      Episode e = st.episodes.get(Api.id(p[2]));
      if (e == null || !e.kind.equals("podcast") || !Store.live(e)) return html(404, "Not found", "<p>No such episode.</p>");
      return html(200, e.name, "<p>" + esc(e.description) + "</p><audio controls src=\"/media/audio/" + e.id + ".wav\"></audio>");
    }
    switch (path) {
      case "/omniauth/auth0": return html(200, "Sign in with SSO", "<form action=\"/omniauth/auth0/sign_in\">"
          + "<p><label>Work e-mail <input type=\"email\" name=\"email\" required></label></p><button>Continue</button></form>");
      case "/omniauth/auth0/sign_in": {
        // Any e-mail that belongs to an account in the "sso" state gets a sign-in key here, with
        // no password or other check, unlike Auth0, which authenticates the user before sending
        // them back.
        User u = st.byEmail(r.s("email"));
        if (u == null || !"sso".equals(u.state))
          return html(200, "Sign in with SSO", "<p>No single sign-on account for " + esc(r.s("email")) + ".</p><a href=\"/omniauth/auth0\">Try again</a>");
        return redirect(r, newKey(u));
      }
      case "/omniauth/auth0/session": {
        User u = keyUser(r.s("key"));
        if (u == null) return html(404, "Expired", "<p>This sign-in has expired.</p><a href=\"/omniauth/auth0\">Start again</a>");
        String next = "/omniauth/auth0/callback?key=" + enc(r.s("key")) + "&user_id=" + u.id;
        return html(200, "Signed in", "<p>Signed in as " + esc(u.email) + ".</p><a id=\"go\" href=\"" + next + "\">Continue to the app</a>"
            + "<script>setTimeout(function(){location.href=document.getElementById('go').href},300)</script>");
      }
      case "/omniauth/auth0/callback": {
        User u = keyUser(r.s("key"));
        return u == null ? html(404, "Expired", "<p>This sign-in has expired.</p>")
            : html(200, "Done", "<p>Welcome, " + esc(u.name != null ? u.name : u.email) + ". Returning to the app&hellip;</p>");
      }
      case "/users/sign_up": return html(200, "Create your organisation", "<form action=\"/users/sign_up/create\">"
          + "<input type=\"hidden\" name=\"plan\" value=\"" + esc(r.s("id") != null ? r.s("id") : "free_plan") + "\">"
          + "<p><label>Name <input name=\"first_name\" required></label></p><p><label>Work e-mail <input type=\"email\" name=\"email\" required></label></p>"
          + "<p><label>Organisation <input name=\"company\" required></label></p><button>Create account</button></form>");
      case "/users/sign_up/create": {
        String email = r.s("email");
        if (email == null || !email.contains("@") || st.byEmail(email) != null)
          return html(200, "Create your organisation", "<p>" + (email == null ? "An e-mail is required" : esc(email) + " cannot be used")
              + ".</p><a href=\"/users/sign_up\">Back</a>");
        Org o = new Org();
        o.id = (int) st.nextId(); o.name = r.s("company") != null ? r.s("company") : email.substring(email.indexOf('@') + 1);
        o.plan = r.s("plan") != null ? r.s("plan") : "free_plan";
        st.orgs.put(o.id, o);
        User u = new User();
        u.id = (int) st.nextId(); u.orgId = o.id; u.email = email.trim(); u.name = r.s("first_name"); u.company = o.name;
        u.role = "provider"; u.state = "sso"; u.created = u.verifiedAt = Store.now();
        st.users.put(u.id, u);
        return redirect(r, newKey(u));
      }
      default: return html(404, "Not found", "<p>Nothing at " + esc(path) + ".</p>");
    }
  }

  private String newKey(User u) {
    String k = st.token();
    st.ssoKeys.put(k, u.id);
    return k;
  }
  private User keyUser(String k) {
    Integer id = k == null ? null : st.ssoKeys.get(k);
    return id == null ? null : st.users.get(id);
  }
  private static Res redirect(Req r, String key) {
    return new Res(302, "text/plain", new byte[0], new LinkedHashMap<>()).header("Location", r.base + "/omniauth/auth0/session?key=" + enc(key));
  }
  private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
  static String esc(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
  private static Res html(int code, String title, String body) {
    String s = "<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
        + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    return new Res(code, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8), new LinkedHashMap<>());
  }

  /** Whole body, or a single "bytes=a-b" range (players seek with Range requests). */
  private static Res bytes(Req r, String type, byte[] d) {
    String range = r.h("Range");
    if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
      String[] ab = range.substring(6).split("-", -1);
      try {
        long a = ab[0].isEmpty() ? d.length - Long.parseLong(ab[1]) : Long.parseLong(ab[0]);
        long b = ab[0].isEmpty() || ab[1].isEmpty() ? d.length - 1 : Math.min(Long.parseLong(ab[1]), d.length - 1);
        if (a < 0 || a > b) return new Res(416, type, new byte[0], new LinkedHashMap<>()).header("Content-Range", "bytes */" + d.length);
        byte[] part = java.util.Arrays.copyOfRange(d, (int) a, (int) b + 1);
        return new Res(206, type, part, new LinkedHashMap<>()).header("Content-Range", "bytes " + a + "-" + b + "/" + d.length)
            .header("Accept-Ranges", "bytes");
      } catch (NumberFormatException ignored) { }
    }
    return new Res(200, type, d, new LinkedHashMap<>()).header("Accept-Ranges", "bytes");
  }

  /** 8 kHz 8-bit mono PCM: a soft tone whose pitch depends on the episode, as long as the episode claims. */
  static byte[] wav(long seconds, long seed) {
    int rate = 8000, n = (int) Math.max(1, Math.min(seconds, 600)) * rate;
    ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
        .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
        .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
    double f = 220 * (1 + Math.floorMod(seed, 4));
    for (int i = 0; i < n; i++) {
      double t = (double) i / rate, env = 0.6 + 0.4 * Math.sin(2 * Math.PI * t / 2);
      b.put((byte) (128 + Math.round(50 * env * Math.sin(2 * Math.PI * f * t))));
    }
    return b.array();
  }

  /** Length of a PCM WAV from its header (byte rate at offset 28), 0 for anything else. */
  static long wavSeconds(byte[] d) {
    if (d.length < 44 || !new String(d, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
        || !new String(d, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) return 0;
    int rate = ByteBuffer.wrap(d, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    return rate > 0 ? (d.length - 44) / rate : 0;
  }

  /** Length of an uploaded recording: a WAV's from its header, else that of the WAV jump3r's decoder makes of an MP3; 0 for anything else. */
  static long audioSeconds(byte[] d) {
    long wav = wavSeconds(d);
    if (wav > 0) return wav;
    try {
      java.io.File mp3 = java.io.File.createTempFile("upload", ".mp3"), decoded = java.io.File.createTempFile("upload", ".wav");
      try {
        java.nio.file.Files.write(mp3.toPath(), d);
        new de.sciss.jump3r.Main().run(new String[] {"--silent", "--decode", mp3.getPath(), decoded.getPath()});
        return wavSeconds(java.nio.file.Files.readAllBytes(decoded.toPath()));
      } finally {
        mp3.delete();
        decoded.delete();
      }
    } catch (IOException | RuntimeException notMp3) {
      return 0;
    }
  }

  /** A 64x64 RGB placeholder: a colour taken from the name, crossed by two light bands. */
  static byte[] png(String name) {
    int w = 64, c = name.hashCode();
    int[] rgb = {90 + (c & 0x7f), 90 + ((c >> 8) & 0x7f), 90 + ((c >> 16) & 0x7f)};
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    for (int y = 0; y < w; y++) {
      raw.write(0);
      for (int x = 0; x < w; x++) {
        boolean band = Math.abs(x - y) < 4 || Math.abs(x + y - w + 1) < 4;
        for (int v : rgb) raw.write(band ? 235 : v);
      }
    }
    try {
      ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
      try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
      out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
      chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put(new byte[3]).array());
      chunk(out, "IDAT", z.toByteArray());
      chunk(out, "IEND", new byte[0]);
      return out.toByteArray();
    } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  private static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
    byte[] t = type.getBytes(StandardCharsets.US_ASCII);
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    o.writeBytes(ByteBuffer.allocate(12 + data.length).putInt(data.length).put(t).put(data).putInt((int) crc.getValue()).array());
  }
}
