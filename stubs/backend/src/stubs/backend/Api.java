// Stand-in for the app's REST backend, which can't be had here: the /api/ endpoints listed in
// ../shared/survey/API.md section 2. Each answer is computed from the Store and the request.
package stubs.backend;

import static stubs.backend.Store.obj;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import stubs.backend.BackendServer.Part;
import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Res;
import stubs.backend.Store.*;

final class Api {
  private final Store st;
  Api(Store st) { this.st = st; }

  static Res ok(Object... kv) { return Res.json(200, obj(kv)); }
  static Res err(int code, String msg) { return Res.json(code, obj("errors", List.of(msg), "message", msg)); }
  static long id(String s) {
    try { return s == null ? -1 : (long) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return -1; }
  }
  static String or(String a, String b) { return a != null ? a : b; }

  Res handle(Req r, String path) {
    if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
    String[] p = path.split("/");
    String key = r.method + " " + path;
    switch (key) {
      case "GET users/find_user_existance": return checkEmail(r);
      case "POST auth/sign_in": return signIn(r);
      case "POST users/send_code": return sendCode(r);
      case "POST verifications/verifiy_code", "POST verifications/verify_code": return verifyCode(r);
      case "POST users/changePassword": return changePassword(r);
      case "POST auth/password": return forgotPassword(r);
      case "POST help": return note(null, r, "help", or(r.s("message"), r.s("email")), "Thanks, our team will get back to you.");
      case "GET auth/sign_out", "DELETE auth/sign_out": return signOut(r);
      default:
    }
    if (r.method.equals("POST") && p.length == 3 && p[0].equals("verifications") && p[2].equals("redirect_sso_user")) {
      Integer uid = st.ssoKeys.get(p[1]);
      User u = uid == null ? null : st.users.get(uid);
      return u == null ? err(404, "This SSO sign-in is invalid or has expired. Please sign in again.")
          : session(u, r.s("device_udid"), "true", null);
    }
    User u = st.auth(r.h("access-token"), r.h("client"), r.h("uid"));
    if (u == null) return err(401, "You need to sign in or sign up before continuing.");
    switch (key) {
      case "GET podcasts": return ok("success", "true", "data", episodes(u, r, e -> e.groupId == 0
          || e.userId == u.id || st.groups.containsKey(e.groupId) && st.groups.get(e.groupId).subscribers.contains(u.id)));
      case "POST podcasts": return publish(u, r);
      case "GET podcasts/podcast_based_on_group": {
        Group g = group(u, or(r.s("organization_group_id"), or(r.s("group_id"), r.s("id"))));
        return g == null ? err(404, "Group not found") : ok("success", "true", "data", episodes(u, r, e -> e.groupId == g.id));
      }
      case "GET organization_groups": {
        List<Object> l = new ArrayList<>();
        for (Group g : st.groups.values()) if (g.orgId == u.orgId) l.add(st.group(g, u));
        return ok("success", "true", "data", l, "message", l.isEmpty() ? "Your organisation has no groups yet" : null);
      }
      case "POST group_subscriptions": return subscribe(u, r.s("organization_group_id"), true);
      case "GET users/search_by_prefix": return ok("success", true, "data", orgUsers(u, r.p.get("prefix")));
      case "GET users/current_user_org_users": return ok("success", true, "data", orgUsers(u, ""));
      case "GET records/recent_recipients": {
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        for (Episode e : st.sorted(e -> e.kind.equals("record") && e.userId == u.id)) ids.addAll(e.tagged);
        List<Object> l = new ArrayList<>();
        for (int i : ids) if (st.users.containsKey(i)) l.add(st.user(st.users.get(i), true));
        // Both the Kotlin and the Java callers parse RecentRecipientResponse, whose success is a string.
        return ok("success", "true", "data", l);
      }
      case "POST records": return record(u, r);
      case "GET users/user_engagement_report": return stats(u);
      case "POST proposals":
        return note(u, r, "proposal", r.s("comment"), "Thanks! Your idea was shared with " + st.orgs.get(u.orgId).name + ".");
      case "POST feedbacks":
        return note(u, r, "feedback", or(r.s("description"), r.s("comment")), "Thank you for your feedback, " + or(u.name, u.email) + "!");
      case "GET users/current_user_status", "GET android_notifications": {
        // One superset for Volley S1 ({success, data.is_android_notification_enabled}) and Kotlin (bare model).
        Map<String, Object> m = st.notificationSettings(u), data = st.notificationSettings(u);
        data.putAll(obj("is_android_notification_enabled", u.androidAlert, "is_notification_enabled", u.notify));
        m.putAll(obj("success", true, "data", data));
        return Res.json(200, m);
      }
      case "POST android_notifications": {
        String a = or(r.s("android_alert_enable"), r.s("is_android_notification_enabled"));
        if (a != null) u.androidAlert = Boolean.parseBoolean(a);
        if (r.s("notification_enabled") != null) u.notify = Boolean.parseBoolean(r.s("notification_enabled"));
        if (r.s("android_device_token") != null) u.androidToken = r.s("android_device_token");
        if (r.s("device_token") != null) u.deviceToken = r.s("device_token");
        if (r.s("device_udid") != null) u.udid = r.s("device_udid");
        return ok("success", "true", "message", "Notifications " + (u.androidAlert ? "enabled" : "disabled"),
            "data", st.notificationSettings(u));
      }
      default:
    }
    if (p.length == 2 && r.method.equals("DELETE")) {
      switch (p[0]) {
        case "group_subscriptions": return subscribe(u, p[1], false);
        case "listener_comments": {
          Comment c = st.comments.get(id(p[1]));
          if (c == null || !st.visible(st.episodes.get(c.episodeId), u)) return err(404, "Comment not found");
          if (!canDelete(u, c.userId, c.episodeId)) return err(403, "You can only delete your own comments");
          st.comments.remove(c.id);
          return ok("success", "true", "message", "Comment deleted");
        }
        case "comment_replies": {
          for (Comment c : st.comments.values()) for (Reply y : c.replies) {
            if (y.id != id(p[1]) || !st.visible(st.episodes.get(c.episodeId), u)) continue;
            if (!canDelete(u, y.userId, c.episodeId)) return err(403, "You can only delete your own replies");
            c.replies.remove(y);
            return ok("success", "true", "message", "Reply deleted");
          }
          return err(404, "Reply not found");
        }
        default:
      }
    }
    if (p.length == 3 && key.equals("DELETE records/" + p[1] + "/delete_recipients_or_record")) return deleteRecord(u, id(p[1]));
    if (p.length >= 2 && p.length <= 3 && p[0].equals("podcasts")) {
      Episode e = st.episodes.get(id(p[1]));
      if (e == null || !st.visible(e, u) || !Store.live(e) && e.userId != u.id && !st.isProvider(u))
        return err(404, "Podcast not found");
      return p.length == 2 ? (r.method.equals("GET") ? Res.json(200, st.episode(e, u, r.base)) : err(405, "Method not allowed"))
          : episodeAction(u, e, r, r.method + " " + p[2]);
    }
    return err(404, "No such endpoint: " + r.method + " /api/" + path);
  }

