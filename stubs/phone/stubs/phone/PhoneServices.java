// Stand-in for the phone's running of an app's services (the system's activity manager), which
// Robolectric leaves out: it notes startService and bindService but runs no service. Here, as on a
// phone, an app service is created once, when it is first started or bound; startService and
// startForegroundService deliver onStartCommand; bindService hands the service's onBind binder to the
// connection; stopService and stopSelf destroy it once no connection holds it, and the last unbind
// destroys a service that was not started. Each happens on the main thread after the call, as there.
package stubs.phone;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PhoneServices extends ShadowContextImpl {

  /** A running service of the app. */
  private static final class Running {
    final ServiceController<? extends Service> controller;
    final List<ServiceConnection> connections = new ArrayList<>();
    boolean started;
    int lastStartId;
    Intent bindIntent;
    IBinder binder;

    Running(ServiceController<? extends Service> controller) { this.controller = controller; }
  }

  private static final Map<ComponentName, Running> running = new HashMap<>();
  /** Each connection the app has bound, and the service it is bound to. */
  private static final Map<ServiceConnection, ComponentName> bound = new HashMap<>();

  /** The app starts: no service of it runs yet. */
  static void appStarts() {
    running.clear();
    bound.clear();
  }

  @Implementation
  @Override
  protected ComponentName startService(Intent intent) {
    ComponentName noted = super.startService(intent);
    ComponentName cn = appService(intent);
    if (cn == null) return noted;
    Intent delivered = new Intent(intent);
    onMain(() -> {
      Running r = create(cn, delivered);
      r.started = true;
      r.controller.get().onStartCommand(delivered, 0, ++r.lastStartId);
    });
    return cn;
  }

  @Implementation
  @Override
  protected boolean stopService(Intent intent) {
    super.stopService(intent);
    ComponentName cn = appService(intent);
    if (cn == null || !running.containsKey(cn)) return false;
    onMain(() -> stop(cn));
    return true;
  }

  @Implementation
  @Override
  protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
    ComponentName cn = appService(intent);
    if (cn == null) return super.bindService(intent, connection, flags);
    bound.put(connection, cn);
    Intent bind = new Intent(intent);
    onMain(() -> {
      Running r = running.get(cn);
      // Not when the connection was unbound (or bound anew) before this ran.
      if (bound.get(connection) != cn || (r == null && (flags & Context.BIND_AUTO_CREATE) == 0)) return;
      if (r == null) r = create(cn, bind);
      if (r.bindIntent == null) {
        r.bindIntent = bind;
        r.binder = r.controller.get().onBind(bind);
      }
      r.connections.add(connection);
      if (r.binder != null) connection.onServiceConnected(cn, r.binder);
      else connection.onNullBinding(cn);
    });
    return true;
  }

  @Implementation
  @Override
  protected void unbindService(ServiceConnection connection) {
    ComponentName cn = bound.remove(connection);
    if (cn == null) {
      super.unbindService(connection);
      return;
    }
    onMain(() -> {
      Running r = running.get(cn);
      if (r == null || !r.connections.remove(connection) || !r.connections.isEmpty()) return;
      r.controller.get().onUnbind(r.bindIntent);
      r.bindIntent = null;
      r.binder = null;
      if (!r.started) destroy(cn);
    });
  }

  /** The app's own service that the intent names, or null for another app's. */
  private static ComponentName appService(Intent intent) {
    Application app = RuntimeEnvironment.getApplication();
    ComponentName cn = intent.getComponent();
    if (cn == null) {
      ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
      if (found != null) cn = new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
    }
    return cn != null && cn.getPackageName().equals(app.getPackageName()) ? cn : null;
  }

  private static Running create(ComponentName cn, Intent intent) {
    Running r = running.get(cn);
    if (r != null) return r;
    try {
      Class<? extends Service> type = Class.forName(cn.getClassName()).asSubclass(Service.class);
      r = new Running(Robolectric.buildService(type, intent).create());
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("no such service in the app: " + cn, e);
    }
    running.put(cn, r);
    return r;
  }

  private static void stop(ComponentName cn) {
    Running r = running.get(cn);
    if (r == null) return;
    r.started = false;
    if (r.connections.isEmpty()) destroy(cn);
  }

  private static void destroy(ComponentName cn) {
    running.remove(cn).controller.destroy();
  }

  private static void onMain(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }

  /** A service stops itself: stopSelf(id) only when id is its last start (or -1), as on a phone. */
  @Implements(Service.class)
  public static class Self extends ShadowService {
    @RealObject private Service service;

    @Implementation
    @Override
    protected void stopSelf() {
      super.stopSelf();
      stopFrom(-1);
    }

    @Implementation
    @Override
    protected void stopSelf(int startId) {
      super.stopSelf(startId);
      stopFrom(startId);
    }

    @Implementation
    @Override
    protected boolean stopSelfResult(int startId) {
      super.stopSelfResult(startId);
      return stopFrom(startId);
    }

    private boolean stopFrom(int startId) {
      ComponentName cn = new ComponentName(service, service.getClass());
      Running r = running.get(cn);
      if (r == null || r.controller.get() != service || (startId >= 0 && startId != r.lastStartId)) return false;
      onMain(() -> stop(cn));
      return true;
    }
  }
}
