/** Stand-in for the App Inventor runtime, which no registry serves. */
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

public @interface DesignerComponent {
  int version();
  boolean nonVisible();
  ComponentCategory category();
  String description();
  String iconName();
  String helpUrl();
  String versionName();
}
