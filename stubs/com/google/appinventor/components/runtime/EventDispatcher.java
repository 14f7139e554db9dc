/** Stand-in for the App Inventor runtime, which no registry serves. */
package com.google.appinventor.components.runtime;

/** Hands a component's events to the screen's handler. */
public final class EventDispatcher {
  private EventDispatcher() {
  }

  public static void dispatchEvent(AndroidNonvisibleComponent component, String eventName,
      Object... args) {
    component.form.dispatchEvent(component, eventName, args);
  }
}
