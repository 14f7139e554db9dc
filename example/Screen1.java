/*
 * Builds a vertical arrangement holding one button, makes it OverlapView's main layout and
 * overlays the button at right-bottom gravity, then runs two PhoneNumbersTools checks and starts
 * its three contact-list lookups. Lookup results come back later through dispatchEvent, which
 * counts them in eventCount for RunScreen1 to wait on.
 */
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import com.garlelor.overlapview.OverlapView;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import io.mohamed.PhoneNumbersTools.PhoneNumbersTools;
import java.util.Arrays;
import org.json.JSONException;

/** An app's screen: does what its blocks would do with both extensions, and prints the results. */
public class Screen1 extends Form {
  /**
   * Raised only by dispatchEvent and read by RunScreen1's wait loop.
   */
  int eventCount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout arrangement = new LinearLayout(this);
    arrangement.setOrientation(LinearLayout.VERTICAL);
    Button button = new Button(this);
    button.setText("Call");
    arrangement.addView(button);
    setContentView(arrangement);

    OverlapView overlap = new OverlapView(this);
    overlap.MainLayout(new AndroidViewComponent(arrangement));
    // Right and Buttom give gravity values as decimal strings, so they are parsed before
    // CreateGravity combines them.
    int gravity = overlap.CreateGravity(Integer.parseInt(overlap.Right()),
        Integer.parseInt(overlap.Buttom()));
    try {
      // The JSON margins are in dp; onCreate cannot throw the checked JSONException, so it is
      // rethrown unchecked.
      overlap.AddOverlay(new AndroidViewComponent(button), "[8,8,16,16]", gravity);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    // Two getParent steps climb from the button past the layer AddOverlay placed it on.
    System.out.println("OverlapView: button overlaid at gravity " + gravity + " (Right|Buttom), on a "
        + button.getParent().getParent().getClass().getSimpleName() + " layer of the arrangement");

    PhoneNumbersTools phone = new PhoneNumbersTools(this);
    System.out.println("IsValidNumber(+1 650-555-0100): " + phone.IsValidNumber("+1 650-555-0100"));
    System.out.println("FormatPhoneNumber(6505550100, US): "
        + phone.FormatPhoneNumber("6505550100", "US"));
    // These calls return at once; each list arrives later as one event.
    phone.GetPhoneNumberListAsync();
    phone.GetContactsNamesAsync();
    phone.GetContactsImageListAsync();
  }

  @Override
  public void dispatchEvent(Component component, String eventName, Object... args) {
    // Any component's event counts once, whatever its name.
    eventCount++;
    System.out.println("Event " + eventName + ": " + Arrays.toString(args));
  }
}
