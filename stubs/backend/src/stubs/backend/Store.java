// Stand-in for the app's REST backend, which can't be had here: the backend's in-memory state
// (seeded from data/backend-seed.json) and the JSON views the app's parsers read.
// Shapes follow ../shared/survey/API.md section 3.
package stubs.backend;

import java.io.UncheckedIOException;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Files;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;

final class Store {
  // Field names double as the seed file's keys (Gson fills them; initialisers are the defaults).
  static final class Org { int id; String name, plan; }
  static final class User {
    int id, orgId; String email, password, name, role = "user", state = "verified", code, country, company, created, verifiedAt;
    String deviceToken, androidToken, udid; boolean notify = true, androidAlert = true; Set<Long> adminOf = new TreeSet<>();
  }
  static final class Group { long id; int orgId, ownerId; String name, created; Set<Integer> subscribers = new TreeSet<>(); }
  static final class Episode {
    long id, groupId, duration, publishedHoursAgo; Long expiresInHours; int orgId, userId;
    String kind = "podcast", name, description = "", created, updated, published, expired;
    Integer audio, image; List<Integer> tagged = new ArrayList<>();
  }
  static final class Reply { long id, commentId; int userId; String text, created; Integer audio; }
  static final class Comment {
    long id, episodeId, hoursAgo; int userId; String text, timeStamp, taggedTo, created; Integer audio;
    List<Reply> replies = new ArrayList<>();
  }
  static final class Listen { int views; boolean completed; long pauseSec; }
  static final class Upload { int id, userId; String name, type; byte[] data; }
  record Session(String token, String client, int userId, String udid) {}
  record Entry(String kind, int userId, Map<String, String> fields, String at) {}
  record SeedListen(int userId, long episodeId, int views, boolean completed, long pauseSec) {}
  static final class Seed {
    List<Org> organizations; List<User> users; List<Group> groups; List<Episode> episodes; List<Comment> comments; List<SeedListen> listens;
  }

  final Map<Integer, Org> orgs = new LinkedHashMap<>();
  final Map<Integer, User> users = new LinkedHashMap<>();
  final Map<Long, Group> groups = new LinkedHashMap<>();
  final Map<Long, Episode> episodes = new LinkedHashMap<>();
  final Map<Long, Comment> comments = new LinkedHashMap<>();
  final Map<String, Listen> listens = new HashMap<>();   // "userId:episodeId"
  final Map<Integer, Upload> uploads = new HashMap<>();
  final Map<String, Session> sessions = new HashMap<>(); // by access-token
  final Map<String, Integer> ssoKeys = new HashMap<>();
  final List<Entry> entries = new ArrayList<>();         // feedback, proposals, help, episode feedback
  private long next = 1000;
  private final SecureRandom rnd = new SecureRandom();

  long nextId() { return next++; }
  static String now() { return iso(Instant.now()); }
  static String iso(Instant t) { return t.truncatedTo(ChronoUnit.SECONDS).toString(); }

  String token() {
    byte[] b = new byte[16]; rnd.nextBytes(b);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
  }
  String newCode() { return String.format("%06d", rnd.nextInt(1_000_000)); }

