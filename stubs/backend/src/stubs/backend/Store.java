// Stand-in for the app's REST backend, which can't be had here: the backend's in-memory state
// (seeded from data/backend-seed.json) and the JSON views the app's parsers read.
// Shapes follow /work/shared/survey/API.md section 3.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;

final class Store {
  static final class Org { int id; String name, plan; }
  static final class User {
    int id, orgId; String email, password, name, role, state, code, country, company, created, verifiedAt;
    String deviceToken, androidToken, udid; boolean notify = true, androidAlert = true;
    final Set<Long> adminOf = new TreeSet<>();
  }
  static final class Group { long id; int orgId, ownerId; String name, created; final Set<Integer> subscribers = new TreeSet<>(); }
  static final class Episode {
    long id, groupId, duration; int orgId, userId; String kind, name, description, created, updated, published, expired;
    Integer audio, image; final List<Integer> tagged = new ArrayList<>();
  }
  static final class Reply { long id, commentId; int userId; String text, created; Integer audio; }
  static final class Comment {
    long id, episodeId; int userId; String text, timeStamp, taggedTo, created; Integer audio;
    final List<Reply> replies = new ArrayList<>();
  }
  static final class Listen { int views; boolean completed; long pauseSec; }
  static final class Upload { int id, userId; String name, type; byte[] data; }
  record Session(String token, String client, int userId, String udid) {}
  record Entry(String kind, int userId, Map<String, String> fields, String at) {}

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

  // ---- seed ----
  static Store load(InputStream in) {
    JsonObject s = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    Store st = new Store();
    Instant now = Instant.now();
    for (JsonObject o : objs(s, "organizations")) {
      Org g = new Org(); g.id = o.get("id").getAsInt(); g.name = str(o, "name"); g.plan = str(o, "plan");
      st.orgs.put(g.id, g);
    }
    for (JsonObject o : objs(s, "users")) {
      User u = new User(); u.id = o.get("id").getAsInt(); u.orgId = o.get("organization").getAsInt();
      u.email = str(o, "email"); u.password = str(o, "password"); u.name = str(o, "first_name");
      u.role = Objects.requireNonNullElse(str(o, "role"), "user"); u.state = str(o, "state"); u.code = str(o, "code");
      u.country = str(o, "country"); u.company = str(o, "company"); u.created = iso(now.minus(Duration.ofDays(30)));
      if (!"awaiting_code".equals(u.state)) u.verifiedAt = u.created;
      if (o.has("android_alert_enable")) u.androidAlert = o.get("android_alert_enable").getAsBoolean();
      if (o.has("notification_enabled")) u.notify = o.get("notification_enabled").getAsBoolean();
      for (JsonElement e : arr(o, "admin_of")) u.adminOf.add(e.getAsLong());
      st.users.put(u.id, u);
    }
    for (JsonObject o : objs(s, "groups")) {
      Group g = new Group(); g.id = o.get("id").getAsLong(); g.orgId = o.get("organization").getAsInt();
      g.name = str(o, "name"); g.ownerId = o.get("owner").getAsInt(); g.created = iso(now.minus(Duration.ofDays(20)));
      for (JsonElement e : arr(o, "subscribers")) g.subscribers.add(e.getAsInt());
      st.groups.put(g.id, g);
    }
    for (JsonObject o : objs(s, "episodes")) {
      Episode e = new Episode(); e.id = o.get("id").getAsLong(); e.orgId = o.get("organization").getAsInt();
      e.kind = Objects.requireNonNullElse(str(o, "kind"), "podcast"); e.name = str(o, "name");
      e.description = str(o, "description"); e.duration = o.get("duration").getAsLong();
      e.groupId = o.has("group") ? o.get("group").getAsLong() : 0; e.userId = o.get("user").getAsInt();
      Instant pub = now.minus(Duration.ofHours(o.get("published_hours_ago").getAsLong()));
      e.published = e.created = e.updated = iso(pub);
      if (o.has("expires_in_hours")) e.expired = iso(now.plus(Duration.ofHours(o.get("expires_in_hours").getAsLong())));
      for (JsonElement t : arr(o, "tagged")) e.tagged.add(t.getAsInt());
      st.episodes.put(e.id, e);
    }
    for (JsonObject o : objs(s, "comments")) {
      Comment c = new Comment(); c.id = o.get("id").getAsLong(); c.episodeId = o.get("episode").getAsLong();
      c.userId = o.get("user").getAsInt(); c.text = str(o, "comment"); c.timeStamp = str(o, "time_stamp");
      c.created = iso(now.minus(Duration.ofHours(o.get("hours_ago").getAsLong())));
      for (JsonObject r : objs(o, "replies")) {
        Reply p = new Reply(); p.id = r.get("id").getAsLong(); p.commentId = c.id; p.userId = r.get("user").getAsInt();
        p.text = str(r, "comment"); p.created = c.created; c.replies.add(p);
      }
      st.comments.put(c.id, c);
    }
    for (JsonObject o : objs(s, "listens")) {
      Listen l = st.listen(o.get("user").getAsInt(), o.get("episode").getAsLong());
      l.views = o.has("views") ? o.get("views").getAsInt() : 1;
      l.completed = o.has("completed") && o.get("completed").getAsBoolean();
      l.pauseSec = o.has("pause") ? o.get("pause").getAsLong() : 0;
    }
    return st;
  }

  private static List<JsonObject> objs(JsonObject o, String k) {
    List<JsonObject> l = new ArrayList<>();
    for (JsonElement e : arr(o, k)) l.add(e.getAsJsonObject());
    return l;
  }
  private static JsonArray arr(JsonObject o, String k) { return o.has(k) ? o.getAsJsonArray(k) : new JsonArray(); }
  private static String str(JsonObject o, String k) {
    return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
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
    return s;
  }

  boolean isProvider(User u) { return "provider".equals(u.role); }
  boolean visible(Episode e, User u) {
    if (e.orgId != u.orgId) return false;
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
