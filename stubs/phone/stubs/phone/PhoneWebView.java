// Part of the phone stand-in: the web view, which Robolectric leaves blank. loadUrl fetches the page over
// HTTP, follows its redirects and calls the app's WebViewClient as a phone's web view does:
// shouldOverrideUrlLoading for each redirect and each link, form or script that moves the page on (the
// client may take the address over), onPageStarted and onPageFinished for the page that is shown. Of a
// page it reads the text, the form fields, buttons and links, and a script that moves on to a link after
// a moment; ./start lists them under the web view, and `type <field name> <text>` / `tap <button or link
// text>` fill a field, submit a form (GET) or follow a link. No styles, no other scripts, no cookies:
// enough for the backend stand-in's sign-in pages. It takes the room its layout gives it; the page isn't drawn.
package stubs.phone;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {
  private static final Pattern TOKEN = Pattern.compile("<(/?)(\\w+)([^>]*)>|<![^>]*>|([^<]+)");
  private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?");
  private static final Pattern MOVE_ON =
      Pattern.compile("setTimeout\\(function\\(\\)\\{location\\.href=document\\.getElementById\\('([^']+)'\\)\\.href\\},(\\d+)\\)");

  /** One thing on the page: text, a form field, a button or a link. */
  private static final class Item {
    final String kind, name, type, href, id;
    final int form;
    String text;

    Item(String kind, Map<String, String> attributes, int form) {
      this.kind = kind;
      this.name = attributes.get("name");
      this.type = attributes.get("type");
      this.href = attributes.get("href");
      this.id = attributes.get("id");
      this.form = form;
      this.text = attributes.getOrDefault("value", "");
    }
  }

  @RealObject private WebView view;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<Item> items = new ArrayList<>();
  private final List<String> actions = new ArrayList<>(); // each form's address
  private String url;
  private int loads; // a later load stops an earlier one

  public static PhoneWebView of(WebView view) {
    return Shadow.extract(view);
  }

  @Implementation
  @Override
  protected void loadUrl(String address, Map<String, String> headers) {
    super.loadUrl(address, headers);
    url = address;
    int load = ++loads;
    main.post(() -> open(address, load));
  }

  @Implementation
  @Override
  protected String getUrl() {
    return url;
  }

  /** The web view takes the room its layout gives it, as a plain view does (the shadow's provider sets no size). */
  @Implementation
  protected void onMeasure(int widthSpec, int heightSpec) {
    view.new PrivateAccess().setMeasuredDimension(View.getDefaultSize(0, widthSpec), View.getDefaultSize(0, heightSpec));
  }

  @Implementation
  protected boolean setFrame(int left, int top, int right, int bottom) {
    return view.new PrivateAccess().super_setFrame(left, top, right, bottom);
  }

  private WebViewClient client() {
    return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
  }

  private void open(String address, int load) {
    if (load != loads) return;
    String html;
    try {
      while (true) {
        HttpURLConnection c = (HttpURLConnection) URI.create(address).toURL().openConnection();
        c.setInstanceFollowRedirects(false);
        String agent = view.getSettings().getUserAgentString();
        if (agent != null) c.setRequestProperty("User-Agent", agent);
        String next = c.getHeaderField("Location");
        if (c.getResponseCode() / 100 == 3 && next != null) {
          c.disconnect();
          address = URI.create(address).resolve(next).toString();
          if (client().shouldOverrideUrlLoading(view, address) || load != loads) return;
          url = address;
          continue;
        }
        try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
          html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        break;
      }
    } catch (IOException e) {
      html = "<p>Web page not available: " + e.getMessage() + "</p>";
      client().onReceivedError(view, WebViewClient.ERROR_CONNECT, String.valueOf(e.getMessage()), address);
    }
    client().onPageStarted(view, address, null);
    String script = read(html);
    client().onPageFinished(view, address);
    Matcher moveOn = MOVE_ON.matcher(script);
    if (moveOn.find() && view.getSettings().getJavaScriptEnabled()) {
      String target = items.stream().filter(i -> moveOn.group(1).equals(i.id)).map(i -> i.href).findFirst().orElse(null);
      if (target != null) main.postDelayed(() -> { if (load == loads) go(target); }, Long.parseLong(moveOn.group(2)));
    }
  }

  /** Reads the page into items; returns its scripts. */
  private String read(String html) {
    items.clear();
    actions.clear();
    StringBuilder scripts = new StringBuilder();
    Item open = null; // the link or button whose words are being read
    String skipped = null; // title, script or style
    int form = -1;
    Matcher m = TOKEN.matcher(html);
    while (m.find()) {
      if (m.group(4) != null) {
        if ("script".equals(skipped)) scripts.append(m.group(4));
        if (skipped != null) continue;
        String words = Html.fromHtml(m.group(4), Html.FROM_HTML_MODE_LEGACY).toString();
        if (open != null) open.text += words;
        else if (!words.isBlank()) items.add(new Item("text", Map.of("value", words), form));
        continue;
      }
      if (m.group(2) == null) continue;
      String tag = m.group(2).toLowerCase();
      boolean end = !m.group(1).isEmpty();
      Map<String, String> attributes = new HashMap<>();
      for (Matcher a = ATTRIBUTE.matcher(m.group(3)); a.find(); ) {
        String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
        attributes.put(a.group(1).toLowerCase(), value == null ? ""
            : value.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
      }
      switch (tag) {
        case "title", "script", "style" -> skipped = end ? null : tag;
        case "form" -> {
          if (!end) actions.add(attributes.getOrDefault("action", ""));
          form = end ? -1 : actions.size() - 1;
        }
        case "input" -> items.add(new Item("field", attributes, form));
        case "a", "button" -> {
          if (!end) items.add(open = new Item(tag.equals("a") ? "link" : "button", attributes, form));
          else open = null;
        }
        default -> { }
      }
    }
    for (Item i : items) i.text = i.text.replaceAll("\\s+", " ").trim();
    return scripts.toString();
  }

  /** Moves the page on to an address, as a link, a form or a script does: the app's client may take it. */
  private void go(String address) {
    String to = URI.create(url).resolve(address).toString();
    if (!client().shouldOverrideUrlLoading(view, to)) view.loadUrl(to);
  }

  /** What the page shows, a line each: its address, texts, fields (name and value), buttons and links. */
  public List<String> lines() {
    List<String> lines = new ArrayList<>();
    if (url == null) return lines;
    lines.add("page " + url);
    for (Item i : items) {
      if (i.kind.equals("field") && "hidden".equals(i.type)) continue;
      lines.add((i.kind.equals("text") ? "" : i.kind + " ") + (i.kind.equals("field") ? i.name + " " : "") + '"' + i.text + '"');
    }
    return lines;
  }

  /** Fills in the field of that name; false if the page has none. */
  public boolean type(String name, String text) {
    for (Item i : items) {
      if (i.kind.equals("field") && name.equals(i.name)) {
        i.text = text;
        return true;
      }
    }
    return false;
  }

  /** Follows the link or submits the form of the button with these words (any case); false if there is none. */
  public boolean tap(String words) {
    for (Item i : items) {
      if (i.kind.equals("link") && words.equalsIgnoreCase(i.text) && i.href != null) {
        go(i.href);
        return true;
      }
      if (i.kind.equals("button") && words.equalsIgnoreCase(i.text) && i.form >= 0) {
        StringBuilder query = new StringBuilder();
        for (Item f : items) {
          if (f.kind.equals("field") && f.form == i.form && f.name != null) {
            query.append(query.length() == 0 ? "?" : "&").append(encode(f.name)).append('=').append(encode(f.text));
          }
        }
        String action = actions.get(i.form).isEmpty() ? url : actions.get(i.form);
        go(action.replaceFirst("[?#].*", "") + query);
        return true;
      }
    }
    return false;
  }

  private static String encode(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }
}
