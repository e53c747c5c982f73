// Stand-in for the phone's runtime permission prompt, which Robolectric leaves out (it only notes the
// request): an activity's request (its own or a fragment's) shows a dialog over it that names the
// permissions, with Allow and Deny. Allow grants them, Deny refuses them; then the activity gets
// onRequestPermissionsResult, which hands a fragment's request on to the fragment, as on a phone.
// When the phone keeps the app's data, what was allowed stays allowed in the next runs.
package stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class PhonePermissions extends ShadowActivity {
  @RealObject private Activity activity;

  @Implementation
  @Override
  protected void requestPermissions(String[] permissions, int requestCode) {
    new Handler(Looper.getMainLooper()).post(() -> ask(permissions, requestCode));
  }

  private void ask(String[] permissions, int requestCode) {
    if (activity.isFinishing()) return;
    String names = Arrays.stream(permissions).map(p -> p.substring(p.lastIndexOf('.') + 1)).collect(Collectors.joining(", "));
    new AlertDialog.Builder(activity)
        .setTitle("Allow " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " to use " + names + "?")
        .setPositiveButton("Allow", (d, w) -> answer(permissions, requestCode, true))
        .setNegativeButton("Deny", (d, w) -> answer(permissions, requestCode, false))
        .setCancelable(false)
        .show();
  }

  private void answer(String[] permissions, int requestCode, boolean allow) {
    if (allow) grant(activity.getApplication(), permissions);
    else shadowOf(activity.getApplication()).denyPermissions(permissions);
    int[] results = new int[permissions.length];
    Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
    activity.onRequestPermissionsResult(requestCode, permissions, results);
  }

  /** Grants the permissions, and when the phone keeps the app's data, keeps them granted for the next runs. */
  static void grant(Application app, String... permissions) {
    shadowOf(app).grantPermissions(permissions);
    File kept = keptGrants();
    if (kept == null) return;
    try {
      Files.write(kept.toPath(), Arrays.asList(permissions), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The app starts: what the user allowed in earlier runs stays granted. */
  static void restoreGrants(Application app) throws IOException {
    File kept = keptGrants();
    if (kept != null && kept.exists()) shadowOf(app).grantPermissions(Files.readAllLines(kept.toPath()).toArray(new String[0]));
  }

  private static File keptGrants() {
    String kept = System.getProperty(AppStart.KEEP);
    return kept == null ? null : new File(kept, "granted-permissions");
  }
}
