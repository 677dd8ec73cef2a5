package com.dravalix.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravalix.Funcell123PluginInterface;
import com.dravalix.PlatformInterface;
import com.dravalix.payserver.PayServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A game's first session under Robolectric: start the plug-in, log in, report a role and pay for
 * one item, with the log printed so the engine's messages show.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void playOneSession() throws Exception {
        // Log output goes to standard output, so the engine and SDK messages show in the test run.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // This comes after setup, because the pay URL is read from funcellconfig.xml while the
        // plug-in starts.
        PayServer.start(PlatformInterface.m_platformConfig.func_pay_url);

        Funcell123PluginInterface.thirdSdk.doLogin();
        // The login result arrives on the main looper, so the test waits for it instead of
        // checking at once.
        idleUntil(() -> !engineMessages("LoginSuccess").isEmpty());

        // The role must be reported before paying; without a role id, doSdkPay shows the
        // statistics alert.
        PlatformInterface.doSdkStatistics("role-1", "Hero", "s12");
        PlatformInterface.doSdkPay("cash", "gem", "60 Gems", 1, 6.99f, (short) 1, "", "");
        idleUntil(() -> !engineMessages("doPayCallback").isEmpty());
    }

    /** Runs the main looper until done holds, for 15 seconds at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 15 seconds, the same as the connect and read timeouts in HttpUtils.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // HttpUtils delivers its results on the main looper, and they run only when it is
            // idled here. The sleep lets the worker threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The messages the engine got for one method, oldest first. */
    public static List<String> engineMessages(String method) {
        // The trailing space stops a method from matching a longer name. For example, "GameManager
        // doPayCallback x" yields "x".
        String prefix = RECEIVER_PREFIX + method + " ";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    private static final String RECEIVER_PREFIX = ExampleActivity.RECEIVER + " ";
}