  // ---- auth ----
  private Res checkEmail(Req r) {
    String email = r.s("email");
    if (email == null) return err(422, "Email is required");
    User u = st.byEmail(email);
    if (u == null) return ok("success", "true", "message", "We couldn't find an account for " + email + ". Ask your organisation for an invite.");
    return switch (u.state) {
      case "sso" -> ok("success", "true", "is_sso_user", "true", "message", "Please continue with your organisation's single sign-on.");
      case "awaiting_code" -> ok("success", "true", "padding_verification", "true", "message", "Enter the code we sent to " + u.email + ".");
      default -> ok("success", "true", "is_verify", "true", "message", "Welcome back, please enter your password.");
    };
  }

  private Res session(User u, String udid, Object success, String message) {
    Session s = st.login(u, udid);
    if (udid != null) u.udid = udid;
    return ok("success", success, "message", message, "data", st.user(u, false))
        .header("access-token", s.token()).header("client", s.client()).header("uid", u.email)
        .header("token-type", "Bearer").header("expiry", String.valueOf(Instant.now().getEpochSecond() + 14 * 86400));
  }

  private Res signIn(Req r) {
    User u = st.byEmail(r.s("email"));
    if (u != null && "awaiting_code".equals(u.state))
      return err(401, "A confirmation code was sent to " + u.email + ". You have to confirm your account before signing in.");
    if (u != null && "sso".equals(u.state)) return err(401, "This account signs in with single sign-on.");
    if (u == null || u.password == null || !u.password.equals(r.p.get("password")))
      return err(401, "Invalid login credentials. Please try again.");
    if (r.s("device_token") != null) u.deviceToken = r.s("device_token");
    return session(u, r.s("device_udid"), "true", null);
  }

