/** Stand-in for the App Inventor runtime, which no registry serves. */
package com.google.appinventor.components.runtime;

import android.view.View;

/** A visible component: an arrangement, a button, and so on, shown by its Android view. */
public class AndroidViewComponent implements Component {
  private final View view;

  public AndroidViewComponent(View view) {
    this.view = view;
  }

  public View getView() {
    return view;
  }
}
