/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It holds the contacts' phone rows put into it and answers the two queries that
 * PhoneNumbersTools makes: every phone row, and the rows that match a number.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
  private static final String[] COLUMNS = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
      Phone.PHOTO_THUMBNAIL_URI, Phone.PHOTO_URI};
  private static final String LOOKUP = PhoneLookup.CONTENT_FILTER_URI.getLastPathSegment();

  private final List<ContentValues> rows = new ArrayList<>();

  @Override
  public boolean onCreate() {
    return true;
  }

  /** Puts in a contact's phone row: display name, number and, where it has them, photo URIs. */
  @Override
  public synchronized Uri insert(Uri uri, ContentValues values) {
    ContentValues row = new ContentValues(values);
    row.put(Phone._ID, rows.size() + 1L);
    rows.add(row);
    return ContentUris.withAppendedId(uri, rows.size());
  }

  /** A phone-lookup URI gives the rows whose number matches its last segment; others give all. */
  @Override
  public synchronized Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    // Selection, its arguments and sort order are ignored here, unlike the platform's contacts
    // provider, which applies them.
    List<String> path = uri.getPathSegments();
    String number = LOOKUP.equals(path.get(0)) ? (path.size() > 1 ? path.get(1) : "") : null;
    MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
    for (ContentValues row : rows) {
      if (number == null || PhoneNumberUtils.compare(number, row.getAsString(Phone.NUMBER))) {
        MatrixCursor.RowBuilder builder = cursor.newRow();
        for (String column : cursor.getColumnNames()) {
          builder.add(row.get(column));
        }
      }
    }
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }
}