  private Res sendCode(Req r) {
    User u = st.byEmail(r.s("email"));
    if (u == null || "sso".equals(u.state)) return ok("success", false, "message", "No account that signs in with a code was found for " + r.s("email") + ".");
    issueCode(u);
    return ok("success", true, "message", "A verification code was sent to " + u.email + ".");
  }

  private void issueCode(User u) {
    // A code that is still pending is kept, so asking again prints the same code rather than a new
    // one; setPassword is what clears it.
    if (u.code == null) u.code = st.newCode();
    // The code only reaches the console and codeFor, not any e-mail.
    System.out.println("[backend] code for " + u.email + ": " + u.code); // stands in for the e-mail
  }

  private Res verifyCode(Req r) {
    User u = st.byEmail(r.s("email"));
    String code = or(r.s("verification_code"), r.s("reset_password_token"));
    if (u == null || u.code == null || !u.code.equals(code)) return err(422, "The verification code is invalid.");
    String pw = r.s("password");
    if (pw != null) {
      if (pw.length() < 6) return err(422, "Password is too short (minimum is 6 characters)");
      setPassword(u, pw);
    }
    return session(u, r.s("device_udid"), true, "Your code was verified.");
  }

  private void setPassword(User u, String pw) {
    u.password = pw;
    u.code = null;
    if ("awaiting_code".equals(u.state)) { u.state = "verified"; u.verifiedAt = Store.now(); }
  }

  private Res changePassword(Req r) {
    User u = st.byEmail(r.s("email"));
    String pw = r.p.get("password");
    if (u == null || u.code == null || !u.code.equals(r.s("verification_code"))) return err(422, "The verification code is invalid.");
    if (pw == null || pw.length() < 6) return err(422, "Password is too short (minimum is 6 characters)");
    if (r.p.containsKey("password_confirmation") && !pw.equals(r.p.get("password_confirmation")))
      return err(422, "Password confirmation doesn't match Password");
    setPassword(u, pw);
    return ok("success", "true", "message", "Your password was set.", "data", st.user(u, false));
  }

  private Res forgotPassword(Req r) {
    String email = r.s("email");
    User u = st.byEmail(email);
    if (u == null) return err(404, "Unable to find user with email '" + email + "'.");
    if ("sso".equals(u.state)) return err(422, "This account signs in with single sign-on; its password is managed there.");
    issueCode(u);
    return ok("success", true, "message", "An email has been sent to '" + u.email + "' containing instructions for resetting your password.");
  }

  /** Stores a proposal, feedback or help request (the fields as sent) if its text is there. */
  private Res note(User u, Req r, String kind, String text, String thanks) {
    if (text == null) return err(422, "Please write something first");
    st.entries.add(new Entry(kind, u == null ? 0 : u.id, Map.copyOf(r.p), Store.now()));
    return ok("success", "true", "message", thanks);
  }

  private Res signOut(Req r) {
    User u = st.auth(r.h("access-token"), r.h("client"), r.h("uid"));
    if (u == null) return ok("success", false, "message", "No session to sign out of.");
    st.logout(r.h("access-token"));
    return ok("success", true, "message", "Signed out " + u.email + ".");
  }

  // ---- content ----
  private List<Object> episodes(User u, Req r, java.util.function.Predicate<Episode> f) {
    List<Object> l = new ArrayList<>();
    for (Episode e : st.sorted(e -> st.visible(e, u) && Store.live(e) && f.test(e))) l.add(st.episode(e, u, r.base));
    return l;
  }

  private Group group(User u, String id) {
    Group g = st.groups.get(id(id));
    return g != null && g.orgId == u.orgId ? g : null;
  }

  private Res subscribe(User u, String groupId, boolean on) {
    Group g = group(u, groupId);
    if (g == null) return err(404, "Group not found");
    boolean changed = on ? g.subscribers.add(u.id) : g.subscribers.remove(u.id);
    return ok("message", (on ? "Subscribed to " : "Unsubscribed from ") + g.name + (changed ? "" : " (no change)"),
        "is_subscribe", String.valueOf(on), "subscribers_count", g.subscribers.size());
  }

