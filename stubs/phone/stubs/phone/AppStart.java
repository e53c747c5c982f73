// Part of the phone stand-in: what the phone does as it starts the app, before the app's own onCreate.
// Robolectric mounts no external storage, creates none of the manifest's content providers and gives
// each run fresh, empty data folders. Here, as on a phone: the external storage is mounted, each
// content provider of the manifest is created, no service or media session of an earlier run is left,
// and when the phone keeps the app's data (the phone.data setting, which ./start gives) the app's
// data folders (shared preferences, databases, files, DataStore, its external files) are the kept
// ones, at the same paths in every run, and the permissions allowed earlier stay granted.
package stubs.phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import com.allafen.StoryboardApplication;
import java.io.File;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(StoryboardApplication.class)
public class AppStart extends ShadowApplication {
  /** The setting that names the folder where the phone keeps the app's data between runs. */
  public static final String KEEP = "phone.data";

  @RealObject private StoryboardApplication app;

  @Implementation
  protected void onCreate() throws Exception {
    String kept = System.getProperty(KEEP);
    if (kept != null) keepDataIn(new File(kept).getAbsoluteFile());
    PhonePermissions.restoreGrants(app);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    PhoneServices.appStarts();
    MediaSessions.appStarts();
    int flags = PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;
    ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), flags).providers;
    for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
      Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
    }
    reflector(AppReflector.class, app).onCreate();
  }

  /** Points the app's data folders at the kept ones, before anything of the app has used them. */
  private void keepDataIn(File kept) {
    File data = new File(kept, "data");
    data.mkdirs();
    Object apk = reflector(ContextReflector.class, app.getBaseContext()).getPackageInfo();
    ApkReflector dirs = reflector(ApkReflector.class, apk);
    dirs.setDataDir(data.getPath());
    dirs.setDataDirFile(data);
    dirs.setDeviceProtectedDataDirFile(data);
    dirs.setCredentialProtectedDataDirFile(data);
    app.getApplicationInfo().dataDir = data.getPath();
    ShadowEnvironment.setExternalStoragePublicDirectory(new File(kept, "external").toPath());
  }

  @ForType(StoryboardApplication.class)
  interface AppReflector {
    @Direct
    void onCreate();
  }

  @ForType(className = "android.app.ContextImpl")
  interface ContextReflector {
    @Accessor("mPackageInfo")
    Object getPackageInfo();
  }

  @ForType(className = "android.app.LoadedApk")
  interface ApkReflector {
    @Accessor("mDataDir")
    void setDataDir(String dir);

    @Accessor("mDataDirFile")
    void setDataDirFile(File dir);

    @Accessor("mDeviceProtectedDataDirFile")
    void setDeviceProtectedDataDirFile(File dir);

    @Accessor("mCredentialProtectedDataDirFile")
    void setCredentialProtectedDataDirFile(File dir);
  }
}
