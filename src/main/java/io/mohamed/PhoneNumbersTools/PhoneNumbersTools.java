/*
 * Gives App Inventor blocks phone-number checks and device contact lookups. The number helpers
 * trim the input and pass it to PhoneNumberUtils or Patterns.PHONE, and return false or an empty
 * string for null, empty or rejected input. Each contacts method first checks READ_CONTACTS, asks
 * for it if denied, and calls itself again once it is granted. The three list methods query the
 * contacts phone table on a background thread and hand the finished YailList to the UI thread
 * before firing their Got event. The single-number lookups run on the calling thread and fire
 * their event directly.
 */
package io.mohamed.PhoneNumbersTools;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.PermissionResultHandler;
import com.google.appinventor.components.runtime.util.AsynchUtil;
import com.google.appinventor.components.runtime.util.HoneycombMR1Util;
import com.google.appinventor.components.runtime.util.YailList;

import java.util.ArrayList;

@SimpleObject(external = true)

@DesignerComponent(version = 1,
        nonVisible  = true,
        category = ComponentCategory.EXTENSION,
        description = "This extension offers some tools that you can use with phone numbers.<br>Devoloped by: Sam Carter", iconName = "https://icons.example/image_16x16.png"
        , helpUrl = "https://help.example/phone-number-tools", versionName = "1.1")

@UsesPermissions(permissionNames = "android.permission.READ_CONTACTS")

public class PhoneNumbersTools extends AndroidNonvisibleComponent implements Component {

    /**
     * Kept so every contacts method can reach the form to check or request READ_CONTACTS.
     */
    private ComponentContainer container;
    /**
     * Source of the ContentResolver used by all contact queries.
     */
    private Context context;
    /**
     * Used only to post list results back with runOnUiThread, because the list queries run on a
     * background thread.
     */
    private Activity activity;
    private String image;
    private Cursor phonesCursor;


    /**
     * Hands the form to the superclass and caches the container, context and activity that later
     * calls depend on.
     */
    public PhoneNumbersTools(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        context = container.$context();
        activity = container.$context();

    }

    /**
     * Both inputs must be non-empty and pass IsValidNumber before PhoneNumberUtils.compare runs on
     * their trimmed forms. For example, ("555-1234", "") returns false without calling compare.
     */
    @SimpleFunction(description = "Compare phone numbers a and b, return true if they're identical enough for caller ID purposes.")
    public boolean CompareNumbers(String num1 ,String num2){
        boolean result = false;

        if (num1!= null && !num1.isEmpty() && num2 != null && !num2.isEmpty()) {

            if (IsValidNumber(num1) && IsValidNumber(num2))
                result = PhoneNumberUtils.compare(num1.trim(), num2.trim());
        }
        return result;
    }

    /**
     * Both arguments must be non-empty, even below API 21 where the country code is dropped.
     * Either one empty gives "".
     */
    @SimpleFunction(description = "Format a phone number.If the sdk version is lower then 21, the defaultCountryIso paramter is ignored.")
    public String FormatPhoneNumber(String num ,String defaultCountryIso) {
        String result = "";

        if (num!= null && !num.isEmpty() && defaultCountryIso != null && !defaultCountryIso.isEmpty()) {
            // From LOLLIPOP (21) on the country code is passed to formatNumber. Below 21 the
            // single-argument form is used and defaultCountryIso is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                result = PhoneNumberUtils.formatNumber(num.trim(), defaultCountryIso.trim());
            else
                result = PhoneNumberUtils.formatNumber(num.trim());
        }
        // formatNumber may return null when it cannot format the input, so null is turned into ""
        // to keep the block's result a string.
        if (result == null)
            result = "";

        return result;
    }

    /**
     * An empty input, or one that fails IsValidNumber, gives false before isGlobalPhoneNumber is
     * called.
     */
    @SimpleFunction(description = "Returns true if the phone number is a global number.")
    public boolean IsGlobalNumber(String num) {
        boolean result = false;

        if (num!= null && !num.isEmpty() && IsValidNumber(num)) {
            result = PhoneNumberUtils.isGlobalPhoneNumber(num.trim());
        }
        return result;
    }

    /**
     * matches() requires the whole trimmed string to fit Patterns.PHONE, not just part of it.
     * CompareNumbers, IsGlobalNumber, IsVoiceMail, getName, GetContactUri and GetContactId all use
     * this as their gate.
     */
    @SimpleFunction(description = "Returns true if the phone number is a valid phone number.")
    public boolean IsValidNumber(String num) {
        boolean result = false;

        if (num!= null && !num.isEmpty()) {

            result = Patterns.PHONE.matcher(num.trim()).matches();

        }
        return result;
    }

