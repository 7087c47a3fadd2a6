/*
 * Robolectric tests for App. The first waits for App's start-up work to log its X5 init,
 * download-check and third-party results, then checks those log lines. The second calls the
 * non-public isNetworkWifi by reflection against shadowed connectivity states.
 */
package com.hc.sttyphoon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Joins every message logged under App's tag into one string, so each assert can search it and
     * print it on failure.
     */
    private static String logs() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("汕头Typhoon")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void startRunsTheThreeJobsOfOnCreate() throws InterruptedException {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Polls for up to 30 seconds, because the callbacks arrive asynchronously. It stops once
        // both final messages appear.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!(logs().contains("onViewInitFinished") && logs().contains("onDownloadFinish"))
                && System.currentTimeMillis() < deadline) {
            // Drains tasks queued on the main looper so that posted callbacks can run before the
            // next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String log = logs();
        // 1. X5 start-up: both preInit callbacks; no X5 core can be loaded here
        assertTrue(log, log.contains("[App] --------onCoreInitFinished ="));
        assertTrue(log, log.contains("[App] --------onViewInitFinished =false"));
        // 2. the download check, and the listener that was registered before it
        assertTrue(log, log.contains("[App] --------needDownload =false"));
        assertTrue(log, log.contains("[App]-------- onDownloadFinish errCode="));
        // 3. third-party status
        assertTrue(log, log.contains(" QbSdk.isThirdPartyApp---->true"));
        assertTrue(log, log.contains(" QbSdk.canLoadX5---->false"));
        assertTrue(log, log.contains("-------->2false"));
        assertTrue(log, log.contains("-------->3"));
    }

    private static boolean isNetworkWifi(NetworkInfo active) throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Sets the network the shadowed ConnectivityManager reports as active. Null means there is
        // none.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(active);
        // Reached by reflection; the app serves as both the receiver and the Context argument.
        Method method = App.class.getDeclaredMethod("isNetworkWifi", Context.class);
        method.setAccessible(true);
        return (Boolean) method.invoke(app, app);
    }

    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void onlyAnActiveWifiNetworkCountsAsWifi() throws Exception {
        assertTrue(isNetworkWifi(connected(ConnectivityManager.TYPE_WIFI)));
        assertFalse(isNetworkWifi(connected(ConnectivityManager.TYPE_MOBILE)));
        // No active network must give false, not throw.
        assertFalse(isNetworkWifi(null));
    }
}
