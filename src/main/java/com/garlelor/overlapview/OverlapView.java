/*
 * An App Inventor non-visible component that stacks component views on top of each other inside an
 * arrangement. MainLayout must be called before AddOverlay: it creates a full-size RelativeLayout
 * and appends it to the chosen arrangement. AddOverlay moves a component's view into a full-size
 * vertical LinearLayout positioned by a gravity value, applies dp margins, and adds that wrapper
 * to the RelativeLayout, so each later overlay is drawn above earlier ones. The remaining
 * functions return Android Gravity constants as strings, and CreateGravity combines two of them.
 */
package com.garlelor.overlapview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.ComponentContainer;

import org.json.JSONArray;
import org.json.JSONException;

@SimpleObject(external = true)
public class OverlapView extends AndroidNonvisibleComponent {
	/**
	 * Stays null until MainLayout runs, so AddOverlay called first fails when it reaches
	 * mainLayout.addView.
	 */
	private RelativeLayout mainLayout = null;

	public Context context;

	/**
	 * Field initializers run after super(container.$form()) returns, so form is already set here;
	 * the value converts dp margins to pixels.
	 */
	float density = form.deviceDensity();

	public OverlapView(ComponentContainer container) {
		super(container.$form());
		context = container.$context();
	}

	@SimpleFunction(description = "AddOverlay Function")
	public void AddOverlay(AndroidViewComponent viewComponent,
			String LayoutMarginsString, int Gravity) throws JSONException {

		LinearLayout customLayout = new LinearLayout(context);
		customLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		customLayout.setGravity(Gravity);
		customLayout.setOrientation(LinearLayout.VERTICAL);

		View newView = viewComponent.getView();

		// A view can have only one parent, so it is detached first; otherwise addView below throws
		// IllegalStateException.
		if (newView.getParent() != null) {
			((ViewGroup) newView.getParent()).removeView(newView);
		}

		customLayout.addView(newView);

		ViewGroup.LayoutParams lParams = newView.getLayoutParams();

		// Margins are applied only for LinearLayout params; otherwise the margin string is neither
		// parsed nor used.
		if (lParams instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lParams;

			// Margins may be given as a single value or a list of four, in dp
			String arrayString;
			// "10" becomes "[10]" and "[1,2,3,4]" is used as is; malformed text makes JSONArray
			// throw JSONException, which escapes AddOverlay.
			if (LayoutMarginsString.startsWith("[")) {
				arrayString = LayoutMarginsString;
			} else {
				arrayString = "[" + LayoutMarginsString + "]";
			}

			JSONArray array = new JSONArray(arrayString);

			if (array.length() == 4) {

				// Margins are left, top, right, bottom; the int cast truncates, so 3 dp at density
				// 1.5 gives 4 px.
				int Left = (int) (array.getInt(0) * density);
				int Top = (int) (array.getInt(1) * density);
				int Right = (int) (array.getInt(2) * density);
				int Bottom = (int) (array.getInt(3) * density);
				linearParams.setMargins(Left, Top, Right, Bottom);

			} else if (array.length() == 1) {
				// One value sets all four sides, e.g. 10 dp at density 2 gives 20 px each; lists
				// of any length other than one or four leave margins unchanged.
				int LayoutMargin = (int) (array.getInt(0) * density);
				linearParams.setMargins(LayoutMargin, LayoutMargin,
						LayoutMargin, LayoutMargin);
			}
			newView.setLayoutParams(linearParams);
			newView.invalidate();
		}
		// A RelativeLayout child without rules sits at its top-left, and the wrapper fills the
		// parent, so gravity alone places the view.
		mainLayout.addView(customLayout);
	}

	@SimpleFunction(description = "Buttom Function")
	public String Buttom() {
		return String.valueOf(Gravity.BOTTOM);
	}

	@SimpleFunction(description = "Buttom Center Function")
	public String ButtomCenter() {
		return String.valueOf(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	@SimpleFunction(description = "Buttom Left Function")
	public String ButtomLeft() {
		return String.valueOf(Gravity.BOTTOM | Gravity.LEFT);
	}

	@SimpleFunction(description = "Buttom Right Function")
	public String ButtomRight() {
		return String.valueOf(Gravity.BOTTOM | Gravity.RIGHT);
	}

	@SimpleFunction(description = "Center Function")
	public String Center() {
		return String.valueOf(Gravity.CENTER);
	}

	@SimpleFunction(description = "Center Left Function")
	public String CenterLeft() {
		return String.valueOf(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	}

	@SimpleFunction(description = "Center Right Function")
	public String CenterRight() {
		return String.valueOf(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	}

	@SimpleFunction(description = "CreateGravity Function")
	public int CreateGravity(int HGravity, int VGravity) {
		// Bitwise OR merges the horizontal and vertical flags, e.g. Gravity.LEFT (3) with
		// Gravity.TOP (48) gives 51.
		return HGravity | VGravity;
	}

	@SimpleFunction(description = "Left Function")
	public String Left() {
		return String.valueOf(Gravity.LEFT);
	}

	@SimpleFunction(description = "Right Function")
	public String Right() {
		return String.valueOf(Gravity.RIGHT);
	}

	@SimpleProperty(description = "Set Mainlayout")
	public void MainLayout(AndroidViewComponent viewComponent) {
		View parentLayout = viewComponent.getView();

		// Each call replaces the field with a new RelativeLayout; overlays added earlier remain in
		// the previous one.
		mainLayout = new RelativeLayout(context);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		((ViewGroup) parentLayout).addView(mainLayout);
	}

	@SimpleFunction(description = "Top Function")
	public String Top() {
		return String.valueOf(Gravity.TOP);
	}

	@SimpleFunction(description = "TopCenter Function")
	public String TopCenter() {
		return String.valueOf(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

	@SimpleFunction(description = "Top Left Function")
	public String TopLeft() {
		return String.valueOf(Gravity.TOP | Gravity.LEFT);
	}

	@SimpleFunction(description = "Top Right Function")
	public String TopRight() {
		return String.valueOf(Gravity.TOP | Gravity.RIGHT);
	}
	
	@SimpleFunction(description = "Start Function")
	public String Start() {
		// START and END follow the layout direction, unlike LEFT and RIGHT.
		return String.valueOf(Gravity.START);
	}
	
	@SimpleFunction(description = "End Function")
	public String End() {
		return String.valueOf(Gravity.END);
	}
}