    /**
     * Trims, then delegates to PhoneNumberUtils.normalizeNumber. Empty input and a null result
     * both come back as "".
     */
    @SimpleFunction(description = "Normalize a phone number by removing the characters other than digits.")
    public String NormalizeNumber(String num) {
        String result = "";

        if (num!= null && !num.isEmpty()) {

            result = PhoneNumberUtils.normalizeNumber(num.trim());

        }
        if (result == null)
            result = "";

        return result;
    }

    /**
     * Gated by IsValidNumber like IsGlobalNumber, so input that Patterns.PHONE rejects returns
     * false without asking PhoneNumberUtils.
     */
    @SimpleFunction(description = "Checks a given number against the voicemail number provided by the RIL and SIM card.")
    public boolean IsVoiceMail(String num) {
        boolean result = false;

        if (num!= null && !num.isEmpty() && IsValidNumber(num)) {
            result = PhoneNumberUtils.isVoiceMailNumber(num.trim());
        }
        return result;
    }

    /**
     * Only null and empty are filtered here, with no IsValidNumber gate. Any other trimmed text
     * reaches isWellFormedSmsAddress unchanged.
     */
    @SimpleFunction(description = "Return true if the network portion of address is, as far as we can tell on the device, suitable for use as an SMS destination address.")
    public boolean IsWellFormatedaSmsAddress(String adderess) {
        boolean result = false;

        if (adderess!= null && !adderess.isEmpty()) {
            result = PhoneNumberUtils.isWellFormedSmsAddress(adderess.trim());
        }
        return result;
    }

    /**
     * Runs on the background thread started by GetContactsNamesAsync. It walks every row of the
     * contacts phone table and does a separate PhoneLookup through getName for each number. A
     * contact with several numbers therefore adds one name per number, and a number with no match
     * adds "".
     */
    private void GetContactNameList() {

        final ArrayList<String> names = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                null, null, null);


