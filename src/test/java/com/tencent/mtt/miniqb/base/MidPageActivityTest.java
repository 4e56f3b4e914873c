/*
 * Launches MidPageActivity against a fresh local WUP server and checks the view, the kernel start,
 * the menu and the single login request it sends.
 */
package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.miniqb.TestSupport;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.miniqb.stub.WUPServer;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;
import com.tencent.tbs.miniqb.TbsMiniQBProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.view.ViewGroup;

@RunWith(RobolectricTestRunner.class)
public class MidPageActivityTest {
    private WUPServer server;

    /**
     * Each test gets its own server and points WUPTaskProxy's static address at it.
     */
    @Before
    public void startServer() throws Exception {
        server = new WUPServer(0);
        WUPTaskProxy.setServerUrl(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launchShowsTheEntryUrlInTheKernelsViewAndLogsIn() throws Exception {
        // The flag is static, so clearing it first proves that this launch set it.
        TbsMiniQBProxy.started = false;
        ActivityController<MidPageActivity> controller = Robolectric.buildActivity(MidPageActivity.class,
                TestSupport.startIntent("https://example.com/entry")).setup();

        // setContentView puts the kernel's view in the content frame as its first child.
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        X5WebViewAdapter webView = (X5WebViewAdapter) content.getChildAt(0);
        assertEquals("https://example.com/entry", webView.getUrl());
        assertTrue(webView.isMiniQB());
        assertTrue(TbsMiniQBProxy.started);
        assertTrue(BrowserMenu.getInstance().getDayOrNight());

        // The login exchange runs on the task thread, so wait for it before reading what the
        // server received.
        TestSupport.drainTasks();
        assertEquals(1, server.received.size());
        // The logged line holds the servant and function stat.stat, the key miniqb_login_new with
        // data that includes the entry url, and the source tag from startIntent. After the arrow
        // comes the code the server answered.
        assertTrue(server.received.get(0), server.received.get(0).matches(
                "stat\\.stat miniqb_login_new\\{.*entry_url=https://example.com/entry.*\\} source=tag-7 -> 0"));
        controller.destroy();
    }
}
