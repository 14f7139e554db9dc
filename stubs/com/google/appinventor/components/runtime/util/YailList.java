/** Stand-in for the App Inventor runtime, which no registry serves. */
package com.google.appinventor.components.runtime.util;

import java.util.ArrayList;
import java.util.List;

/** The blocks' list type: the items in their order. */
public class YailList extends ArrayList<Object> {
  private YailList(List<?> items) {
    super(items);
  }

  /**
   * This equals a plain list of the same items here; App Inventor's YailList is a Scheme list
   * headed by a marker.
   */
  public static YailList makeList(List<?> items) {
    return new YailList(items);
  }
}
