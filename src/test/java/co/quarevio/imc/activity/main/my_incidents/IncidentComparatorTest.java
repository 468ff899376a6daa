/*
 * Checks the order that MyIncidentsAdapter.IncidentComparator gives under Collections.sort: drafts
 * come first with the newer one before the older, then the two pending statuses, then the resolved
 * incidents last.
 */
package co.quarevio.imc.activity.main.my_incidents;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import co.quarevio.imc.client.model.Incident;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncidentComparatorTest {

    /**
     * Builds an incident that carries only a status and a creation time in epoch milliseconds,
     * with null answers and media.
     */
    private static Incident incident(int status, long createdAt) {
        Incident incident = Incident.createWithAnswersAndMedia(null, null);
        incident.setStatus(status);
        incident.createdAt = new Date(createdAt);
        return incident;
    }

    @Test
    public void draftsComeFirstNewestFirstThenPendingThenResolvedInMergeOrder() {
        Incident resolvedFirst = incident(Incident.IncidentStatus.RESOLVED, 1000);
        Incident resolvedSecond = incident(Incident.IncidentStatus.RESOLVED, 5000);
        Incident pendingImage = incident(Incident.IncidentStatus.PENDING_IMAGE, 2000);
        Incident pendingReport = incident(Incident.IncidentStatus.PENDING_REPORT, 3000);
        // This draft has the same time as resolvedFirst (1000) but is expected ahead of it, so
        // status is ranked before creation time.
        Incident olderDraft = incident(Incident.IncidentStatus.DRAFT, 1000);
        Incident newerDraft = incident(Incident.IncidentStatus.DRAFT, 4000);

        // The statuses are interleaved so that no group starts out in its expected place.
        List<Incident> incidents = new ArrayList<>(asList(
                resolvedFirst, olderDraft, pendingImage, resolvedSecond, newerDraft, pendingReport));
        Collections.sort(incidents, new MyIncidentsAdapter.IncidentComparator());

        // The resolved incidents are expected in their input order, which Collections.sort keeps
        // for elements the comparator ranks equal, because the sort is stable.
        assertEquals(asList(newerDraft, olderDraft, pendingReport, pendingImage, resolvedFirst, resolvedSecond),
                incidents);
    }
}
