// Part of the phone stand-in: a PopupWindow that the app shows becomes a window of the phone's
// window manager in front of its activity, as on a phone (Robolectric only notes the latest one and
// shows none), so that the phone lists it and a tap reaches it.
package stubs.phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.WindowManager;
import android.widget.PopupWindow;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(PopupWindow.class)
public class PopupWindows extends ShadowPopupWindow {
  @RealObject private PopupWindow popup;

  @Implementation
  @Override
  protected void invokePopup(WindowManager.LayoutParams params) {
    super.invokePopup(params);
    reflector(PopupReflector.class, popup).invokePopup(params);
  }

  @ForType(PopupWindow.class)
  interface PopupReflector {
    @Direct
    void invokePopup(WindowManager.LayoutParams params);
  }
}
