/*
 * Tests login, the stored session and the collection of question categories and countries through
 * LoginActivity and ServicesDataCollector, against the test server and stores set up by AppTest.
 * Asynchronous results are awaited with waitFor, and App.dataCollectorSync reports whether a
 * collection ended and how. The last test drives a Synchronizer directly, counting notifications
 * and running its observers.
 */
package co.quarevio.imc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import co.quarevio.imc.activity.LoginActivity;
import co.quarevio.imc.activity.main.MainActivity;
import co.quarevio.imc.client.model.Country;
import co.quarevio.imc.client.model.QuestionsCategory;
import co.quarevio.imc.utilities.ServicesDataCollector;
import co.quarevio.imc.utilities.SynchronizationObserver;
import co.quarevio.imc.utilities.Synchronizer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SessionTest extends AppTest {

    /**
     * Returns the message of the most recent alert dialog, or null when no dialog has been shown.
     */
    private static CharSequence latestNotice() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage();
    }

    @Test
    public void loginStartsTheSessionCollectsTheDataAndOpensTheMainScreen() {
        // A good login finishes the login screen, starts MainActivity, fills the session, and ends
        // with a successful collection of 4 question categories and 2 countries.
        LoginActivity login = submitLogin(USERNAME, PASSWORD);
        waitFor("login", login::isFinishing);

        assertEquals(MainActivity.class.getName(), nextStartedActivity(login).getComponent().getClassName());
        assertEquals(USERNAME, App.Session.getUsername());
        assertEquals(FULL_NAME, App.Session.getFullName());
        waitFor("data collection", () -> App.dataCollectorSync.isSynced());
        assertTrue(App.dataCollectorSync.isSuccesful());
        assertEquals(4, Values.categorizedQuestions.size());
        assertEquals(2, Values.countries.size());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordGivesANoticeAndNoSession() {
        LoginActivity login = submitLogin(USERNAME, "");
        // An empty password is turned away at once, without a request; a wrong one gets the
        // server's message, which is awaited because it comes back asynchronously.
        assertEquals(app.getString(R.string.login_empty_fields), latestNotice());

        login = submitLogin(USERNAME, "wrong-password");
        waitFor("the server's answer", () -> "Wrong username or password".equals(latestNotice()));
        assertFalse(App.Session.exists());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aLoggedInUserStartingAgainGoesStraightToTheMainScreen() {
        loginAndOpenMain();

        // With a session in place, a new login screen finishes itself and forwards to the main
        // screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStartedActivity(again).getComponent().getClassName());
    }

    @Test
    public void aStartWithin24HoursWorksOnTheStoredQuestionsAndCountries() {
        loginAndOpenMain();
        server.stop();
        // What a new process knows: nothing but the stores.
        QuestionsCategory.sCategories.clear();
        Values.categorizedQuestions = null;

        ServicesDataCollector.getInstance(app, true).collectData();
        waitFor("data collection", () -> App.dataCollectorSync.isSynced());

        assertTrue(App.dataCollectorSync.isSuccesful());
        assertNotNull(QuestionsCategory.getCategoryById(QuestionsCategory.BASIC_INFORMATION_ID));
        // Countries read from the store are the instances Country.fromId looks up, not copies.
        assertSame(Values.countries.get(0), Country.fromId(Values.countries.get(0).id));
    }

    @Test
    public void aStaleStoreIsCollectedOnlineAgain() {
        loginAndOpenMain();
        // 25 hours in milliseconds is 90,000,000; backdating both stored timestamps that far makes
        // the stores stale, so collection goes online and fails with the server stopped.
        long dayAgo = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
        App.getApplicationStorage().storeLong("questionsStoredAt", dayAgo);
        App.getApplicationStorage().storeLong("countriesStoredAt", dayAgo);
        server.stop();

        ServicesDataCollector.getInstance(app).collectData();
        waitFor("data collection", () -> App.dataCollectorSync.isSynced());

        assertFalse(App.dataCollectorSync.isSuccesful());
        assertNotNull(App.dataCollectorSync.getError());
    }

    @Test
    public void listsTheServerRefusesEndTheCollectionWithItsMessage() throws Exception {
        loginAndOpenMain();
        serverRefusesWith("Down for maintenance");

        // The server's refusal message becomes the message of the collection error.
        ServicesDataCollector.getInstance(app).collectData(true, null);
        waitFor("data collection", () -> App.dataCollectorSync.isSynced());

        assertFalse(App.dataCollectorSync.isSuccesful());
        assertEquals("Down for maintenance", App.dataCollectorSync.getError().getMessage());
    }

    @Test
    public void synchronizerCountsNotificationsKeepsTheErrorAndRunsEachObserverOnce() {
        // This synchronizer completes after two notifications: the first leaves it unsynced, and
        // the second, carrying an error, completes it as failed and keeps that error.
        Synchronizer sync = new Synchronizer(app, 2);
        final List<String> runs = new ArrayList<>();
        SynchronizationObserver once = s -> runs.add("once");
        sync.addObserver("named", s -> runs.add("named"));
        // A null observer under a name is accepted and simply never run.
        sync.addObserver("nothing", null);
        // The same afterSynced observer added twice still runs only once, and after the named
        // observer, as the list asserts.
        sync.afterSynced(once);
        sync.afterSynced(once);

        sync.notifySync();
        assertFalse(sync.isSynced());
        Exception error = new Exception("offline");
        sync.notifySync(true, error);

        assertTrue(sync.isSynced());
        assertFalse(sync.isSuccesful());
        assertSame(error, sync.getError());
        assertEquals(asList("named", "once"), runs);

        // An afterSynced observer added once the synchronizer has completed runs at once.
        sync.afterSynced(s -> runs.add("at once"));
        assertEquals("at once", runs.get(2));

        // recycle resets the count, so this cycle also needs two notifications; it succeeds with
        // no error, and only the named observer runs again, since afterSynced observers are not
        // kept.
        sync.recycle(app).notifySync();
        assertFalse(sync.isSynced());
        sync.notifySync();
        assertTrue(sync.isSuccesful());
        assertEquals(asList("named", "once", "at once", "named"), runs);
    }
}
