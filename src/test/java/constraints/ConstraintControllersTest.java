/*
 * Drives WorkManager's constraint controllers from faked device state and checks which work each
 * controller holds back. Helpers send sticky battery and storage broadcasts, or install a fake
 * active network and its capabilities through Robolectric's ConnectivityManager shadow. Each
 * controller is then asked about a WorkSpec carrying a single constraint, where
 * isWorkSpecConstrained returning true means the work must wait. State set by a helper stays until
 * the next call replaces it, so each group of assertions reads the setup just before it.
 */
package constraints;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConstraintControllersTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Runnable::run executes every task on the calling thread, so trackers update synchronously
     * and no looper idling is needed between a state change and an assertion.
     */
    private final TaskExecutor executor = new WorkManagerTaskExecutor(Runnable::run);
    private final ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);

    /**
     * Builds a WorkSpec whose constraints are replaced by the given ones; the tests vary only this
     * field.
     */
    private static WorkSpec work(Constraints constraints) {
        WorkSpec spec = new WorkSpec("id", "Worker");
        spec.constraints = constraints;
        return spec;
    }

    private static WorkSpec needs(NetworkType type) {
        return work(new Constraints.Builder().setRequiredNetworkType(type).build());
    }

    /**
     * A sticky broadcast stays registered with the context, so a controller reading the current
     * battery intent sees the latest values. A scale of 100 makes the level a percentage: 10 means
     * 10% and 80 means 80%.
     */
    private void battery(int status, int level) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void network(int type, boolean connected, boolean validated, boolean roaming) {
        // Connected info uses the CONNECTED state and disconnected info the DISCONNECTED state,
        // with subtype 0 and always marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        // NetworkInfo offers no public roaming setter, so roaming is set through reflection.
        ReflectionHelpers.callInstanceMethod(info, "setRoaming", ReflectionHelpers.ClassParameter.from(boolean.class, roaming));
        shadowOf(connectivity).setActiveNetworkInfo(info);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Only a validated network gets NET_CAPABILITY_VALIDATED. The capabilities are then
        // attached to whichever network is now active.
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), caps);
    }

    @Test
    public void batteryGatesHoldWorkWhileNotChargingOrLow() {
        BatteryChargingController charging = new BatteryChargingController(context, executor);
        BatteryNotLowController notLow = new BatteryNotLowController(context, executor);
        WorkSpec needsCharging = work(new Constraints.Builder().setRequiresCharging(true).build());
        WorkSpec needsBattery = work(new Constraints.Builder().setRequiresBatteryNotLow(true).build());

        // Discharging at 10% counts as both not charging and low, so both kinds of work are held.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 10);
        assertTrue(charging.isWorkSpecConstrained(needsCharging));
        assertTrue(notLow.isWorkSpecConstrained(needsBattery));
        // work without the constraint is never held
        assertFalse(charging.isWorkSpecConstrained(needsBattery));

        // Charging at 80% releases both kinds of work.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 80);
        assertFalse(charging.isWorkSpecConstrained(needsCharging));
        assertFalse(notLow.isWorkSpecConstrained(needsBattery));
    }

    @Test
    public void storageGateHoldsWorkWhileStorageIsLow() {
        StorageNotLowController storage = new StorageNotLowController(context, executor);
        WorkSpec needsStorage = work(new Constraints.Builder().setRequiresStorageNotLow(true).build());
        // Before any low-storage broadcast the work is not held. The sticky low-storage intent
        // sent next then holds it.
        assertFalse(storage.isWorkSpecConstrained(needsStorage));
        context.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        assertTrue(storage.isWorkSpecConstrained(needsStorage));
    }

    @Test
    public void networkGatesFollowTheActiveNetwork() {
        NetworkConnectedController connected = new NetworkConnectedController(context, executor);
        NetworkMeteredController metered = new NetworkMeteredController(context, executor);
        NetworkUnmeteredController unmetered = new NetworkUnmeteredController(context, executor);
        NetworkNotRoamingController notRoaming = new NetworkNotRoamingController(context, executor);

        // validated Wi-Fi, not roaming
        network(ConnectivityManager.TYPE_WIFI, true, true, false);
        // Validated Wi-Fi satisfies connected, unmetered and temporarily unmetered work and lets
        // not-roaming work run, but it holds metered work.
        assertFalse(connected.isWorkSpecConstrained(needs(NetworkType.CONNECTED)));
        assertFalse(unmetered.isWorkSpecConstrained(needs(NetworkType.UNMETERED)));
        assertFalse(unmetered.isWorkSpecConstrained(needs(NetworkType.TEMPORARILY_UNMETERED)));
        assertTrue(metered.isWorkSpecConstrained(needs(NetworkType.METERED)));
        assertFalse(notRoaming.isWorkSpecConstrained(needs(NetworkType.NOT_ROAMING)));

        // roaming mobile data, connected but not validated
        network(ConnectivityManager.TYPE_MOBILE, true, false, true);
        // A connection without validation still holds CONNECTED work. Mobile data counts as
        // metered, and roaming holds both unmetered and not-roaming work.
        assertTrue(connected.isWorkSpecConstrained(needs(NetworkType.CONNECTED)));
        assertFalse(metered.isWorkSpecConstrained(needs(NetworkType.METERED)));
        assertTrue(unmetered.isWorkSpecConstrained(needs(NetworkType.UNMETERED)));
        assertTrue(notRoaming.isWorkSpecConstrained(needs(NetworkType.NOT_ROAMING)));

        // A disconnected network holds both unmetered and not-roaming work.
        network(ConnectivityManager.TYPE_WIFI, false, false, false);
        assertTrue(unmetered.isWorkSpecConstrained(needs(NetworkType.UNMETERED)));
        assertTrue(notRoaming.isWorkSpecConstrained(needs(NetworkType.NOT_ROAMING)));
        // The connected controller does not hold NOT_REQUIRED work, even with no connection.
        assertFalse(connected.isWorkSpecConstrained(needs(NetworkType.NOT_REQUIRED)));
    }
}
