// Stand-in for the phone's screen and touch, which can't be had here: the app runs under Robolectric,
// started from the manifest's launcher intent, with the rest of the phone (stubs/phone, named in
// robolectric.properties) under it. One command a line from standard input:
//   screen | tap <view id name or visible text> | type <view id name> <text or number> | back
//   | wait <ms> | start <activity class> | drag <view id name> <dx px> | scroll <view id name> <dy px>
// After each: run the main looper, follow started and finished activities, print the foreground
// activity's class and the id names and texts of the views on screen in its windows (the activity,
// then its dialogs and popups in front), and write the screen to target/screens/NN.png (Robolectric's
// native graphics). Ends at the end of its input. The app's data is kept in target/phone-data.
// A web view's page is listed under it; tap and type reach its buttons, links and fields when no view
// matches (PhoneWebView). The microphone, camera and gallery are PhoneMicrophone and PhonePictures.
// Run by ./start (JUnit's runner with java: Surefire doesn't pass standard input on); its name
// doesn't end in Test so that Surefire leaves it alone.
package stubs.phone;

import static android.os.Looper.getMainLooper;

import android.os.SystemClock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.*;
import android.view.animation.Animation;
import android.widget.*;
import androidx.test.core.app.ApplicationProvider;
import java.io.*;
import java.time.Duration;
import java.util.*;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Phone {
  /** One activity of the back stack, with the intent that started it. */
  private record Entry(ActivityController<? extends Activity> controller, Intent intent) {
    Activity activity() { return controller.get(); }
  }

  private final Deque<Entry> stack = new ArrayDeque<>();
  private final File screens = new File("target/screens");
  private Application app;
  private int shots;
  private Object lastToast;
  private final Map<Animation, Long> ended = new WeakHashMap<>(); // the view animations seen ended, with their start

  @BeforeClass
  public static void keepData() {
    File kept = new File("target/phone-data");
    kept.mkdirs();
    System.setProperty(AppStart.KEEP, kept.getPath());
    stubs.device.AndroidKeyStore.install();
    stubs.device.AndroidKeyStore.keepIn(new File(kept, "keystore"));
  }

  @Test
  public void run() throws Exception {
    app = ApplicationProvider.getApplicationContext();
    // The phone's own id, which a device has and Robolectric leaves unset.
    android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
    // The phone's microphone, camera and gallery (the web view is a shadow, above).
    PhoneMicrophone.install();
    PhonePictures.install(app);
    screens.mkdirs();
    for (File f : screens.listFiles()) if (f.getName().matches("\\d+\\.png")) f.delete();
    launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    if (stack.isEmpty()) throw new AssertionError("no launcher activity in the manifest");
    settle();
    System.out.println();
    print();
    snap();
    letTimePass();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      System.out.println("> " + line);
      String[] w = line.split("\\s+", 2);
      String arg = w.length > 1 ? w[1] : "";
      try {
        switch (w[0]) {
          case "screen" -> {}
          case "tap" -> tap(arg);
          case "type" -> type(arg);
          case "back" -> back();
          case "drag" -> drag(arg);
          case "scroll" -> scroll(arg);
          case "wait" -> waitFor(Long.parseLong(arg.trim()));
          case "start" -> launch(new Intent().setClassName(app, arg.startsWith(".") ? app.getPackageName() + arg : arg));
          default -> System.out.println("?? unknown command: " + w[0]);
        }
        settle();
      } catch (Exception | Error e) { // the app crashed or the command was wrong: say so, go on
        System.out.println("!! " + e);
        e.printStackTrace(System.out);
      }
      print();
      snap();
      letTimePass();
    }
    while (!stack.isEmpty()) stack.pop().controller().close();
    shadowOf(getMainLooper()).idle();
    android.app.QueuedWork.waitToFinish(); // the shared preferences' pending writes reach the disk
  }

  // ---- activities ----

  /** Runs the main looper, then follows started and finished activities until nothing changes. */
  private void settle() throws Exception {
    for (int guard = 0; guard < 50; guard++) {
      shadowOf(getMainLooper()).idle();
      animationsEnded();
      Intent next = shadowOf(app).getNextStartedActivity();
      if (next != null) { launch(next); continue; }
      Entry top = stack.peek();
      if (top != null && top.activity().isFinishing()) { finishTop(); continue; }
      for (Entry e : new ArrayList<>(stack)) {
        if (e != top && e.activity().isFinishing()) { stack.remove(e); e.controller().close(); }
      }
      return;
    }
  }

  private void launch(Intent intent) throws Exception {
    ComponentName cn = intent.getComponent();
    ResolveInfo r = cn != null ? null : app.getPackageManager().resolveActivity(new Intent(intent).setPackage(app.getPackageName()), 0);
    if (r != null) cn = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
    if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
      // The phone's camera or gallery answers the app at once.
      String answered = stack.isEmpty() ? null : PhonePictures.answer(stack.peek().activity(), intent);
      System.out.println("-> " + (answered != null ? answered : "outside the app: " + intent));
      return;
    }
    Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
      while (!stack.isEmpty()) stack.pop().controller().close();
    } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
        && stack.stream().anyMatch(e -> e.activity().getClass() == cls)) {
      Entry e;
      do { e = stack.pop(); e.controller().close(); } while (e.activity().getClass() != cls);
    }
    Entry prev = stack.peek();
    if (prev != null) prev.controller().pause();
    stack.push(new Entry(Robolectric.buildActivity(cls, new Intent(intent).setComponent(cn)).setup(), intent));
    if (prev != null) prev.controller().stop();
  }

  /** The foreground activity finished: destroy it, hand its result back, bring back the one below. */
  private void finishTop() {
    Entry done = stack.pop();
    done.controller().close();
    Entry prev = stack.peek();
    if (prev == null) return;
    prev.controller().restart();
    try {
      shadowOf(prev.activity()).receiveResult(done.intent(), shadowOf(done.activity()).getResultCode(),
          shadowOf(done.activity()).getResultIntent());
    } catch (RuntimeException notForResult) { /* started with startActivity: no result to give */ }
    prev.controller().resume();
  }

  /** Back goes to the window in front: the key to the topmost dialog or popup, else the foreground activity. */
  private void back() {
    List<View> roots = roots();
    if (roots.size() > 1) {
      for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) roots.get(0).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    } else if (!stack.isEmpty()) {
      stack.peek().activity().onBackPressed();
    }
  }

  /**
   * Between two commands time passes, as on a phone: background work gets real time, and the main
   * looper's clock moves on by up to two seconds in all, to the tasks due by then, until all is quiet.
   */
  private void letTimePass() throws Exception {
    long clock = 2000;
    for (int quiet = 0, round = 0; quiet < 30 && round < 500; round++) {
      Thread.sleep(10);
      // While the app records, time passes only through wait: the take is as long as the user waits.
      if (PhoneMicrophone.recording() && shadowOf(getMainLooper()).isIdle()) return;
      long due = shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
      if (!shadowOf(getMainLooper()).isIdle() || (due >= 0 && due <= clock && shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() > 0)) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.max(due, 0)));
        clock -= Math.max(due, 0);
        quiet = 0;
      } else {
        quiet++;
      }
      settle();
    }
  }

  /** Lets ms of real time pass, the looper's clock keeping step, so that the backend's answers come in and the microphone hears. */
  private void waitFor(long ms) throws InterruptedException {
    long start = System.nanoTime();
    for (long passed = 0, now; passed < ms; passed = now) {
      Thread.sleep(Math.min(10, ms - passed));
      now = Math.min(ms, (System.nanoTime() - start) / 1_000_000);
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(now - passed));
      animationsEnded();
    }
  }

  /**
   * A view whose view animation has run to its end is told so (View.onAnimationEnd), as the phone's drawing of
   * its last frame does; Robolectric runs view animations without it (a SwipeRefreshLayout's refresh starts there).
   */
  private void animationsEnded() {
    long now = SystemClock.uptimeMillis();
    for (View root : roots()) for (View v : all(root)) for (Animation a : shadowOf(v).getAnimations()) {
      if (!a.hasEnded() || Objects.equals(ended.put(a, a.getStartTime()), a.getStartTime())) continue;
      if (a.computeDurationHint() >= 0 && now >= a.getStartTime() + a.computeDurationHint()) ReflectionHelpers.callInstanceMethod(v, "onAnimationEnd");
    }
  }

  // ---- touch ----

  /**
   * The windows in front, topmost first: the foreground activity's dialogs and popups, latest first,
   * then the activity. Those of the activities behind it don't show.
   */
  private List<View> roots() {
    List<View> roots = new ArrayList<>();
    if (stack.isEmpty()) return roots;
    Activity top = stack.peek().activity();
    View decor = top.getWindow().getDecorView();
    for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
      if (w != decor && w.isShown() && ownerOf(w) == top) roots.add(0, w);
    }
    roots.add(decor);
    return roots;
  }

  /** The windows a finger reaches: the popups in front and the window under them, only that if it is a dialog (it is modal). */
  private List<View> touchable() {
    List<View> roots = roots();
    int front = 0;
    while (front < roots.size() - 1 && isPopup(roots.get(front))) front++;
    return roots.subList(0, front < roots.size() - 1 ? front + 1 : roots.size());
  }

  private static Activity ownerOf(View window) {
    for (Context c = window.getContext(); c instanceof ContextWrapper w; c = w.getBaseContext()) {
      if (c instanceof Activity a) return a;
    }
    return null;
  }

  private static boolean isPopup(View window) {
    return window.getLayoutParams() instanceof WindowManager.LayoutParams lp
        && lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
  }

  private void tap(String target) {
    View v = find(target, false);
    if (v == null) v = find(target, true);
    if (v != null) {
      press(v);
      return;
    }
    for (View root : touchable()) for (View t : all(root)) {
      Menu menu = menuOf(t);
      if (menu == null || !t.isShown()) continue;
      for (int i = 0; i < menu.size(); i++) {
        MenuItem item = menu.getItem(i);
        if (target.equals(idName(t.getResources(), item.getItemId())) || target.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
          menu.performIdentifierAction(item.getItemId(), 0);
          return;
        }
      }
    }
    for (PhoneWebView page : pages()) if (page.tap(target)) return;
    System.out.println("?? not found: " + target);
  }

  /** A tap on a view clicks it or the nearest clickable view around it; in a list, it clicks the list's item. */
  private static void press(View v) {
    for (View c = v; ; c = (View) c.getParent()) {
      if (c.isClickable()) {
        c.performClick();
        return;
      }
      if (c.getParent() instanceof AdapterView<?> list) {
        int position = list.getPositionForView(c);
        list.performItemClick(c, position, list.getItemIdAtPosition(position));
        return;
      }
      if (!(c.getParent() instanceof View)) {
        v.performClick();
        return;
      }
    }
  }

  private void type(String arg) throws InterruptedException {
    String[] w = arg.split("\\s", 2);
    String text = w.length > 1 ? w[1] : "";
    View v = find(w[0], false);
    if (v instanceof RatingBar bar) {
      rate(bar, Float.parseFloat(text));
      return;
    }
    if (v != null && !(v instanceof TextView)) v = all(v).stream().filter(c -> c instanceof EditText).findFirst().orElse(null);
    if (v instanceof TextView tv) key(tv, text);
    else if (pages().stream().noneMatch(page -> page.type(w[0], text))) System.out.println("?? not found: " + w[0]);
  }

  /**
   * The field focused and the text typed over what it held, a key at a time, through the field's input connection as a
   * keyboard does (its watchers and its suggestions' filtering run), then time given until the suggestions are found; a
   * text that takes no typing gets the text set.
   */
  private void key(TextView field, String text) throws InterruptedException {
    field.requestFocus();
    if (!field.hasWindowFocus()) ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true);
    android.view.inputmethod.InputConnection keys = field.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
    if (keys == null) field.setText(text);
    else { keys.setSelection(0, field.length()); keys.commitText("", 1); } // what it held deleted, as the delete key does
    for (int i = 0; keys != null && i < text.length(); i = text.offsetByCodePoints(i, 1)) keys.commitText(text.substring(i, text.offsetByCodePoints(i, 1)), 1);
    for (int round = 0; round < 300 && field instanceof AutoCompleteTextView && filtering(ReflectionHelpers.callInstanceMethod(field, "getFilter")); round++) waitFor(10);
  }

  /** Whether a filter's request waits on its thread (android.widget.Filter: a finished one leaves its thread a message to quit). */
  private static boolean filtering(Filter filter) {
    android.os.Handler thread = filter == null ? null : ReflectionHelpers.getField(filter, "mThreadHandler");
    return thread != null && !thread.hasMessages(0xdeadbeef);
  }

  /** The pages of the web views in front (stubs/phone/PhoneWebView). */
  private List<PhoneWebView> pages() {
    List<PhoneWebView> pages = new ArrayList<>();
    for (View root : touchable()) for (View v : all(root)) if (v instanceof android.webkit.WebView web && web.isShown()) pages.add(PhoneWebView.of(web));
    return pages;
  }

  /** A finger on the rating bar: on the middle of the star that gives the rating, or left of the stars for none. */
  private static void rate(RatingBar bar, float rating) {
    int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
    float x = rating <= 0 ? bar.getPaddingLeft() - 1 : bar.getPaddingLeft() + width * (rating - 0.5f) / bar.getNumStars();
    finger(bar, x, bar.getHeight() / 2f, 0, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
  }

  /** A finger put on the middle of the view and moved dx pixels sideways (a marker along a waveform), through its window. */
  private void drag(String arg) {
    String[] w = arg.split("\\s+");
    View v = find(w[0], false);
    if (v == null || w.length < 2) {
      System.out.println("?? not found: " + arg);
      return;
    }
    int[] at = new int[2];
    v.getLocationInWindow(at);
    float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f, dx = Float.parseFloat(w[1]);
    finger(v.getRootView(), x, y, dx, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
  }

  /**
   * A finger put on the middle of the view's part on screen and drawn dy pixels up (down for a negative dy), in
   * steps of the touch slop, through its window: the scrolling view under it (the view or one around it) moves
   * its content on by dy less the slop that starts the drag; drawn down at the top of a SwipeRefreshLayout, it
   * pulls to refresh.
   */
  private void scroll(String arg) {
    String[] w = arg.split("\\s+");
    View v = find(w[0], false);
    Rect r = new Rect();
    if (v == null || w.length < 2 || !v.getGlobalVisibleRect(r)) {
      System.out.println("?? not on screen: " + arg);
      return;
    }
    float dy = Float.parseFloat(w[1]);
    int[] actions = new int[2 + (int) Math.ceil(Math.abs(dy) / ViewConfiguration.get(v.getContext()).getScaledTouchSlop())];
    Arrays.fill(actions, MotionEvent.ACTION_MOVE);
    actions[0] = MotionEvent.ACTION_DOWN;
    actions[actions.length - 1] = MotionEvent.ACTION_UP;
    finger(v.getRootView(), r.exactCenterX(), r.exactCenterY(), 0, -dy, actions);
  }

  /** A finger on the view at (x, y): the touch actions in turn, those after the first in even steps along (dx, dy), the last two at its end. */
  private static void finger(View target, float x, float y, float dx, float dy, int... actions) {
    long now = SystemClock.uptimeMillis();
    for (int i = 0; i < actions.length; i++) {
      float f = Math.min(1f, (float) i / Math.max(1, actions.length - 2));
      MotionEvent touch = MotionEvent.obtain(now, now, actions[i], x + f * dx, y + f * dy, 0);
      target.dispatchTouchEvent(touch);
      touch.recycle();
    }
  }

  /**
   * The view whose id name (or, byText, whose text, ignoring case) is the target: the first on screen,
   * else the first shown off screen (as a user would scroll to it).
   */
  private View find(String target, boolean byText) {
    View offScreen = null;
    for (View root : touchable()) for (View v : all(root)) {
      if (!v.isShown() || !(byText ? target.equalsIgnoreCase(text(v)) : target.equals(idName(v.getResources(), v.getId())))) continue;
      if (onScreen(v)) return v;
      if (offScreen == null) offScreen = v;
    }
    return offScreen;
  }

  /** Whether some of the view is within its window, not clipped away (as a pager's other pages are). */
  private static boolean onScreen(View v) {
    return v.isShown() && v.getGlobalVisibleRect(new Rect());
  }

  // ---- screen ----

  private void print() {
    System.out.println("== " + (stack.isEmpty() ? "(no activity: the app has closed)" : stack.peek().activity().getClass().getName()));
    List<View> roots = roots();
    for (int i = roots.size() - 1; i >= 0; i--) {
      if (i < roots.size() - 1) System.out.println(isPopup(roots.get(i)) ? "-- popup" : "-- dialog");
      dump(roots.get(i), 1);
    }
    if (PhoneMicrophone.report() != null) System.out.println("-- " + PhoneMicrophone.report());
    Object toast = ShadowToast.getLatestToast();
    if (toast != null && toast != lastToast) System.out.println("-- toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
    lastToast = toast;
  }

  private void dump(View v, int depth) {
    if (!onScreen(v)) return;
    String id = idName(v.getResources(), v.getId()), text = text(v);
    CharSequence hint = v instanceof TextView tv && text == null ? tv.getHint() : null;
    boolean line = id != null || text != null || hint != null;
    if (line) {
      StringBuilder s = new StringBuilder("  ".repeat(depth)).append(id == null ? "" : id + " ");
      if (text != null) s.append('"').append(text.replace("\n", "\\n")).append("\" ");
      if (hint != null) s.append("hint \"").append(hint).append("\" ");
      if (v instanceof CompoundButton b) s.append(b.isChecked() ? "[x]" : "[ ]");
      if (v instanceof RatingBar r) s.append(r.getRating()).append(" stars");
      System.out.println(s.toString().stripTrailing());
    }
    Menu menu = menuOf(v);
    if (menu != null) for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (item.isVisible()) System.out.println("  ".repeat(depth + 1) + "menu " + idName(v.getResources(), item.getItemId()) + " \"" + item.getTitle() + '"');
    }
    if (v instanceof android.webkit.WebView web) for (String s : PhoneWebView.of(web).lines()) System.out.println("  ".repeat(depth + 1) + s);
    if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), line ? depth + 1 : depth);
  }

  /** Draws the foreground activity, and any dialog over it dimmed, into target/screens/NN.png (black: none). */
  private void snap() throws Exception {
    int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    List<View> roots = roots();
    Map<android.os.IBinder, float[]> drawnAt = new HashMap<>(); // each window's place on the screen
    for (int i = roots.size() - 1; i >= 0; i--) {
      View r = roots.get(i);
      boolean dialog = i < roots.size() - 1, popup = isPopup(r);
      if (dialog && !popup) canvas.drawColor(0x99000000);
      int mode = dialog ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
      WindowManager.LayoutParams lp = r.getLayoutParams() instanceof WindowManager.LayoutParams p ? p : new WindowManager.LayoutParams();
      // A popup has the size its window was given (a field's suggestions: the field's width), else the room there is.
      r.measure(size(popup ? lp.width : -1, w, mode), size(popup ? lp.height : -1, h, mode));
      r.layout(0, 0, r.getMeasuredWidth(), r.getMeasuredHeight());
      boolean bottom = (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
      // A popup's place is within the window it drops from (lp.token): an activity's or a dialog's.
      float[] from = drawnAt.getOrDefault(lp.token, new float[2]);
      float[] at = popup ? new float[] {from[0] + lp.x, from[1] + lp.y} : dialog ? new float[] {(w - r.getWidth()) / 2f, bottom ? h - r.getHeight() : (h - r.getHeight()) / 2f} : new float[2];
      drawnAt.put(r.getWindowToken(), at);
      canvas.save();
      canvas.translate(at[0], at[1]);
      r.draw(canvas);
      canvas.restore();
    }
    File f = new File(screens, String.format("%02d.png", ++shots));
    try (OutputStream out = new FileOutputStream(f)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    System.out.println("-- " + f.getPath());
  }

  // ---- helpers ----

  private static int size(int given, int room, int mode) {
    return given >= 0 ? View.MeasureSpec.makeMeasureSpec(given, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(room, mode);
  }

  private static String idName(Resources res, int id) {
    if (id == View.NO_ID || id == 0) return null;
    try { return res.getResourceEntryName(id); } catch (Resources.NotFoundException e) { return null; }
  }

  private static String text(View v) {
    return v instanceof TextView tv && tv.getText().length() > 0 ? tv.getText().toString() : null;
  }

  private static Menu menuOf(View v) {
    if (v instanceof androidx.appcompat.widget.Toolbar t) return t.getMenu();
    if (v instanceof android.widget.Toolbar t) return t.getMenu();
    return null;
  }

  private static List<View> all(View v) {
    List<View> out = new ArrayList<>();
    out.add(v);
    if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) out.addAll(all(g.getChildAt(i)));
    return out;
  }
}
