/** Stand-in for the App Inventor runtime, which no registry serves. */
package com.google.appinventor.components.runtime;

/** Gets the user's answer to Form.askPermission. */
public interface PermissionResultHandler {
  void HandlePermissionResponse(String permission, boolean granted);
}
