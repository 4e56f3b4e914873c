/*
 * Runs the mid page end to end under Robolectric with a local WUP server: launch, login exchange,
 * a toast, a UG report, then teardown. It then prints every line the server logged.
 */
package com.tencent.mtt.miniqb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mtt.miniqb.base.MidPageActivity;
import com.tencent.mtt.miniqb.basemodule.stat.UGReportManager;
import com.tencent.mtt.miniqb.basemodule.ui.toast.NotifyToast;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.miniqb.stub.WUPServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The example (mvn -q test -Dtest=MidPageExample): plays the host. It starts the WUP server
 * stand-in, launches the mid page as Android would, then shows a toast and sends a UG report.
 */
@RunWith(RobolectricTestRunner.class)
public class MidPageExample {
    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, including Logger and DebugLog lines, to the console.
        ShadowLog.stream = System.out;
        WUPServer server = new WUPServer(0);
        // Must be set before the launch, or the login exchange has no address and fails.
        WUPTaskProxy.setServerUrl(server.getUrl());

        ActivityController<MidPageActivity> page = Robolectric.buildActivity(MidPageActivity.class,
                TestSupport.startIntent("https://example.com/news?id=1")).setup();
        // The login request is queued during setup, so keep draining until the server has logged
        // it.
        while (server.received.isEmpty()) {
            TestSupport.drainTasks();
        }
        TestSupport.drainTasks();
        // Runs anything the tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        NotifyToast toast = new NotifyToast();
        toast.showText("Welcome to the mid page");
        NotifyToast.setDuration(0);
        toast.show();
        shadowOf(Looper.getMainLooper()).idle();
        new UGReportManager().reportData(new ArrayList<>(List.of("first_open", "entry=push")));
        TestSupport.drainTasks();
        // Advances the main looper's clock by three seconds, so messages posted with delays up to
        // then run before destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // destroy runs onDestroy, which releases the login manager and the toast.
        page.destroy();
        server.stop();
        System.out.println("WUP server received and answered:");
        for (String line : server.received) {
            System.out.println("  " + line);
        }
    }
}
