/*
 * Checks PhoneNumbersTools against a contacts provider holding two phone rows: Ada with a photo
 * (_ID 1), Alan without (_ID 2). RecordingForm stores each event's first argument under its name,
 * so tests read results from form.events right after synchronous lookups. The three Async list
 * calls deliver later, so awaitEvent pumps the main looper until the event shows. Lookups need
 * READ_CONTACTS granted through grant() first; the last test shows the request made without it and
 * both answers driven through onRequestPermissionsResult.
 */
package io.mohamed.PhoneNumbersTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import com.android.providers.contacts.ContactsProvider;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumbersToolsTest {
  /**
   * Used both as stored rows and as query input, so lookups by them must match exactly one row.
   */
  private static final String ADA = "+1 650-555-0100";
  private static final String ALAN = "+44 20 7946 0958";

  /** A screen whose handler keeps the last value of each event. */
  public static class RecordingForm extends Form {
    final Map<String, Object> events = new HashMap<>();

    @Override
    public void dispatchEvent(Component component, String eventName, Object... args) {
      // Only args[0] is kept, and a later event of the same name replaces it; an event with no
      // arguments would throw here.
      events.put(eventName, args[0]);
    }
  }

  /** Contacts that keep each cursor they hand out, so that a test can see it closed. */
  public static class CursorKeepingContacts extends ContactsProvider {
    /**
     * Every cursor query hands out, in order, so contactImage can check each was closed.
     */
    final List<Cursor> cursors = new ArrayList<>();

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {
      Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
      cursors.add(cursor);
      return cursor;
    }
  }

  private CursorKeepingContacts contacts;
  private RecordingForm form;
  private PhoneNumbersTools tools;

  @Before
  public void setUp() {
    contacts =
        Robolectric.setupContentProvider(CursorKeepingContacts.class, ContactsContract.AUTHORITY);
    addContact(contacts, "Ada", ADA, "content://photos/ada");
    // Alan's row stores a null thumbnail rather than none, since addContact puts photo
    // unconditionally.
    addContact(contacts, "Alan", ALAN, null);
    form = Robolectric.buildActivity(RecordingForm.class).setup().get();
    tools = new PhoneNumbersTools(form);
  }

  private static void addContact(ContactsProvider contacts, String name, String number, String photo) {
    ContentValues values = new ContentValues();
    values.put(Phone.DISPLAY_NAME, name);
    values.put(Phone.NUMBER, number);
    values.put(Phone.PHOTO_THUMBNAIL_URI, photo);
    contacts.insert(Phone.CONTENT_URI, values);
  }

  private void grant() {
    // Granted at the app level, so Form.isDeniedPermission's checkSelfPermission sees it held and
    // no request is made.
    shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
  }

  private Object awaitEvent(String name) throws InterruptedException {
    // Up to 500 passes of 10 ms; on timeout it returns null, which then fails the caller's
    // assertEquals.
    for (int i = 0; i < 500 && !form.events.containsKey(name); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return form.events.get(name);
  }

  @Test
  public void compareAndValidity() {
    // ADA matches the local form "(650) 555-0100" even without its +1; text that is no number
    // matches nothing.
    assertTrue(tools.CompareNumbers(ADA, "(650) 555-0100"));
    assertFalse(tools.CompareNumbers(ADA, ALAN));
    assertFalse(tools.CompareNumbers(ADA, "call me"));
    // Surrounding spaces still pass; the empty string does not.
    assertTrue(tools.IsValidNumber(" 650-555-0100 "));
    assertFalse(tools.IsValidNumber("call me"));
    assertFalse(tools.IsValidNumber(""));
  }

  @Test
  public void formatNormalizeAndGlobal() {
    // Ten US digits get area-code parentheses; empty input gives empty output rather than null.
    assertEquals("(650) 555-0100", tools.FormatPhoneNumber("6505550100", "US"));
    assertEquals("", tools.FormatPhoneNumber("", "US"));
    // ADA normalizes to "+16505550100", country code plus digits only.
    assertEquals("+16505550100", tools.NormalizeNumber(ADA));
    assertEquals("", tools.NormalizeNumber(""));
    assertTrue(tools.IsGlobalNumber("+16505550100"));
    assertFalse(tools.IsGlobalNumber("call me"));
  }

  /** Robolectric's TelephonyManager has no voicemail number, so IsVoiceMail is false here. */
  @Test
  public void voiceMailAndSmsAddress() {
    assertFalse(tools.IsVoiceMail(ADA));
    assertFalse(tools.IsVoiceMail(""));
    // The normalized number is a well-formed SMS address; empty is not.
    assertTrue(tools.IsWellFormatedaSmsAddress("+16505550100"));
    assertFalse(tools.IsWellFormatedaSmsAddress(""));
  }

  @Test
  public void phoneNumberList() throws InterruptedException {
    grant();
    tools.GetPhoneNumberListAsync();
    // The list follows the provider's row order: Ada, then Alan.
    assertEquals(Arrays.asList(ADA, ALAN), awaitEvent("GotContactPhoneList"));
  }

  @Test
  public void namesList() throws InterruptedException {
    grant();
    tools.GetContactsNamesAsync();
    assertEquals(Arrays.asList("Ada", "Alan"), awaitEvent("GotContactNameList"));
  }

  @Test
  public void imageListGivesEmptyForNoPhoto() throws InterruptedException {
    grant();
    tools.GetContactsImageListAsync();
    // Alan's null thumbnail becomes "", so this list stays aligned by index with the number and
    // name lists.
    assertEquals(Arrays.asList("content://photos/ada", ""), awaitEvent("GotContactImageList"));
  }

  @Test
  public void contactNameByNumber() {
    grant();
    // The bare ten digits still find Ada; an unknown number and non-number text both give "".
    tools.GetContactName("6505550100");
    assertEquals("Ada", form.events.get("GotContactName"));
    tools.GetContactName("555-0199");
    assertEquals("", form.events.get("GotContactName"));
    tools.GetContactName("call me");
    assertEquals("", form.events.get("GotContactName"));
  }

  @Test
  public void contactIdByNumber() {
    grant();
    tools.GetContactId(ALAN);
    // "2" is Alan's _ID as a string, fixed by inserting Ada first.
    assertEquals("2", form.events.get("GotContactId"));
    tools.GetContactId("555-0199");
    assertEquals("", form.events.get("GotContactId"));
    // Cleared so the next check sees that a non-number fires no GotContactId at all, unlike the ""
    // for an unknown number.
    form.events.clear();
    tools.GetContactId("call me");
    assertFalse(form.events.containsKey("GotContactId"));
  }

  @Test
  public void contactUri() {
    grant();
    tools.GetContactUri(ADA);
    // The expected URI is the phone-lookup filter URI with the encoded number appended.
    assertEquals(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
        Uri.encode(ADA)).toString(), form.events.get("GotContactUri"));
    tools.GetContactUri("call me");
    assertEquals("", form.events.get("GotContactUri"));
  }

  @Test
  public void contactImage() {
    grant();
    tools.GetContactImage(ADA);
    assertEquals("content://photos/ada", form.events.get("GotContactImage"));
    tools.GetContactImage(ALAN);
    assertEquals("", form.events.get("GotContactImage"));
    tools.GetContactImage("555-0199");
    assertEquals("", form.events.get("GotContactImage"));
    // Every lookup, matched or not, must close its cursor.
    for (Cursor cursor : contacts.cursors) {
      assertTrue(cursor.isClosed());
    }
  }

  @Test
  public void readContactsAskedThenRefusedOrGranted() {
    // Without a grant the call only asks for READ_CONTACTS and fires no event yet.
    tools.GetContactName(ADA);
    assertEquals(Manifest.permission.READ_CONTACTS,
        shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
    assertNull(form.events.get("GotContactName"));
    String[] asked = {Manifest.permission.READ_CONTACTS};

    // A denial runs the waiting handler but still fires no event; Form drops handlers once
    // answered, so the next call asks again.
    form.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
    assertNull(form.events.get("GotContactName"));

    tools.GetContactName(ADA);
    // Granting before the callback lets the retried lookup run inside it and fire "Ada" straight
    // away.
    grant();
    form.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals("Ada", form.events.get("GotContactName"));
  }
}