  private Res episodeAction(User u, Episode e, Req r, String action) {
    Listen l;
    switch (action) {
      case "POST increase_view":
        l = st.listen(u.id, e.id);
        l.views++;
        return ok("success", "true", "message", "View counted", "views", l.views);
      case "POST complete_listen":
        l = st.listen(u.id, e.id);
        l.completed = true;
        l.pauseSec = e.duration;
        // Volley refreshes only on 204; the Kotlin client (OkHttp) needs a body (API.md P2).
        String ua = Objects.requireNonNullElse(r.h("User-Agent"), "");
        return ua.startsWith("okhttp") ? ok("success", "true", "message", "Marked as completed")
            : new Res(204, null, null, new LinkedHashMap<>());
      case "POST update_pause_time": {
        long sec = r.s("time") != null ? id(r.s("time")) : r.s("time-token") != null ? id(r.s("time-token")) / 1000 : -1;
        if (sec < 0) return err(422, "time is required");
        l = st.listen(u.id, e.id);
        l.pauseSec = Math.min(sec, e.duration);
        return ok("success", "true", "message", "Pause time saved", "time", l.pauseSec);
      }
      case "GET podcast_listener_comment": {
        List<Object> out = new ArrayList<>();
        for (Comment c : st.comments.values()) if (c.episodeId == e.id) out.add(st.comment(c, r.base));
        return Res.json(200, out);
      }
      case "POST listener_comment": return comment(u, e, r);
      case "POST feedback_user": {
        double rating;
        try { rating = Double.parseDouble(Objects.requireNonNullElse(r.s("rating"), "x")); } catch (NumberFormatException x) { rating = -1; }
        if (rating < 0 || rating > 5) return err(422, "Rating must be a number from 0 to 5");
        st.entries.add(new Entry("episode_feedback", u.id, Map.of("podcast_id", String.valueOf(e.id),
            "rating", String.valueOf(rating), "comment", or(r.s("comment"), "")), Store.now()));
        return ok("success", "true", "message", "Thanks for rating \"" + e.name + "\" " + rating + "/5");
      }
      default: return err(404, "No such endpoint: " + action + " on podcast " + e.id);
    }
  }

  private Res comment(User u, Episode e, Req r) {
    String text = r.s("comment");
    Part f = r.files.get("uploadFile");
    if (text == null && f == null) return err(422, "Comment can't be blank");
    Integer audio = f == null ? null : upload(u, f);
    String parent = r.s("listener_comment_id");
    if (parent != null && id(parent) > 0) {
      Comment c = st.comments.get(id(parent));
      if (c == null || c.episodeId != e.id) return err(404, "Comment not found");
      Reply y = new Reply();
      y.id = st.nextId(); y.commentId = c.id; y.userId = u.id; y.text = or(text, ""); y.created = Store.now(); y.audio = audio;
      c.replies.add(y);
      return ok("success", "true", "message", "Reply posted", "id", y.id);
    }
    Comment c = new Comment();
    c.id = st.nextId(); c.episodeId = e.id; c.userId = u.id; c.text = or(text, ""); c.created = Store.now(); c.audio = audio;
    c.timeStamp = r.s("time_stamp"); c.taggedTo = r.s("tagged_to");
    st.comments.put(c.id, c);
    return ok("success", "true", "message", "Comment posted", "id", c.id);
  }

  private boolean canDelete(User u, int authorId, long episodeId) {
    Episode e = st.episodes.get(episodeId);
    return authorId == u.id || st.isProvider(u) || (e != null && e.userId == u.id);
  }

  private Integer upload(User u, Part f) {
    Upload up = new Upload();
    up.id = (int) st.nextId(); up.userId = u.id; up.data = f.data();
    String n = f.filename().replaceAll("[^A-Za-z0-9._-]", "_");
    up.name = n.isEmpty() ? "file" : n;
    // The app declares "audio/*" or "image/*"; serve a concrete type guessed from the file name.
    up.type = f.type().contains("*") ? or(java.net.URLConnection.guessContentTypeFromName(up.name), "application/octet-stream") : f.type();
    st.uploads.put(up.id, up);
    return up.id;
  }

  private Episode newEpisode(User u, Req r, String kind) {
    Part f = r.files.get("uploadFile");
    Episode e = new Episode();
    e.id = st.nextId(); e.kind = kind; e.orgId = u.orgId; e.userId = u.id; e.name = r.s("title");
    e.description = or(r.s("description"), ""); e.audio = upload(u, f);
    if (r.files.containsKey("image")) e.image = upload(u, r.files.get("image"));
    e.duration = Web.audioSeconds(f.data());
    e.published = e.created = e.updated = Store.now();
    return e;
  }

