/*
 * Tests the main screen after login: the tab bar and back button moving across the pager, the home
 * page's address, server status and report button, the call page depending on telephony, the
 * settings page's update and logout, and the location service's refresh cycle. Position comes from
 * the shadow LocationManager, and addresses come from DeviceGeocoder, a Geocoder shadow whose
 * static list deviceIsAt sets. Tests that rely on it must name it in @Config.
 */
package co.quarevio.imc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import co.quarevio.imc.activity.LoginActivity;
import co.quarevio.imc.activity.incident_reporting.IncidentReportFormActivity;
import co.quarevio.imc.activity.main.CallCentralFragment;
import co.quarevio.imc.activity.main.IncidentReportFragment;
import co.quarevio.imc.activity.main.MainActivity;
import co.quarevio.imc.activity.main.SettingsFragment;
import co.quarevio.imc.location.Location;
import co.quarevio.imc.widget.TabButton;
import co.quarevio.imc.widget.TabLine;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class MainScreenTest extends AppTest {

    /**
     * The id must name a TextView in the page's view.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Returns the view of the first fragment of that class held by the support fragment manager;
     * the AssertionError fails the test when no such page has been created.
     */
    private static View page(MainActivity main, Class<? extends Fragment> clazz) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (clazz.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(clazz.getSimpleName() + " is not shown");
    }

    private static void deviceIsAt(String addressLine) {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The GPS position stays fixed between calls; only the address line the geocoder returns
        // changes.
        android.location.Location position = new android.location.Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(44.81254);
        position.setLongitude(20.46123);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, addressLine);
        // Static so it can be set before the shadow instance exists; the shadow returns it for
        // every lookup.
        DeviceGeocoder.sAddresses = Collections.singletonList(address);
    }

    /**
     * The device's geocoding service, answering with the address set by the test.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> sAddresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return sAddresses;
        }
    }

    @Test
    public void tabsSelectTheirPagesAndBackMovesOneTabLeft() {
        MainActivity main = loginAndOpenMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        TabLine tabs = (TabLine) main.findViewById(R.id.tabs);

        // There are four tabs; child 1 of a TabButton is its label, since the icon is added first.
        assertEquals(4, tabs.getChildCount());
        assertEquals("Settings", ((TextView) ((TabButton) tabs.getChildAt(3)).getChildAt(1)).getText().toString());
        // A tab click selects the matching pager page and marks only that tab as selected.
        tabs.getChildAt(3).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(3).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        // Back from page 3 moves to page 2 and moves the selection with it; only on page 0 does
        // back finish the activity.
        main.onBackPressed();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        pager.setCurrentItem(0);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void homeTabShowsAddressServerStatusAndOpensTheForm() {
        // The address is set before login so the home page finds it when it asks the geocoder.
        deviceIsAt("Knez Mihailova 1, Belgrade");
        MainActivity main = loginAndOpenMain();
        final View home = page(main, IncidentReportFragment.class);

        // Address and status arrive from background work, so both are waited for; the update label
        // is checked only by its prefix because the time varies.
        waitFor("the address", () -> text(home, R.id.location).equals("Knez Mihailova 1, Belgrade"));
        waitFor("the server status", () -> text(home, R.id.connection).equals("Online"));
        assertTrue(text(home, R.id.updatedAt).startsWith("Database updated: "));

        // Only the start of the form is checked; the form itself is not built here.
        home.findViewById(R.id.reportBtn).performClick();
        idle();
        assertEquals(IncidentReportFormActivity.class.getName(),
                nextStartedActivity(main).getComponent().getClassName());
    }

    @Test
    public void reportingWithoutCollectedQuestionsTellsTheUser() {
        MainActivity main = loginAndOpenMain();
        // Replays the data sync's notification with an exception, on the recycled object and on
        // App.dataCollectorSync, after which the report button must show the questions_missing
        // alert and start nothing.
        App.dataCollectorSync.recycle(app).notifySync(true, new Exception("offline"));
        App.dataCollectorSync.notifySync(true, new Exception("offline"));

        page(main, IncidentReportFragment.class).findViewById(R.id.reportBtn).performClick();
        idle();

        assertEquals(app.getString(R.string.questions_missing),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, nextStartedActivity(main));
    }

    @Test
    public void callCentralCallsOnlyWhereTheDeviceHasTelephony() {
        MainActivity main = loginAndOpenMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 holds the call page; idling lets the pager create its fragment before page()
        // looks for it.
        idle();
        View callButton = page(main, CallCentralFragment.class).findViewById(R.id.callBtn);

        // The shadow package manager decides whether the device reports telephony: with it, the
        // click starts ACTION_CALL to a tel: number; without it, an alert appears and nothing
        // starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        callButton.performClick();
        Intent call = nextStartedActivity(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0123456789", call.getDataString());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        callButton.performClick();
        assertEquals("Cannot make call on this device",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, nextStartedActivity(main));
    }

    @Test
    public void settingsShowStatusUpdateTheDatabaseAndLogOut() {
        MainActivity main = loginAndOpenMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        // Page 3 is the settings page; idling lets its fragment be created first.
        idle();
        final View settings = page(main, SettingsFragment.class);

        waitFor("the server status", () -> text(settings, R.id.serverConnection).equals("Online"));
        assertEquals("Up to date", text(settings, R.id.databaseStatus));

        // While the update runs, the loader shows and the update button turns INVISIBLE, keeping
        // its space; the loader going GONE marks the end, after which the button shows again.
        final View loader = settings.findViewById(R.id.loader);
        settings.findViewById(R.id.updateDatabaseBtn).performClick();
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.updateDatabaseBtn).getVisibility());
        waitFor("the update", () -> loader.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.updateDatabaseBtn).getVisibility());

        // Logout ends the session, finishes the main screen and starts the login screen.
        settings.findViewById(R.id.logoutBtn).performClick();
        assertFalse(App.Session.exists());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(main).getComponent().getClassName());
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void locationServiceStartsWithTheAppAndRefreshesEvery30Minutes() {
        // The app's startup has already started the Location service, as the first service started
        // on the application shows.
        assertEquals(Location.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        deviceIsAt("Knez Mihailova 1, Belgrade");
        // Robolectric does not run a started service by itself, so the service is built here and
        // given a first start command.
        ServiceController<Location> service = Robolectric.buildService(Location.class).create().startCommand(0, 1);
        waitFor("the address", () -> "Knez Mihailova 1, Belgrade".equals(Location.getLocation()));

        deviceIsAt("Bulevar Oslobodjenja 1, Novi Sad");
        // After 29 simulated minutes the old address must still hold; one more minute, 30 in all,
        // brings the new one, so the refresh comes every 30 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        waitFor("the old address", () -> "Knez Mihailova 1, Belgrade".equals(Location.getLocation()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor("the new address", () -> "Bulevar Oslobodjenja 1, Novi Sad".equals(Location.getLocation()));

        // A second start command is followed by destroy; after another 30 minutes no main-looper
        // task may be scheduled later than now, so destroying the service stops the refresh.
        service.startCommand(0, 2).destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis());
    }
}
