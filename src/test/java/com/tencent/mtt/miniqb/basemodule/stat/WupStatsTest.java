/*
 * Robolectric tests that drive MiniQbLoginManager and UGReportManager against a local WUPServer,
 * then check the lines the server logged and how StatReporter counts changed. setUp gives each
 * test a fresh server and points WUPTaskProxy at it, and tearDown releases the login manager
 * before stopping the server. StatReporter and MiniQbLoginManager are singletons whose state
 * carries from test to test, so every count is read first and checked as a delta. Background sends
 * finish through TestSupport.drainTasks, and work posted to the main thread runs only when the
 * main looper is idled.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tencent.mtt.miniqb.TestSupport;
import com.tencent.mtt.miniqb.basemodule.app.ContextHolder;
import com.tencent.mtt.miniqb.basemodule.app.UserInfoManager;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.miniqb.stub.WUPServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WupStatsTest {
    private Application app;
    private WUPServer server;
    /**
     * Both fields hold process-wide singletons rather than per-test objects, which is why the
     * tests never assert absolute counts.
     */
    private final MiniQbLoginManager login = MiniQbLoginManager.getInstance();
    private final StatReporter stats = StatReporter.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        UserInfoManager.getInstance().setUserId("user-42");
        // Port 0 binds a free loopback port, and getUrl reports the port actually bound, so a test
        // never depends on a fixed port.
        server = new WUPServer(0);
        WUPTaskProxy.setServerUrl(server.getUrl());
    }

    @After
    public void tearDown() {
        login.release();
        server.stop();
    }

    private boolean receiverRegistered() {
        // Matches registered receivers by identity against the login manager, so the manager
        // itself is the BroadcastReceiver being checked.
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(wrapper -> wrapper.broadcastReceiver == login);
    }

    private void networkChanges() throws InterruptedException {
        // The broadcast is delivered only when the main looper idles, and the receiver's
        // background work can be drained only after that, so these three steps must stay in this
        // order.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.drainTasks();
    }

    @Test
    public void loginStatReachesTheServerAndReleaseReportsSuccess() throws Exception {
        login.doLogin("push", "https://example.com/entry", "tag-7");
        TestSupport.drainTasks();
        // The server gets exactly one request per login, and its logged line holds the fields
        // decoded from the decrypted stat.
        assertEquals(1, server.received.size());
        String line = server.received.get(0);
        assertTrue(line, line.contains("entry=push") && line.contains("entry_url=https://example.com/entry"));
        assertTrue(receiverRegistered());

        // The count is read after the login has settled, so the assertion below measures what
        // release alone adds.
        int successes = stats.getCount("BONML003");
        login.release();
        assertEquals(successes + 1, stats.getCount("BONML003"));
        assertFalse(receiverRegistered());
    }

    @Test
    public void nonZeroAnswerIsAFailureAndOtherRequestsAreNotTheLogins() {
        WUPRequest other = new WUPRequest("stat", "stat", login);
        other.setType((byte) 32);
        WUPRequest mine = new WUPRequest("stat", "stat", login);
        mine.setType((byte) 16);
        int successes = stats.getCount("BONML003");
        int failures = stats.getCount("BONML002");
        // Only the type-16 request counts as the login's own: the failure on the type-32 request
        // leaves the zero answer standing, so release still adds one success.
        login.onWUPTaskSuccess(mine, new WUPResponse(0));
        login.onWUPTaskFail(other);
        login.release();
        assertEquals(successes + 1, stats.getCount("BONML003"));

        // A non-zero return code counts as a failure: release adds one to BONML002 and none to
        // BONML003.
        login.onWUPTaskSuccess(mine, new WUPResponse(1));
        login.release();
        assertEquals(failures + 1, stats.getCount("BONML002"));
        assertEquals(successes + 1, stats.getCount("BONML003"));
    }

    @Test
    public void failedLoginRetriesThreeSecondsAfterTheNetworkComesUp() throws Exception {
        // With the server stopped, the send fails and BONML005 rises by one.
        server.stop();
        int sendFailures = stats.getCount("BONML005");
        login.doLogin("push", "https://example.com/entry", "tag-7");
        TestSupport.drainTasks();
        assertEquals(sendFailures + 1, stats.getCount("BONML005"));

        // The new server listens on a new port, so the proxy URL must be set again before any
        // retry.
        server = new WUPServer(0);
        WUPTaskProxy.setServerUrl(server.getUrl());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection, so the broadcast below must not trigger a
        // retry even after 5 s.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        networkChanges();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.drainTasks();
        assertTrue("no retry with the network down", server.received.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        networkChanges();
        // The retry fires 3 s after the network comes up: nothing has arrived at 2.9 s, and one
        // request has arrived by 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        TestSupport.drainTasks();
        assertTrue("retry waits 3 s", server.received.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.drainTasks();
        assertEquals(1, server.received.size());
        // "-> 0" means the server found the login's app key in the retried stat.
        assertTrue(server.received.get(0).endsWith("-> 0"));

        int successes = stats.getCount("BONML003");
        login.release();
        assertEquals(successes + 1, stats.getCount("BONML003"));
    }

    @Test
    public void ugReportReachesTheServerAndItsAnswerIsHandled() throws Exception {
        int successes = stats.getCount("BONML004");
        new UGReportManager().reportData(new ArrayList<>(List.of("install", "open")));
        // The empty list is sent as well, and the server answers it with 1 because its data is
        // empty.
        new UGReportManager().reportData(new ArrayList<>());
        TestSupport.drainTasks();

        // The exact list also fixes the order of the two requests, and user-42 comes from setUp.
        assertEquals(List.of("UGDataBusProxy.dataReport user=user-42 data=[install, open] -> 0",
                "UGDataBusProxy.dataReport user=user-42 data=[] -> 1"), server.received);
        // The UG answers leave the login's BONML004 count untouched.
        assertEquals("a UG report is no login", successes, stats.getCount("BONML004"));
    }
}
