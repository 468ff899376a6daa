/*
 * Covers a report's way from the form to the server and what the app shows afterwards. Submitting
 * from the overview stores a draft as PENDING_REPORT and queues it. IncidentUploadTaskService
 * sends the report (PENDING_IMAGE while media remain), and MediaUploadTaskService sends the media
 * until the incident is RESOLVED and its draft is gone. Other tests rebuild the queues from stored
 * drafts after a simulated restart, check that failed uploads stay queued while the services stop
 * themselves, read a report's JSON back, reopen a draft, and walk the My Incidents list through
 * paging, refresh and a failed retry. The last test checks that the upload queue takes a task id
 * once.
 */
package co.quarevio.imc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.imc.activity.incident_reporting.FormFragmentsAdapter;
import co.quarevio.imc.activity.incident_reporting.IncidentReportFormActivity;
import co.quarevio.imc.activity.incident_reporting.IncidentReportOverviewActivity;
import co.quarevio.imc.activity.main.MainActivity;
import co.quarevio.imc.client.RestClient;
import co.quarevio.imc.client.model.Answer;
import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.client.model.Question;
import co.quarevio.imc.client.serialization.GsonConverter;
import co.quarevio.imc.client.serialization.model.Draft;
import co.quarevio.imc.upload_service.IncidentUploadTask;
import co.quarevio.imc.upload_service.IncidentUploadTaskService;
import co.quarevio.imc.upload_service.MediaUploadTaskService;
import co.quarevio.imc.upload_service.UploadTaskQueue;
import co.quarevio.imc.widget.FormPager;
import co.quarevio.imc.widget.MyIncidentView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SubmitTest extends FormTest {

    <T extends Service> T runStartedService(Class<T> clazz) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull(clazz.getSimpleName() + " was not started", started);
        } while (!started.getComponent().getClassName().equals(clazz.getName()));
        return Robolectric.buildService(clazz, started).create().startCommand(0, 1).get();
    }

    /**
     * Reports an incident with one photo through the form and the overview, and lets the report
     * upload run; the photo is then still to be sent.
     */
    Incident submitWithPhotoAndSendTheReport() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        openForm();
        fillBasicInformation();
        pager.setCurrentItem(3);
        idle();
        ListView media = (ListView) page("media").getView().findViewById(R.id.listMedia);
        media.getAdapter().getView(0, null, media).performClick();
        // Item 1 of the media chooser takes a photo with the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        File photo = new File(((co.quarevio.imc.activity.incident_reporting.form.MediaFormFragment) page("media"))
                .getMedia().get(0).getMediaUri().getPath());
        // Writes a few bytes into the captured photo file so the media upload has content to send.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }

        Activity overview = openOverview();
        overview.findViewById(R.id.submitBtn).performClick();
        // Submitting queues the report, closes the form and leaves a draft in PENDING_REPORT.
        waitFor("the report to be queued", () -> IncidentCache.getIncidentQueue().size() == 1);
        assertTrue(form.isFinishing());
        final Incident incident = Draft.getDraftedIncidents().get(0);
        assertEquals(Incident.IncidentStatus.PENDING_REPORT, incident.getIncidentStatus());

        // Once the report upload empties the incident queue, the incident carries id 1 and waits
        // in PENDING_IMAGE for its photo.
        runStartedService(IncidentUploadTaskService.class);
        waitFor("the report upload", () -> IncidentCache.getIncidentQueue().size() == 0);
        assertEquals(1, incident.id);
        assertEquals(Incident.IncidentStatus.PENDING_IMAGE, incident.getIncidentStatus());
        return incident;
    }

    @Test
    public void submitSendsTheReportThenItsMediaAndEndsResolvedListedOnce() throws Exception {
        final Incident incident = submitWithPhotoAndSendTheReport();
        assertSame(incident, IncidentCache.getIncidentById(1));
        MyIncidentView row = new MyIncidentView(app);
        row.setIncident(incident);
        // Until the photo is sent, a My Incidents row shows the report as uploaded and the image
        // as still uploading.
        assertEquals("Uploading", ((TextView) row.findViewById(R.id.incidentImageUpload)).getText().toString());
        assertEquals("Uploaded", ((TextView) row.findViewById(R.id.incidentReportUpload)).getText().toString());

        runStartedService(MediaUploadTaskService.class);
        // Sending the photo resolves the incident, deletes its draft and drops it from the cache.
        waitFor("the media upload", () -> incident.getIncidentStatus() == Incident.IncidentStatus.RESOLVED);
        assertEquals(0, Draft.getDrafts().size());
        assertNull(IncidentCache.getIncidentById(1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        final ListView list = (ListView) main.findViewById(R.id.incidentsList);
        waitFor("my incidents", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Incident listed = (Incident) list.getAdapter().getItem(0);
        assertEquals(1, listed.id);
        assertEquals(1, listed.media.size());
        assertEquals("Received", listed.getStatus());
    }

    @Test
    public void pendingMediaUploadsResumeAfterARestart() throws Exception {
        submitWithPhotoAndSendTheReport();
        // A new process: nothing but the stored drafts.
        setStatic(IncidentCache.class, "sMediaQueue", null);
        setStatic(IncidentCache.class, "sIncidentQueue", null);
        Draft.collectIncidentsFromStorage();

        final Incident restored = Draft.getDraftedIncidents().get(0);
        assertSame(restored, IncidentCache.getIncidentById(1));
        assertEquals(1, IncidentCache.getMediaQueue().size());
        runStartedService(MediaUploadTaskService.class);
        waitFor("the media upload", () -> restored.getIncidentStatus() == Incident.IncidentStatus.RESOLVED);
        assertEquals(0, Draft.getDrafts().size());
    }

    @Test
    public void anIncidentWithoutMediaEndsResolvedAndStaysGoneAfterARestart() {
        loginAndOpenMain();
        final Incident incident = incidentOn(new Date(), new Date());
        // Without media, the report upload alone resolves the incident and deletes the draft, and
        // reading storage again does not bring it back.
        Draft.createFromIncident(incident, Incident.IncidentStatus.PENDING_REPORT);
        IncidentCache.cacheIncident(incident);
        runStartedService(IncidentUploadTaskService.class);
        waitFor("the report upload", () -> incident.getIncidentStatus() == Incident.IncidentStatus.RESOLVED);
        assertEquals(0, Draft.getDrafts().size());

        Draft.collectIncidentsFromStorage();
        assertEquals(0, Draft.getDrafts().size());
    }

    @Test
    public void uploadsThatCannotBeSentStayQueuedAndStopTheirService() throws Exception {
        final Incident sent = submitWithPhotoAndSendTheReport();
        // With the photo file deleted, the media service stops itself and the task stays queued.
        assertTrue(new File(sent.media.get(0).getMediaUri().getPath()).delete());
        final MediaUploadTaskService media = runStartedService(MediaUploadTaskService.class);
        waitFor("the media service to stop", () -> shadowOf(media).isStoppedBySelf());
        assertEquals(1, IncidentCache.getMediaQueue().size());

        // An empty file is created in its place and the server refuses the upload: the service
        // stops again, the task stays queued and the incident remains in PENDING_IMAGE.
        assertTrue(new File(sent.media.get(0).getMediaUri().getPath()).createNewFile());
        serverRefusesWith("Upload rejected");
        final MediaUploadTaskService refusedMedia = Robolectric.buildService(MediaUploadTaskService.class)
                .create().startCommand(0, 1).get();
        waitFor("the refused media upload to stop", () -> shadowOf(refusedMedia).isStoppedBySelf());
        assertEquals(1, IncidentCache.getMediaQueue().size());
        assertEquals(Incident.IncidentStatus.PENDING_IMAGE, sent.getIncidentStatus());

        // The second incident is created a second after the first, and the last test shows a
        // different createdAt is enough for the queue to take its task.
        final Incident incident = incidentOn(new Date(), new Date(sent.createdAt.getTime() + 1000));
        Draft.createFromIncident(incident, Incident.IncidentStatus.PENDING_REPORT);
        IncidentCache.cacheIncident(incident);
        assertEquals(1, IncidentCache.getIncidentQueue().size());
        final IncidentUploadTaskService refused = Robolectric.buildService(IncidentUploadTaskService.class)
                .create().startCommand(0, 1).get();
        waitFor("the refused upload to stop", () -> shadowOf(refused).isStoppedBySelf());

        // Without a session the report upload stops too, under a second start id, leaving the task
        // queued and the incident in PENDING_REPORT.
        App.Session.terminate();
        final IncidentUploadTaskService unauthorized = Robolectric.buildService(IncidentUploadTaskService.class)
                .create().startCommand(0, 2).get();
        waitFor("the upload without a session to stop", () -> shadowOf(unauthorized).isStoppedBySelf());
        assertEquals(1, IncidentCache.getIncidentQueue().size());
        assertEquals(Incident.IncidentStatus.PENDING_REPORT, incident.getIncidentStatus());
    }

    @Test
    public void aReportsJsonReadsBackWithItsCategoriesAndCheckboxAnswer() {
        loginAndOpenMain();
        // The answer is stored as a Boolean, and the round trip must bring TRUE back as a Boolean
        // under category "3".
        Map<String, Answer> details = new LinkedHashMap<>();
        details.put("details_injuries", new Answer(Question.getQuestionById("details_injuries"), true));
        Map<String, Map<String, Answer>> answers = new LinkedHashMap<>();
        answers.put("3", details);
        String json = GsonConverter.get().toJson(Incident.createWithAnswersAndMedia(answers, new ArrayList<Media>()));

        Incident read = GsonConverter.get().fromJson(json, Incident.class);
        assertEquals(Boolean.TRUE, read.getCategorizedAnswers().get("3").get("details_injuries").data);
    }

    @Test
    public void aReopenedDraftSubmitsTheAnswersAddedToIt() {
        openForm();
        fillBasicInformation();
        // Leaving from the first page and confirming saves the form as a draft, which is then
        // reopened.
        form.findViewById(R.id.leftBtn).performClick();
        confirm();
        IncidentReportFormActivity.openWithDraft(form, Draft.getDrafts().get(0));
        // The reopened form replaces the activity, so form, pager and pages are reassigned,
        // because the inherited helpers read these fields.
        form = Robolectric.buildActivity(IncidentReportFormActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        pager = (FormPager) form.findViewById(R.id.pager);
        pages = (FormFragmentsAdapter) pager.getAdapter();
        idle();
        ((EditText) question("1", "security_what_happened").getInputView()).setText("Gate forced");
        pager.setCurrentItem(3);
        idle();

        Activity overview = openOverview();
        ListView rows = (ListView) overview.findViewById(R.id.listOverview);
        assertEquals("Gate forced", ((TextView) rows.getAdapter().getView(9, null, rows).findViewById(R.id.answer)).getText().toString());
        overview.findViewById(R.id.submitBtn).performClick();
        waitFor("the report to be queued", () -> IncidentCache.getIncidentQueue().size() == 1);
        runStartedService(IncidentUploadTaskService.class);
        // The report upload deletes the draft, and the listed incident carries the answer added
        // after reopening.
        waitFor("the report upload", () -> Draft.getDrafts().isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        final ListView list = (ListView) main.findViewById(R.id.incidentsList);
        waitFor("my incidents", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Incident listed = (Incident) list.getAdapter().getItem(0);
        assertEquals("Gate forced", listed.getCategorizedAnswers().get("1").get("security_what_happened").data);
    }

    @Test
    public void myIncidentsMergesPagesRefreshesRetriesAndOpensResolvedOnes() throws Exception {
        MainActivity main = loginAndOpenMain();
        final AtomicInteger sent = new AtomicInteger();
        for (int i = 0; i < 6; i++) {
            // Six incidents go straight to the server, with i appended to the day of
            // incident_date. Each send waits for its success before the next one, so the server
            // assigns the ids in order, 1 to 6.
            RestClient.Incidents.submit("{\"arrayOfQuestions\":[{\"id\":\"incident_type\",\"answer\":\"2\"},"
                    + "{\"id\":\"incident_date\",\"answer\":\"2026-12-1" + i + "\"}],"
                    + "\"createdDate\":\"2026-12-16 10:00:00\"}", new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headers, String body) {
                    sent.incrementAndGet();
                }

                @Override
                public void onFailure(int status, Header[] headers, String body, Throwable error) {
                }
            });
            final int expected = i + 1;
            waitFor("incident " + expected, () -> sent.get() == expected);
        }
        // A local draft is added, and My Incidents lists it ahead of the server's incidents.
        Draft.createFromIncident(incidentOn(new Date(), new Date()), true);

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        final ListView list = (ListView) main.findViewById(R.id.incidentsList);
        // The list adapter counts the footer: the draft, the first five server incidents (newest,
        // id 6, first) and a load-more footer make 7.
        waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        assertTrue(((Incident) list.getAdapter().getItem(0)).isDraft());
        assertEquals(6, ((Incident) list.getAdapter().getItem(1)).id);
        assertEquals("Safety", ((Incident) list.getAdapter().getItem(1)).getType());
        assertEquals(1, list.getFooterViewsCount());

        View loadMore = list.getAdapter().getView(6, null, list);
        AtomicInteger requests = countRequests();
        // A second click while the next page loads sends no second request; the counting pool sees
        // only one.
        loadMore.performClick();
        loadMore.performClick();
        assertEquals(1, requests.get());
        // The next page brings the last incident (id 1) and removes the footer, so 7 rows now
        // means the draft and six incidents.
        waitFor("the next page", () -> list.getAdapter().getCount() == 7);
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(1, ((Incident) list.getAdapter().getItem(6)).id);

        // A refresh starts again from the first page, so the footer returns.
        main.findViewById(R.id.refreshBtn).performClick();
        waitFor("the refresh", () -> list.getFooterViewsCount() == 1);
        assertEquals(7, list.getAdapter().getCount());

        // A server incident opens the overview read-only, without the submit button.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity overview = Robolectric.buildActivity(IncidentReportOverviewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, overview.findViewById(R.id.submitBtn).getVisibility());

        // With the server down a refresh fails, and the notice offers "Retry" as its positive
        // button.
        server.stop();
        main.findViewById(R.id.refreshBtn).performClick();
        waitFor("the failure notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Collecting of my incidents failed!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals("Retry", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * Replaces, by reflection, the thread pool of RestClient's static HTTP client with one that
     * counts each execute call. With no core threads and a SynchronousQueue, each request starts
     * on a new or idle thread. The pool stays in place for the rest of the test.
     */
    private static AtomicInteger countRequests() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        Field client = RestClient.class.getDeclaredField("sHttpClient");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(null)).setThreadPool(new ThreadPoolExecutor(
                0, Integer.MAX_VALUE, 1, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
            @Override
            public void execute(Runnable request) {
                requests.incrementAndGet();
                super.execute(request);
            }
        });
        return requests;
    }

    @Test
    public void theUploadQueueTakesATaskIdOnlyOnce() {
        UploadTaskQueue queue = UploadTaskQueue.create(app);
        Incident incident = Incident.createWithAnswersAndMedia(null, null);
        queue.add(new IncidentUploadTask(incident));
        queue.add(new IncidentUploadTask(incident));
        // The same incident twice gives one task; after removal, the same task id is still
        // refused, so the queue remembers ids it has taken.
        assertEquals(1, queue.size());
        queue.remove();
        queue.add(new IncidentUploadTask(incident));
        assertEquals(0, queue.size());

        Incident other = Incident.createWithAnswersAndMedia(null, null);
        // An incident created a second later is taken as a new task.
        other.createdAt = new Date(incident.createdAt.getTime() + 1000);
        queue.add(new IncidentUploadTask(other));
        assertEquals(1, queue.size());
    }
}
