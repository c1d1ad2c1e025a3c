/*
 * Tests MainActivity's terms screen against stubs/TermsServer.java. Before the class, that server
 * runs as a separate Java process on a free loopback port and is polled until it accepts
 * connections. Before each test, the calcserver system property is set to its base address. Tests
 * fake connectivity through Robolectric's ConnectivityManager shadow and use Launch.settle to let
 * background loading finish. They then check the loading and network dialogs, the terms text, the
 * accept button, the stored acceptance and the start of Home.
 */
package com.valreno.hf_risk_calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The terms screen, against stubs/TermsServer.java started on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {
    /**
     * One server process serves every test in the class, and stopServer destroys it after the last
     * one.
     */
    static Process server;
    /**
     * This is set once in startServer; pointAtServer restores calcserver to it before each test.
     */
    static String address;

    @BeforeClass
    public static void startServer() throws Exception {
        // The path is relative, so the child process, which inherits the working directory, finds
        // the stub only when tests run from the folder holding stubs.
        int port = freePort();
        // inheritIO sends the child's output, including its startup line, to the test output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TermsServer.java", "" + port)
                .inheritIO().start();
        // The loop tries every 100 ms for up to 30 seconds. The first successful connect ends the
        // wait; after the deadline, the last connect error is rethrown and the class fails.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        // The server answers only under /android_json/login.php, so this base must end in
        // /android_json/.
        address = "http://127.0.0.1:" + port + "/android_json/";
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    static int freePort() throws Exception {
        // Binding port 0 lets the system pick an unused port, which is released on return. The
        // port then serves either as the server's port or, in the last test, as an address where
        // nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void pointAtServer() {
        // This runs before every test because the last test points calcserver at a dead port.
        System.setProperty("calcserver", address);
    }

    static void setNetwork(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Only the mobile entry changes; both its detailed and coarse state follow the flag, and
        // it is marked available either way.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    static void assertTermsShown(MainActivity activity) {
        // The phrase is expected in the served terms, so finding it proves the text came from the
        // server.
        assertTrue(activity.terms.getText().toString().contains("It does not replace a doctor’s judgement"));
        assertEquals(View.VISIBLE, activity.accept.getVisibility());
    }

    @Test
    public void firstStartLoadsTermsAndShowsAccept() throws Exception {
        // setup() takes the activity through resume, so the loading dialog is already showing
        // before settle runs the fetch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Loading...", ((TextView) loading.findViewById(R.id.txtt)).getText().toString());
        // settle waits until the AsyncTask pool and main looper are idle, after which the loading
        // dialog must be dismissed.
        Launch.settle();
        assertFalse(loading.isShowing());
        assertTermsShown(activity);
    }

    @Test
    public void noNetworkShowsDialogUntilNetworkIsBack() throws Exception {
        // The network is switched off before the activity is built, so its first check fails.
        setNetwork(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // OK pressed while still offline dismisses the first dialog and shows a new one rather
        // than reusing it.
        first.findViewById(R.id.networkButtonOK).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.findViewById(R.id.netwrkstext).isShown());

        setNetwork(true);
        // With the network back, OK on the second dialog starts the load instead.
        second.findViewById(R.id.networkButtonOK).performClick();
        Launch.settle();
        assertFalse(second.isShowing());
        assertTermsShown(activity);
    }

    @Test
    public void acceptIsRememberedAndOpensHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launch.settle();
        activity.accept.performClick();
        // Accepting stores Aaccept under the key Aaccept, the same pair HomeTest writes to skip
        // this screen.
        assertEquals("Aaccept", PreferenceManager.getDefaultSharedPreferences(activity).getString("Aaccept", ""));
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The reset makes the null check below see only dialogs from the second activity.
        ShadowDialog.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        Launch.settle();
        // With the acceptance stored, the second activity starts Home at once, shows no dialog and
        // leaves the terms empty even after settling.
        assertEquals("", again.terms.getText().toString());
    }

    @Test
    public void wifiOnlyDeviceLoadsTerms() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile entry is removed entirely, so Wi-Fi is the only connected network, and the
        // terms must still load.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launch.settle();
        assertTermsShown(activity);
    }

    @Test
    public void serverThatDoesNotAnswerShowsDialogWhoseOkTriesAgain() throws Exception {
        // A port from freePort with nothing behind it makes the request fail after the network
        // check passes.
        System.setProperty("calcserver", "http://127.0.0.1:" + freePort() + "/android_json/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launch.settle();
        assertEquals("", activity.terms.getText().toString());
        assertEquals(View.GONE, activity.accept.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Setting the activity's serverUrl field, not the property, before OK shows that the retry
        // uses that field.
        activity.serverUrl = address;
        dialog.findViewById(R.id.networkButtonOK).performClick();
        Launch.settle();
        assertTermsShown(activity);
    }
}
