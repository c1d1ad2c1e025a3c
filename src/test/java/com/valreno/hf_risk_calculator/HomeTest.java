/*
 * Drives the calculator screen under Robolectric. One helper stores the accepted-terms preference,
 * starts MainActivity and opens Home with the intent MainActivity starts. A second helper fills
 * the four inputs, clicks calc and reads rs3. The tests check the score and band text, each band's
 * edges, and the field errors, toast and hidden ly1 that bad input gives.
 */
package com.valreno.hf_risk_calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The calculator, opened as the app opens it once the terms are accepted. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static Home home() {
        // This is written before MainActivity is built because, as TermsTest shows, with this
        // value stored MainActivity starts Home at once, so Home is opened with the intent the app
        // itself builds.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("Aaccept", "Aaccept").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Home.class, intent).setup().get();
    }

    /**
     * The one Home instance is reused across calls in a test, so earlier input stays until the
     * next call overwrites all four fields.
     */
    static String calculate(Home home, String ef, String gfr, String hb, String nt) {
        home.ip1.setText(ef);
        home.ip2.setText(gfr);
        home.ip3.setText(hb);
        home.ip4.setText(nt);
        home.calc.performClick();
        return home.rs3.getText().toString();
    }

    @Test
    public void scoreAndBandShow() {
        Home home = home();
        assertEquals("ml/min/1.73m2", home.p1.getText().toString());
        // Inputs 60, 90, 13 and 1000 give a score of 70.2, which is above 50 and so falls in the
        // Minimal band.
        assertEquals("Corvin’s HF risk score (R-hf Score) = 70.2 ( Minimal Risk >50 )",
                calculate(home, "60", "90", "13", "1000"));
        // ly1 is visible after a successful calculation; each bad-input case below expects it
        // GONE.
        assertEquals(View.VISIBLE, home.ly1.getVisibility());
    }

    @Test
    public void bandsAtTheirEdges() {
        Home home = home();
        // With the other three inputs fixed at 1, the band changes where ip1 crosses 5, 10 and 50.
        // Both 5 and 10 are Moderate, 10.01 is Low, 50 is still Low and 50.01 is Minimal.
        String[][] cases = {
                {"0", "High Risk 0-5"}, {"4.99", "High Risk 0-5"}, {"5", "Moderate Risk 5-10"},
                {"10", "Moderate Risk 5-10"}, {"10.01", "Low Risk 10-50"}, {"50", "Low Risk 10-50"},
                {"50.01", "Minimal Risk >50"}};
        for (String[] c : cases) {
            // The case value is the failure message, so a failure names the edge that broke;
            // endsWith checks the band only, not the score digits.
            assertTrue(c[0], calculate(home, c[0], "1", "1", "1").endsWith("( " + c[1] + " )"));
        }
    }

    @Test
    public void badInputGivesFieldErrorOrToast() {
        Home home = home();
        // An empty ip2 gets the field error, while the valid ip1 gets none.
        calculate(home, "60", "", "13", "1000");
        assertNull(home.ip1.getError());
        assertEquals("Please enter numeric value", home.ip2.getError().toString());
        assertEquals(View.GONE, home.ly1.getVisibility());

        // "1.3." does not parse as a number, so ip3 gets the same error.
        calculate(home, "60", "90", "1.3.", "1000");
        assertEquals("Please enter numeric value", home.ip3.getError().toString());
        assertEquals(View.GONE, home.ly1.getVisibility());

        // Zero in ip4 is numeric but still rejected, with a toast instead of a field error.
        calculate(home, "60", "90", "13", "0");
        assertEquals("Invalid inputs", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.ly1.getVisibility());

        // The recorded toasts are cleared so the next assertion proves that a new toast appeared.
        ShadowToast.reset();
        calculate(home, "60", "90", "13", ".");
        assertEquals("Invalid inputs", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.ly1.getVisibility());
    }
}
