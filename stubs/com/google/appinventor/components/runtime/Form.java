/** Stand-in for the App Inventor runtime, which no registry serves. */
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.content.pm.PackageManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The screen: an Activity that holds the components created in it and runs their events. */
public class Form extends Activity implements ComponentContainer {
  private final Map<String, List<PermissionResultHandler>> waiting = new HashMap<>();

  @Override
  public Form $form() {
    return this;
  }

  @Override
  public Activity $context() {
    return this;
  }

  public float deviceDensity() {
    return getResources().getDisplayMetrics().density;
  }

  public boolean isDeniedPermission(String permission) {
    return checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
  }

  /** Asks the user for the permission; the handler gets the answer. */
  public void askPermission(String permission, PermissionResultHandler handler) {
    waiting.computeIfAbsent(permission, p -> new ArrayList<>()).add(handler);
    requestPermissions(new String[] {permission}, 1);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
    for (int i = 0; i < permissions.length; i++) {
      List<PermissionResultHandler> handlers = waiting.remove(permissions[i]);
      if (handlers != null) {
        for (PermissionResultHandler handler : handlers) {
          handler.HandlePermissionResponse(permissions[i],
              results[i] == PackageManager.PERMISSION_GRANTED);
        }
      }
    }
  }

  /** The screen's handler for a component's event; a screen overrides it. */
  public void dispatchEvent(Component component, String eventName, Object... args) {
  }
}
