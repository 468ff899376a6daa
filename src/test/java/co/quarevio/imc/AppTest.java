/*
 * Base for the Robolectric tests. Before each test it starts a new IncidentServer and points the
 * app at it through the imc.url system property. After each test it stops the servers and resets
 * the app's static state by reflection. Helpers drive the main looper, read started activities and
 * walk the login flow, which loginAndOpenMain chains: submit credentials, wait for the login
 * screen to finish, wait for data collection, then open MainActivity with the intent that login
 * started.
 */
package co.quarevio.imc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import co.quarevio.imc.activity.LoginActivity;
import co.quarevio.imc.activity.incident_reporting.IncidentReportFormActivity;
import co.quarevio.imc.activity.main.MainActivity;
import co.quarevio.imc.activity.main.my_incidents.MyIncidentsFragment;
import co.quarevio.imc.backgroundServices.ServiceManager;
import co.quarevio.imc.location.Location;
import co.quarevio.imc.utilities.ServicesDataCollector;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.IncidentServer;

/**
 * Runs each test as a fresh start of the app against a fresh incident server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String USERNAME = "field.agent";
    protected static final String PASSWORD = "report-safely";
    protected static final String FULL_NAME = "Dana Field";

    protected IncidentServer server;
    /**
     * Set only by serverRefusesWith, so it stays null in most tests, hence the null check when
     * stopping.
     */
    protected HttpServer refusingServer;
    protected App app;

    @Before
    public void startServer() throws Exception {
        server = new IncidentServer();
        // Uses the address that start() returned; serverRefusesWith can overwrite it later within
        // a single test.
        System.setProperty("imc.url", server.start());
        app = (App) RuntimeEnvironment.getApplication();
    }

    /**
     * The next test is a new process: the app's static state goes with this one.
     */
    @After
    public void endProcess() throws Exception {
        server.stop();
        if (refusingServer != null) {
            refusingServer.stop(0);
        }
        // Static fields outlive a test in the shared JVM, so each one the app fills is reset here;
        // without this, a later test would begin with this test's queues, cached incidents,
        // services and location.
        setStatic(IncidentCache.class, "sIncidentQueue", null);
        setStatic(IncidentCache.class, "sMediaQueue", null);
        // The cached incident map is emptied in place rather than replaced, so the existing map
        // object is kept.
        Field cached = IncidentCache.class.getDeclaredField("sIncidents");
        cached.setAccessible(true);
        ((Map<?, ?>) cached.get(null)).clear();
        setStatic(ServicesDataCollector.class, "sInstance", null);
        setStatic(MyIncidentsFragment.class, "sIncidentsAdapter", null);
        // These three get an empty map, an empty string and false rather than null.
        setStatic(ServiceManager.class, "sServices", new HashMap<>());
        setStatic(Location.class, "locationTracker", null);
        setStatic(Location.class, "sLocation", "");
        setStatic(Location.class, "stopRecalculate", false);
        setStatic(IncidentReportFormActivity.class, "sDraft", null);
        App.dataCollectorSync = null;
        Values.categorizedQuestions = null;
        Values.countries = null;
        Values.Location.clear();
    }

    /**
     * getDeclaredField finds only fields declared on clazz itself, not inherited ones;
     * setAccessible opens private fields to the write.
     */
    protected static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Points the app at a server that answers every call with success 0 and the given message.
     */
    protected void serverRefusesWith(String message) throws IOException {
        // The body is built once and encoded as UTF-8 so that its byte length can be passed to
        // sendResponseHeaders as the content length.
        final byte[] refusal = ("{\"success\":0,\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free loopback port; the real port is read back from
        // getAddress() when the URL is built.
        refusingServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A single context on "/" matches every path, so every request gets the same 200 reply.
        refusingServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, refusal.length);
            exchange.getResponseBody().write(refusal);
            exchange.close();
        });
        refusingServer.start();
        // Overrides the URL set by startServer, so calls made later in this test go to the
        // refusing server.
        System.setProperty("imc.url", "http://127.0.0.1:" + refusingServer.getAddress().getPort() + "/");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run until the condition holds, as network and background results
     * arrive there.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Polls about every 10 ms for up to 20000 ms and runs queued main-looper tasks before each
        // check; fail throws, which ends the loop on timeout.
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so the helper needs no throws clause.
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    protected static Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected LoginActivity submitLogin(String username, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    /**
     * Logs in through the login screen and opens the main screen once the data is collected.
     */
    protected MainActivity loginAndOpenMain() {
        final LoginActivity login = submitLogin(USERNAME, PASSWORD);
        // The login screen finishing is taken as the sign that it accepted the credentials and
        // started the next activity.
        waitFor("login", () -> login.isFinishing());
        Intent main = nextStartedActivity(login);
        // App.dataCollectorSync is set back to null after each test, so the sync seen here is one
        // created during this test.
        waitFor("data collection", () -> App.dataCollectorSync.isSynced());
        assertTrue(App.dataCollectorSync.isSuccesful());
        // MainActivity is built with the intent that login started, so it gets whatever extras
        // login put there.
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
