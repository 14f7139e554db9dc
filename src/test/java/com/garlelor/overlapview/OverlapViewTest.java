/*
 * Checks OverlapView at density 2. setUp makes a Form showing a vertical LinearLayout with one
 * 40×20 px view; overlay() makes that arrangement the main layout, overlays the view at
 * bottom-right with the given margin text and returns the view's new layout params. The tests fix
 * the layer MainLayout adds, where AddOverlay moves the view, how dp margins become pixels, which
 * inputs throw, and the gravity strings.
 */
package com.garlelor.overlapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Form;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Density 2 (xhdpi), so that margins in dp are seen scaled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class OverlapViewTest {
  /**
   * All three are rebuilt before each test by setUp.
   */
  private OverlapView overlap;
  private LinearLayout arrangement;
  private View view;

  @Before
  public void setUp() {
    Form form = Robolectric.buildActivity(Form.class).setup().get();
    overlap = new OverlapView(form);
    arrangement = new LinearLayout(form);
    arrangement.setOrientation(LinearLayout.VERTICAL);
    view = new View(form);
    // A fixed 40 px width lets the test check, after layout, that the overlay keeps the view's
    // size.
    arrangement.addView(view, new LinearLayout.LayoutParams(40, 20));
    form.setContentView(arrangement);
  }

  /**
   * MainLayout runs on every call, so a second overlay in one test sets it again; the cast fails
   * unless the view ends up with LinearLayout params.
   */
  private LinearLayout.LayoutParams overlay(String margins) throws JSONException {
    overlap.MainLayout(new AndroidViewComponent(arrangement));
    overlap.AddOverlay(new AndroidViewComponent(view), margins, Gravity.BOTTOM | Gravity.RIGHT);
    return (LinearLayout.LayoutParams) view.getLayoutParams();
  }

  @Test
  public void mainLayoutAddsFullSizeOverlayLayer() {
    overlap.MainLayout(new AndroidViewComponent(arrangement));
    // The view is child 0, so the added layer is expected at index 1, filling the arrangement both
    // ways.
    View layer = arrangement.getChildAt(1);
    assertTrue(layer instanceof RelativeLayout);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().width);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().height);
  }

  @Test
  public void addOverlayPutsViewOnNewLayerAtGravityAndMargins() throws JSONException {
    overlay("[1,2,3,4]");
    // The view has left the arrangement; its only child is what holds the view's layer.
    assertEquals(1, arrangement.getChildCount());
    ViewGroup layer = (ViewGroup) view.getParent();
    assertSame(arrangement.getChildAt(0), layer.getParent());

    // Exact 400×600 px gives concrete edges: right margin 3 dp × 2 = 6 px puts the right edge at
    // 394, bottom 4 dp × 2 = 8 px puts it at 592.
    arrangement.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
    arrangement.layout(0, 0, 400, 600);
    assertEquals(400 - 3 * 2, view.getRight());
    assertEquals(600 - 4 * 2, view.getBottom());
    assertEquals(40, view.getWidth());
  }

  @Test
  public void marginsOneValueForAllSidesOtherCountsLeaveThem() throws JSONException {
    // One bare number sets all four sides: 8 dp × 2 = 16 px.
    LinearLayout.LayoutParams params = overlay("8");
    assertEquals(16, params.leftMargin);
    assertEquals(16, params.topMargin);
    assertEquals(16, params.rightMargin);
    assertEquals(16, params.bottomMargin);

    // A two-element array sets no margin, so the 16 px from "8" are still there.
    params = overlay("[1,2]");
    assertEquals(16, params.leftMargin);
    assertEquals(16, params.bottomMargin);
  }

  @Test
  public void badMarginsOrNoMainLayoutThrow() {
    // No MainLayout call precedes this, so AddOverlay has no layout to use and throws
    // NullPointerException.
    assertThrows(NullPointerException.class, () -> overlap.AddOverlay(
        new AndroidViewComponent(view), "8", Gravity.CENTER));
    // A non-number inside the array surfaces as JSONException.
    assertThrows(JSONException.class, () -> overlay("[1,x,3,4]"));
  }

  @Test
  public void gravityFunctionsGiveAndroidGravity() {
    // Each function is paired by index with expected and must return its Gravity value as a
    // decimal string.
    String[] given = {overlap.Buttom(), overlap.ButtomCenter(), overlap.ButtomLeft(),
        overlap.ButtomRight(), overlap.Center(), overlap.CenterLeft(), overlap.CenterRight(),
        overlap.Left(), overlap.Right(), overlap.Top(), overlap.TopCenter(), overlap.TopLeft(),
        overlap.TopRight(), overlap.Start(), overlap.End()};
    int[] expected = {Gravity.BOTTOM, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
        Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER,
        Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER_VERTICAL | Gravity.RIGHT,
        Gravity.LEFT, Gravity.RIGHT, Gravity.TOP, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
        Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, Gravity.START, Gravity.END};
    for (int i = 0; i < given.length; i++) {
      assertEquals(String.valueOf(expected[i]), given[i]);
    }
  }

  @Test
  public void createGravityCombinesBoth() {
    // Right combined with bottom must equal ButtomRight's value.
    assertEquals(Integer.parseInt(overlap.ButtomRight()),
        overlap.CreateGravity(Integer.parseInt(overlap.Right()), Integer.parseInt(overlap.Buttom())));
  }
}
