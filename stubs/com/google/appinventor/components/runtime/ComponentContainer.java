/** Stand-in for the App Inventor runtime, which no registry serves. */
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What a component is created in: its screen. */
public interface ComponentContainer {
  Form $form();

  Activity $context();
}
