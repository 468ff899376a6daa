/*
 * Tests the life of report drafts. Leaving the form through its left button, or letting it be
 * destroyed, writes a Draft. The My Incidents page lists the draft and reopens it, deleting it
 * removes its file, and drafts can be read back from storage. draftFile reads each draft's private
 * mFile by reflection so the tests can check files on disk.
 */
package co.quarevio.imc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.imc.activity.incident_reporting.IncidentReportFormActivity;
import co.quarevio.imc.activity.main.MainActivity;
import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.client.serialization.model.Draft;
import co.quarevio.imc.utilities.DateTimeUtils;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DraftsTest extends FormTest {

    static File draftFile(Draft draft) throws Exception {
        java.lang.reflect.Field file = Draft.class.getDeclaredField("mFile");
        file.setAccessible(true);
        return (File) file.get(draft);
    }

    @Test
    public void cancelSavesADraftThatMyIncidentsListsReopensAndDeletes() throws Exception {
        openForm();
        fillBasicInformation();
        // The left button asks before saving; confirm() presses the alert's positive button.
        form.findViewById(R.id.leftBtn).performClick();
        assertEquals(app.getString(R.string.message_draft_create),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        assertTrue(form.isFinishing());
        Draft draft = Draft.getDrafts().get(0);
        assertTrue(draftFile(draft).isFile());

        // Opened directly rather than through loginAndOpenMain, so it reuses the login that
        // openForm did.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 of the main pager holds the incidents list; its adapter fills asynchronously,
        // hence the wait for exactly one row.
        final ListView list = (ListView) main.findViewById(R.id.incidentsList);
        waitFor("my incidents", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.incidentId);
        assertEquals("Draft", row.getText().toString());

        // Clicking the draft row starts the form again; the answer check below shows that the
        // reopened form holds the saved answers.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent reopen = shadowOf(main).getNextStartedActivity();
        assertEquals(IncidentReportFormActivity.class.getName(), reopen.getComponent().getClassName());
        // form and pages are reassigned so that answer() reads the reopened form's pages.
        form = Robolectric.buildActivity(IncidentReportFormActivity.class, reopen).setup().get();
        pages = (co.quarevio.imc.activity.incident_reporting.FormFragmentsAdapter)
                ((ViewPager) form.findViewById(R.id.pager)).getAdapter();
        assertEquals("Zagreb", answer(BASIC, "incident_city").toString());
        // For a reopened draft the dialog shows the update message, and confirming keeps one draft
        // rather than adding a second.
        form.findViewById(R.id.leftBtn).performClick();
        assertEquals(app.getString(R.string.message_draft_update),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        assertEquals(1, Draft.getDrafts().size());

        // The delete button comes from a newly built row view; after confirming, the draft, its
        // row and its file are all gone.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(0, Draft.getDrafts().size());
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(draftFile(draft).exists());
    }

    @Test
    public void leavingTheFormAnyOtherWaySavesADraftThatARestartReadsBack() {
        openForm();
        fillBasicInformation();
        // Switching to landscape and calling configurationChange recreates the activity; that must
        // not write a draft, and the answers must survive it.
        RuntimeEnvironment.setQualifiers("+land");
        formController.configurationChange();
        assertEquals(0, Draft.getDrafts().size());
        assertEquals("Zagreb", answer(BASIC, "incident_city").toString());
        // Ending the activity for good through pause, stop and destroy is what writes the draft.
        formController.pause().stop().destroy();
        assertEquals(1, Draft.getDrafts().size());

        // Reloading from storage keeps one draft rather than duplicating the one already known,
        // and the loaded incident's location is the city answer.
        Draft.collectIncidentsFromStorage();
        assertEquals(1, Draft.getDrafts().size());
        Incident incident = Draft.getDraftedIncidents().get(0);
        assertTrue(incident.isDraft());
        assertEquals("Zagreb", incident.getLocation());
    }

    @Test
    public void twoDraftsOfTheSameDayKeepTheirOwnFiles() throws Exception {
        // Logs in first so the app's data is collected before incidents are built from questions.
        loginAndOpenMain();
        Date day = DateTimeUtils.getDate(2026, 11, 16);
        Date now = new Date();
        // Both incidents share the incident date and differ only by creation times 1000 ms apart,
        // and that difference must give them separate files.
        Draft first = Draft.createFromIncident(incidentOn(day, now), true);
        Draft second = Draft.createFromIncident(incidentOn(day, new Date(now.getTime() + 1000)), true);
        assertNotEquals(draftFile(first), draftFile(second));

        // Removing one draft must leave the other's file on disk; reloading then finds only that
        // draft, with its date intact.
        first.remove();
        assertTrue(draftFile(second).isFile());
        Draft.collectIncidentsFromStorage();
        assertEquals(1, Draft.getDrafts().size());
        assertEquals(day, Draft.getDrafts().get(0).getIncident().getDate());
    }
}
