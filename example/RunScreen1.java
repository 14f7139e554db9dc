/*
 * Runs Screen1 under Robolectric against a contacts provider seeded with three phone rows, answers
 * the screen's permission request with a grant, then pumps the main looper until the screen has
 * counted three events or about five seconds pass. addContact turns one contact into one phone
 * row, adding the photo columns only when a photo URI is given.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import com.android.providers.contacts.ContactsProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts Screen1 as a phone would, with three contacts, and grants READ_CONTACTS when asked. */
@RunWith(RobolectricTestRunner.class)
public class RunScreen1 {
  @Test
  public void run() throws InterruptedException {
    // Registering under the contacts authority routes the screen's contact queries to these rows.
    ContactsProvider contacts =
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    addContact(contacts, "Ada Lovelace", "+1 650-555-0100", "content://com.android.contacts/contacts/1/photo");
    addContact(contacts, "Alan Turing", "+44 20 7946 0958", "content://com.android.contacts/contacts/2/photo");
    // No photo, so this row gets no photo columns at all.
    addContact(contacts, "Grace Hopper", "(212) 555-0199", null);

    Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
    // The permission is read from the screen's own request, so the grant matches whatever was
    // asked.
    String asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions[0];
    System.out.println("Screen1 asked for " + asked + "; the user grants it");
    // The grant goes in before the result callback so any checkSelfPermission made while handling
    // it sees the permission held.
    shadowOf(screen.getApplication()).grantPermissions(asked);
    screen.onRequestPermissionsResult(1, new String[] {asked},
        new int[] {PackageManager.PERMISSION_GRANTED});

    // Each pass sleeps 10 ms, then runs what was posted to the main thread; 500 passes cap the
    // wait near 5 s.
    for (int i = 0; i < 500 && screen.eventCount < 3; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static void addContact(ContactsProvider contacts, String name, String number, String photo) {
    ContentValues values = new ContentValues();
    values.put(Phone.DISPLAY_NAME, name);
    values.put(Phone.NUMBER, number);
    if (photo != null) {
      // The thumbnail URI is the photo URI plus "/thumb", e.g. ".../contacts/1/photo/thumb".
      values.put(Phone.PHOTO_THUMBNAIL_URI, photo + "/thumb");
      values.put(Phone.PHOTO_URI, photo);
    }
    contacts.insert(Phone.CONTENT_URI, values);
  }
}
