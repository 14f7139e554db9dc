/** Stand-in for the App Inventor runtime, which no registry serves. */
package com.google.appinventor.components.annotations;

public @interface SimpleProperty {
  String description();
}
