/** Stand-in for the App Inventor runtime, which no registry serves. */
package com.google.appinventor.components.runtime;

/** A component with no view of its own, kept by its screen. */
public abstract class AndroidNonvisibleComponent implements Component {
  protected final Form form;

  protected AndroidNonvisibleComponent(Form form) {
    this.form = form;
  }
}