        // One entry is added per phone row, in the order the cursor returns them.
        while (phones.moveToNext()) {
            String phoneNumber = phones
                    .getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            names.add(getName(phoneNumber));

        }
        // The cursor is closed before the result is posted, so the list is already complete when
        // the event fires.
        phones.close();
        final YailList nameList = YailList.makeList(names);
        // Events must fire on the UI thread, so the final list is captured and dispatched there
        // rather than from the worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GotContactNameList(nameList);
            }
        });
    }

    /**
     * Runs on the background thread started by GetPhoneNumberListAsync. It uses the same unsorted
     * query as the name and image lists but keeps only the NUMBER column of each row.
     */
    private void GetContactsPhoneNumberList() {
        final ArrayList<String> numberList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                null, null, null);


        while (phones.moveToNext()) {
            String phoneNumber = phones
                    .getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            // Each number is trimmed but otherwise stored as the provider returned it, with no
            // validation or normalization.
            numberList.add(phoneNumber.trim());

        }
        phones.close();
        final YailList phoneList = YailList.makeList(numberList);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GotContactPhoneList(phoneList);
            }
        });
    }

    /**
     * If READ_CONTACTS is denied, it asks and, on grant, calls itself so the check passes and the
     * else branch runs. A refusal fires no event. Otherwise the query goes to a background thread
     * through AsynchUtil, and GotContactPhoneList fires later on the UI thread.
     */
    @SimpleFunction(description = "Gets the Contacts phone numbers  asynchronously.")
    public void GetPhoneNumberListAsync() {
        if (container.$form().isDeniedPermission(Manifest.permission.READ_CONTACTS)) {
            container.$form().askPermission(Manifest.permission.READ_CONTACTS,
                    new PermissionResultHandler() {
                        @Override
                        public void HandlePermissionResponse(String permission, boolean granted) {
                            if (granted) {
                                GetPhoneNumberListAsync();
                            }
                        }
                    });
        } else {
            AsynchUtil.runAsynchronously(new Runnable() {
                @Override
                public void run() {
                    GetContactsPhoneNumberList();
                }
            });
        }

    }

    /**
     * Uses the same permission-then-retry pattern as GetPhoneNumberListAsync, then builds the
     * image list off the UI thread and fires GotContactImageList later.
     */
    @SimpleFunction(description = "Gets the Contacts images asynchronously.")
    public void GetContactsImageListAsync() {
        if (container.$form().isDeniedPermission(Manifest.permission.READ_CONTACTS)) {
            container.$form().askPermission(Manifest.permission.READ_CONTACTS,
                    new PermissionResultHandler() {
                        @Override
                        public void HandlePermissionResponse(String permission, boolean granted) {
                            if (granted) {
                                GetContactsImageListAsync();
                            }
                        }
                    });
        } else {
            AsynchUtil.runAsynchronously(new Runnable() {
                @Override
                public void run() {
                    GetImageList();
                }
            });
        }

    }

    /**
     * Uses the same permission-then-retry pattern, then builds the name list off the UI thread and
     * fires GotContactNameList later.
     */
    @SimpleFunction(description = "Gets the Contacts names asynchronously.")
    public void GetContactsNamesAsync() {
        if (container.$form().isDeniedPermission(Manifest.permission.READ_CONTACTS)) {
            container.$form().askPermission(Manifest.permission.READ_CONTACTS,
                    new PermissionResultHandler() {
                        @Override
                        public void HandlePermissionResponse(String permission, boolean granted) {
                            if (granted) {
                                GetContactsNamesAsync();
                            }
                        }
                    });
        } else {
            AsynchUtil.runAsynchronously(new Runnable() {
                @Override
                public void run() {
                    GetContactNameList();
                }
            });
        }

    }

    /**
     * For each phone row it calls getImage with the trimmed number. Each entry is the matching
     * contact's thumbnail URI string, or "" when there is no match or no thumbnail.
     */
    private void GetImageList() {
        final ArrayList<String> images = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                null, null, null);


        while (phones.moveToNext()) {
            String phoneNumber = phones
                    .getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            images.add(getImage(phoneNumber.trim()));

        }
        phones.close();
        final YailList imageList = YailList.makeList(images);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GotContactImageList(imageList);
            }
        });
    }

    /**
     * Unlike the list methods, the lookup runs on the calling thread and GotContactName fires
     * before this returns. It fires "" for an invalid number or a number with no match.
     */
    @SimpleFunction(description = "Returns the name from phone number.This phone number must be defined in the user contacts.")
    public void GetContactName(final String number) {
        if (container.$form().isDeniedPermission(Manifest.permission.READ_CONTACTS)) {
            container.$form().askPermission(Manifest.permission.READ_CONTACTS,
                    new PermissionResultHandler() {
                        @Override
                        public void HandlePermissionResponse(String permission, boolean granted) {
                            if (granted) {
                                GetContactName(number);
                            }
                        }
                    });
        } else {
            String result = getName(number);
            GotContactName(result);
        }

    }

    /**
     * Builds the PhoneLookup filter URI without querying the provider, so a result does not prove
     * that a matching contact exists. Uri.encode escapes the number into one path segment, so "+1
     * 555" becomes "%2B1%20555" at the end of the URI. An empty or invalid number fires "".
     */
    @SimpleFunction(description = "Returns the contact uri from phone number.This phone number must be defined in the user contacts.")
    public void GetContactUri(final String number) {
        if (container.$form().isDeniedPermission(Manifest.permission.READ_CONTACTS)) {
            container.$form().askPermission(Manifest.permission.READ_CONTACTS,
                    new PermissionResultHandler() {
                        @Override
                        public void HandlePermissionResponse(String permission, boolean granted) {
                            if (granted) {
                                GetContactUri(number);
                            }
                        }
                    });
        } else {
            if (number != null && !number.isEmpty() && IsValidNumber(number)) {
                Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(number));
                String result = contactUri.toString();
                if (result == null)
                    result = "";
                GotContactUri(result);
            } else
                GotContactUri("");
        }

    }

    /**
     * Queries PhoneLookup for the number and fires the _ID of the first matching contact, or ""
     * when the cursor is null, has no rows, or holds a null value.
     */
    @SimpleFunction(description = "Returns the contact id from phone number.This phone number must be defined in the user contacts.")
    public void GetContactId(final String number) {
        if (container.$form().isDeniedPermission(Manifest.permission.READ_CONTACTS)) {
            container.$form().askPermission(Manifest.permission.READ_CONTACTS,
                    new PermissionResultHandler() {
                        @Override
                        public void HandlePermissionResponse(String permission, boolean granted) {
                            if (granted) {
                                GetContactId(number);
                            }
                        }
                    });
        } else {
            if (number != null && !number.isEmpty() && IsValidNumber(number)) {
                String name = "";
                String[] projection = new String[]{ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup._ID};
                Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(number));
                Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
                if (cursor != null) {
                    // Only the first row is read, so when several contacts share the number the
                    // provider's first match wins.
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    }
                    // The cursor is closed before the event fires, so handlers never run with it
                    // still open.
                    cursor.close();
                    if (name == null)
                        name = "";
                    GotContactId(name);
                } else
                    GotContactId("");
            }

        }

    }

    /**
     * Runs on the calling thread through getImage and fires GotContactImage with a thumbnail URI
     * string or "".
     */
    @SimpleFunction(description = "Returns the contact image from phone number.This phone number must be defined in the user contacts.")
    public void GetContactImage(final String number) {
        if (container.$form().isDeniedPermission(Manifest.permission.READ_CONTACTS)) {
            container.$form().askPermission(Manifest.permission.READ_CONTACTS,
                    new PermissionResultHandler() {
                        @Override
                        public void HandlePermissionResponse(String permission, boolean granted) {
                            if (granted) {
                                GetContactImage(number);
                            }
                        }
                    });
        } else {
            String result = getImage(number);
            GotContactImage(result);
        }

    }

    /**
     * Shared by GetContactName and GetContactNameList. It returns "" for null, empty or invalid
     * input, for a null cursor, for no match, or for a null display name. When the number matches
     * more than one contact, the first row's DISPLAY_NAME is returned.
     */
    private String getName(String number) {
        String name = "";
        if (number != null && !number.isEmpty() && IsValidNumber(number)) {
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID};
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                cursor.close();
                if (name == null)
                    name = "";
            }
        }
        return name;
    }

    /**
     * Unlike getName, it filters only null and skips IsValidNumber, so any non-null text is
     * encoded into the PhoneLookup URI. The column read comes from
     * HoneycombMR1Util.getThumbnailIndex and passes through guardCursorGetString, which turns a
     * failed read into "".
     */
    public String getImage(String number) {
        if (number != null) {
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            String[] columns = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    "photo_thumb_uri", "photo_uri"};

            Cursor phones = context.getContentResolver().query(contactUri, columns, null, null, null);
            // Only the first match is used. The cursor is closed on both the match and no-match
            // paths before returning.
            if (phones.moveToFirst()) {
                int thumbnailIndex = HoneycombMR1Util.getThumbnailIndex(phones);
                String thumbnail = guardCursorGetString(phones, thumbnailIndex);
                phones.close();
                return thumbnail;
            }
            phones.close();
        }
        return "";
    }

    /**
     * Any exception thrown by getString for the given index is caught and replaced with "".
     * ensureNotNull then turns a null column value into "", so callers always get a non-null
     * string.
     */
    protected String guardCursorGetString(Cursor cursor, int index) {
        String string;
        try {
            string = cursor.getString(index);
        } catch (Exception e) {
            string = "";
        }
        return ensureNotNull(string);
    }

    /**
     * Returns "" for null and the same reference otherwise, letting callers pass results straight
     * to events without a null check.
     */
    protected String ensureNotNull(String text) {
        if (text == null) {
            return "";
        }
        return text;
    }

    /**
     * Each Got method dispatches an event whose name matches its own. The three list events are
     * reached through runOnUiThread, while the single-value events fire on whatever thread called
     * the lookup.
     */
    @SimpleEvent(description = "This event is fired when the extension gets the contacts image list async.")
    public void GotContactImageList(YailList result) {
        EventDispatcher.dispatchEvent(this, "GotContactImageList", result);
    }

    @SimpleEvent(description = "This event is fired when the extension gets the contacts phone list async.")
    public void GotContactPhoneList(YailList result) {
        EventDispatcher.dispatchEvent(this, "GotContactPhoneList", result);
    }

    @SimpleEvent(description = "This event is fired when the extension gets the contacts name list async.")
    public void GotContactNameList(YailList result) {
        EventDispatcher.dispatchEvent(this, "GotContactNameList", result);
    }

    /**
     * Receives "" rather than null for numbers that are empty, invalid or unmatched, because
     * getName substitutes "" in each of those cases.
     */
    @SimpleEvent(description = "This event is fired when the extension gets the contact name.")
    public void GotContactName(String result) {
        EventDispatcher.dispatchEvent(this, "GotContactName", result);
    }

    @SimpleEvent(description = "This event is fired when the extension gets the contact id.")
    public void GotContactId(String result) {
        EventDispatcher.dispatchEvent(this, "GotContactId", result);
    }

    @SimpleEvent(description = "This event is fired when the extension gets the contact uri.")
    public void GotContactUri(String result) {
        EventDispatcher.dispatchEvent(this, "GotContactUri", result);
    }

    @SimpleEvent(description = "This event is fired when the extension gets the contact image.")
    public void GotContactImage(String result) {
        EventDispatcher.dispatchEvent(this, "GotContactImage", result);
    }
}