  // ---- seed (times in the file are relative to now) ----
  static Store load(InputStream in) {
    Seed seed = BackendServer.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
    Store st = new Store();
    if (SESSIONS != null && Files.exists(SESSIONS)) {
      try {
        for (Session kept : BackendServer.GSON.fromJson(Files.readString(SESSIONS), Session[].class)) st.sessions.put(kept.token(), kept);
      } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    Instant now = Instant.now();
    String monthAgo = iso(now.minus(Duration.ofDays(30)));
    for (Org o : seed.organizations) st.orgs.put(o.id, o);
    for (User u : seed.users) {
      u.created = monthAgo;
      if (!"awaiting_code".equals(u.state)) u.verifiedAt = monthAgo;
      st.users.put(u.id, u);
    }
    for (Group g : seed.groups) { g.created = monthAgo; st.groups.put(g.id, g); }
    for (Episode e : seed.episodes) {
      e.published = e.created = e.updated = iso(now.minus(Duration.ofHours(e.publishedHoursAgo)));
      if (e.expiresInHours != null) e.expired = iso(now.plus(Duration.ofHours(e.expiresInHours)));
      st.episodes.put(e.id, e);
    }
    for (Comment c : seed.comments) {
      c.created = iso(now.minus(Duration.ofHours(c.hoursAgo)));
      for (Reply r : c.replies) { r.commentId = c.id; r.created = c.created; }
      st.comments.put(c.id, c);
    }
    for (SeedListen s : seed.listens) {
      Listen l = st.listen(s.userId(), s.episodeId());
      l.views = s.views(); l.completed = s.completed(); l.pauseSec = s.pauseSec();
    }
    return st;
  }

  // ---- queries ----
  User byEmail(String email) {
    if (email == null) return null;
    for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
    return null;
  }
  Listen listen(int userId, long episodeId) { return listens.computeIfAbsent(userId + ":" + episodeId, k -> new Listen()); }
  Listen listenOrNull(int userId, long episodeId) { return listens.get(userId + ":" + episodeId); }

  /** The session user for the access-token/client/uid request headers, or null. */
  User auth(String token, String client, String uid) {
    Session s = token == null ? null : sessions.get(token);
    if (s == null || !s.client().equals(client)) return null;
    User u = users.get(s.userId());
    return u != null && u.email.equalsIgnoreCase(uid) ? u : null;
  }
  Session login(User u, String udid) {
    Session s = new Session(token(), token(), u.id, udid);
    sessions.put(s.token(), s);
    keepSessions();
    return s;
  }
  void logout(String token) {
    sessions.remove(token);
    keepSessions();
  }
  private void keepSessions() {
    if (SESSIONS != null) {
      try { Files.writeString(SESSIONS, BackendServer.GSON.toJson(sessions.values())); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
  }

  /** Where the sign-ins are kept between runs (system property backend.sessions), as a server keeps them; unset: memory only. */
  static final Path SESSIONS = System.getProperty("backend.sessions") == null ? null : Path.of(System.getProperty("backend.sessions"));

  boolean isProvider(User u) { return "provider".equals(u.role); }
  boolean visible(Episode e, User u) {
    if (e == null || e.orgId != u.orgId) return false;
    if (!"record".equals(e.kind)) return e.tagged.isEmpty() || e.tagged.contains(u.id) || e.userId == u.id;
    return e.userId == u.id || e.tagged.contains(u.id) || (e.tagged.isEmpty() && isProvider(u));
  }
  static boolean live(Episode e) {
    String n = now();
    return e.published.compareTo(n) <= 0 && (e.expired == null || e.expired.compareTo(n) > 0);
  }
  List<Episode> sorted(java.util.function.Predicate<Episode> f) {
    List<Episode> l = new ArrayList<>();
    for (Episode e : episodes.values()) if (f.test(e)) l.add(e);
    l.sort(Comparator.comparing((Episode e) -> e.published).reversed().thenComparing(e -> -e.id));
    return l;
  }
  int commentCount(long episodeId) {
    int n = 0;
    for (Comment c : comments.values()) if (c.episodeId == episodeId) n += 1 + c.replies.size();
    return n;
  }

  // ---- JSON views (maps serialised by Gson; null values are left out) ----
  static Map<String, Object> image(String path) {
    return obj("url", path, "thumb", obj("url", path));
  }
  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
    return m;
  }
  String uploadPath(Integer id) {
    Upload up = id == null ? null : uploads.get(id);
    return up == null ? null : "/uploads/" + up.id + "/" + up.name;
  }

  Map<String, Object> user(User u, boolean asRecipient) {
    Org o = orgs.get(u.orgId);
    List<Object> admins = new ArrayList<>();
    for (long g : u.adminOf) admins.add(obj("id", g, "user_id", u.id, "organization_group_id", g, "organization_id", u.orgId));
    return obj("id", u.id, "uid", u.email, "email", u.email, "provider", "sso".equals(u.state) ? "auth0" : "email",
        "first_name", u.name, "country", u.country, "role", u.role, "allow_password_change", false,
        "is_enable", true, "is_activated", u.verifiedAt != null, "is_verify", !"awaiting_code".equals(u.state),
        "verified_at", u.verifiedAt, "is_notification_enabled", u.notify, "is_android_notification_enabled", u.androidAlert,
        "company_name", u.company, "organization_id", u.orgId, "organization_plan", o == null ? null : o.plan,
        "organization_name", o == null ? null : o.name, "android_device_token", u.androidToken,
        // The Kotlin mention lists read the e-mail from device_token (API.md section 3, UserRecipient).
        "device_token", asRecipient ? u.email : u.deviceToken,
        "group_admins", asRecipient ? null : admins, "created_at", u.created, "updated_at", u.created);
  }

  Map<String, Object> org(int id) {
    Org o = orgs.get(id);
    return o == null ? null : obj("id", o.id, "organization_name", o.name, "image", image("/media/images/org-" + o.id + ".png"));
  }

  Map<String, Object> episode(Episode e, User viewer, String base) {
    Listen l = listenOrNull(viewer.id, e.id);
    String audio = uploadPath(e.audio);
    String img = uploadPath(e.image);
    List<String> emails = new ArrayList<>();
    for (int t : e.tagged) if (users.containsKey(t)) emails.add(users.get(t).email);
    long ordinal = episodes.values().stream().filter(x -> x.orgId == e.orgId && x.groupId == e.groupId
        && x.kind.equals(e.kind) && x.published.compareTo(e.published) <= 0).count();
    Group g = groups.get(e.groupId);
    return obj("id", e.id, "podcast_id", e.id, "name", e.name, "episode", "Episode " + ordinal,
        "description", e.description, "duration_in_seconds", e.duration, "comments_count", commentCount(e.id),
        "image", image(img != null ? img : "/media/images/episode-" + e.id + ".png"),
        "audio", obj("url", base + (audio != null ? audio : "/media/audio/" + e.id + ".wav")),
        "completion_status", l == null ? "not_played" : l.completed ? "completed" : "in_progress",
        "pause_time", l == null ? 0 : l.pauseSec, "kind", e.kind,
        "tag_users", e.tagged.isEmpty() ? null : e.tagged,
        "tag_users_email", emails.isEmpty() ? null : String.join(",", emails),
        "date", e.published, "created_at", e.created, "updated_at", e.updated, "published_on", e.published,
        "expired_on", e.expired, "public_url", base + "/episodes/" + e.id, "user_id", e.userId,
        "organization_id", e.orgId, "organization_group_id", e.groupId, "organization", org(e.orgId),
        "organization_group", g == null ? null : obj("id", g.id, "group_name", g.name, "group_image", groupImage(g)));
  }

  static Map<String, Object> groupImage(Group g) { return image("/media/images/group-" + g.id + ".png"); }

  Map<String, Object> group(Group g, User viewer) {
    int total = 0, played = 0, completed = 0;
    for (Episode e : episodes.values()) {
      if (e.groupId != g.id || !visible(e, viewer) || !live(e)) continue;
      total++;
      Listen l = listenOrNull(viewer.id, e.id);
      if (l != null) { played++; if (l.completed) completed++; }
    }
    return obj("id", g.id, "group_name", g.name, "group_image", groupImage(g), "user_id", g.ownerId,
        "organization_id", g.orgId, "is_subscribe", String.valueOf(g.subscribers.contains(viewer.id)),
        "subscribers_count", g.subscribers.size(), "played_count", played, "completed_count", completed,
        "total_episodes", total, "created_at", g.created);
  }

  Map<String, Object> comment(Comment c, String base) {
    List<Object> replies = new ArrayList<>();
    for (Reply r : c.replies) {
      String a = uploadPath(r.audio);
      replies.add(obj("id", r.id, "user_id", r.userId, "listener_comment_id", c.id, "comment", r.text,
          "created_at", r.created, "updated_at", r.created, "email", emailOf(r.userId),
          "audio_comment", a == null ? null : obj("url", base + a)));
    }
    String a = uploadPath(c.audio);
    Episode e = episodes.get(c.episodeId);
    return obj("id", c.id, "comment", c.text, "time_stamp", c.timeStamp, "tagged_to", c.taggedTo,
        "user_id", c.userId, "podcast_id", c.episodeId, "created_at", c.created, "updated_at", c.created,
        "organization_id", e == null ? null : e.orgId, "email", emailOf(c.userId),
        "first_name", users.containsKey(c.userId) ? users.get(c.userId).name : null,
        "audio_comment", a == null ? null : obj("url", base + a), "comment_replies", replies,
        "replies_count", replies.size());
  }
  String emailOf(int id) { return users.containsKey(id) ? users.get(id).email : null; }

  Map<String, Object> notificationSettings(User u) {
    return obj("android_alert_enable", u.androidAlert, "android_device_token", u.androidToken,
        "notification_enabled", u.notify, "device_udid", u.udid);
  }
}
