/** Stand-in for the App Inventor runtime, which no registry serves. */
package com.google.appinventor.components.runtime.util;

import android.database.Cursor;
import android.provider.ContactsContract;

public final class HoneycombMR1Util {
  private HoneycombMR1Util() {
  }

  /** The index of the contact's photo thumbnail URI column in the cursor. */
  public static int getThumbnailIndex(Cursor cursor) {
    return cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
  }
}