  private Res record(User u, Req r) {
    if (r.files.get("uploadFile") == null) return err(422, "uploadFile is required");
    if (r.s("title") == null) return err(422, "Title can't be blank");
    Episode e = newEpisode(u, r, "record");
    for (String t : or(r.s("tag_users"), "").split("[,\\s]+")) {
      User to = t.contains("@") ? st.byEmail(t) : st.users.get((int) id(t));
      if (to != null && to.orgId == u.orgId && to.id != u.id && !e.tagged.contains(to.id)) e.tagged.add(to.id);
    }
    st.episodes.put(e.id, e);
    return ok("success", "true", "id", e.id, "message", e.tagged.isEmpty() ? "Message sent to your organisation's admins"
        : "Message sent to " + e.tagged.size() + " recipient(s)");
  }

  private Res publish(User u, Req r) {
    Group g = group(u, r.s("selectedGroups_String"));
    if (!st.isProvider(u) && (g == null || !u.adminOf.contains(g.id)))
      return err(403, "Only admins can publish podcasts" + (g == null ? "" : " to " + g.name));
    if (r.files.get("uploadFile") == null) return err(422, "uploadFile is required");
    if (r.s("title") == null) return err(422, "Title can't be blank");
    Episode e = newEpisode(u, r, "podcast");
    e.groupId = g == null ? 0 : g.id;
    String start = date(r.s("startDate_String")), end = date(r.s("endDate_String"));
    if (start != null) e.published = start;
    e.expired = end;
    if (id(r.s("duration")) > 0) e.duration = id(r.s("duration"));
    st.episodes.put(e.id, e);
    return ok("success", "true", "id", e.id, "message", "Published \"" + e.name + "\"" + (g == null ? "" : " to " + g.name));
  }

  private static final String[] DATES = {"yyyy-MM-dd[ ]['T']HH:mm[:ss][.SSS]", "dd-MM-yyyy[ ]HH:mm[:ss]",
      "dd/MM/yyyy[ ]HH:mm[:ss]", "MMM dd, yyyy[ ]hh:mm[:ss] a"};

  /** DateHelper's format is not in the tree: ISO-8601 and a few common forms are read; null if none fits. */
  static String date(String s) {
    if (s == null) return null;
    try { return Store.iso(OffsetDateTime.parse(s).toInstant()); } catch (RuntimeException ignored) { }
    for (String f : DATES) {
      try { return Store.iso(LocalDateTime.parse(s, DateTimeFormatter.ofPattern(f, Locale.US)).atZone(ZoneId.systemDefault()).toInstant()); }
      catch (RuntimeException ignored) { }
    }
    return null;
  }

  private Res deleteRecord(User u, long id) {
    Episode e = st.episodes.get(id);
    if (e == null || !e.kind.equals("record") || !st.visible(e, u)) return err(404, "Record not found");
    if (e.userId == u.id || (e.tagged.isEmpty() && st.isProvider(u))) {
      st.episodes.remove(id);
      st.comments.values().removeIf(c -> c.episodeId == id);
      return ok("success", true, "message", "Record deleted");
    }
    e.tagged.remove((Integer) u.id);
    return ok("success", true, "message", "You were removed from the recipients");
  }

  private List<Object> orgUsers(User u, String prefix) {
    String pre = Objects.requireNonNullElse(prefix, "").trim().toLowerCase(Locale.ROOT);
    List<Object> l = new ArrayList<>();
    for (User o : st.users.values()) {
      if (o.orgId != u.orgId || o.id == u.id) continue;
      if (pre.isEmpty() || o.email.toLowerCase(Locale.ROOT).startsWith(pre)
          || (o.name != null && o.name.toLowerCase(Locale.ROOT).startsWith(pre))) l.add(st.user(o, true));
    }
    return l;
  }

  private Res stats(User u) {
    int listened = 0, completed = 0, comments = 0, messages = 0;
    long seconds = 0;
    for (Map.Entry<String, Listen> en : st.listens.entrySet()) {
      if (!en.getKey().startsWith(u.id + ":")) continue;
      Episode e = st.episodes.get(id(en.getKey().substring(en.getKey().indexOf(':') + 1)));
      Listen l = en.getValue();
      listened++;
      if (l.completed) completed++;
      seconds += l.completed && e != null ? e.duration : l.pauseSec;
    }
    for (Comment c : st.comments.values()) {
      if (c.userId == u.id) comments++;
      for (Reply y : c.replies) if (y.userId == u.id) comments++;
    }
    for (Episode e : st.episodes.values()) if (e.kind.equals("record") && e.userId == u.id) messages++;
    return ok("success", "true", "data", List.of(obj("no_of_listened", String.valueOf(listened),
        "no_of_minutes", String.valueOf(seconds / 60), "no_of_comments", String.valueOf(comments),
        "no_of_audio_message", String.valueOf(messages), "no_of_completed", String.valueOf(completed))));
  }
}
