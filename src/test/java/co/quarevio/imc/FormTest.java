/*
 * Base for tests that need the incident report form. openForm logs in, builds
 * IncidentReportFormActivity and stores its controller, pager and page adapter in fields that the
 * lookup helpers then read. A question is reached through the page for its category id and that
 * page's QuestionList, and an answer comes from the page's answer map. The dialog helpers act on
 * the latest dialog shown, so each must be called right after the click that opens its dialog.
 */
package co.quarevio.imc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import co.quarevio.imc.activity.incident_reporting.FormFragmentsAdapter;
import co.quarevio.imc.activity.incident_reporting.IncidentReportFormActivity;
import co.quarevio.imc.activity.incident_reporting.IncidentReportOverviewActivity;
import co.quarevio.imc.activity.incident_reporting.form.IncidentReportFormFragment;
import co.quarevio.imc.client.model.Answer;
import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.client.model.Question;
import co.quarevio.imc.widget.FormPager;
import co.quarevio.imc.widget.QuestionList;
import co.quarevio.imc.widget.QuestionView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens the report form after logging in, and answers its questions as a user would.
 */
public abstract class FormTest extends AppTest {

    /**
     * Category id of the basic information page, used to find its fragment in the adapter.
     */
    protected static final String BASIC = "basic_information_category_id";

    /**
     * Kept so tests can drive the form's lifecycle directly, for example through configuration
     * changes or pause, stop and destroy.
     */
    ActivityController<IncidentReportFormActivity> formController;
    IncidentReportFormActivity form;
    FormPager pager;
    FormFragmentsAdapter pages;

    void openForm() {
        loginAndOpenMain();
        formController = Robolectric.buildActivity(IncidentReportFormActivity.class).setup();
        form = formController.get();
        pager = (FormPager) form.findViewById(R.id.pager);
        pages = (FormFragmentsAdapter) pager.getAdapter();
        // Runs work the form posted during setup so its pages are built before the first lookup.
        idle();
    }

    IncidentReportFormFragment page(String categoryId) {
        return pages.getFragmentByCategoryId(categoryId);
    }

    QuestionView question(String categoryId, String questionId) {
        // Needs the page's view to exist; getView() is null for a page whose view has not been
        // created yet.
        QuestionList list = (QuestionList) page(categoryId).getView().findViewById(R.id.questionsList);
        return list.getQuestionViewById(questionId);
    }

    Object answer(String categoryId, String questionId) {
        // Returns null both when the page has no Answer for the id and when the stored Answer's
        // data is null.
        Answer answer = page(categoryId).getAnswers().get(questionId);
        return answer == null ? null : answer.data;
    }

    /**
     * Taps next on the form's last page and opens the overview it starts.
     */
    Activity openOverview() {
        // The overview is not started for real; it is built here from the intent the form recorded
        // as started.
        form.findViewById(R.id.rightBtn).performClick();
        return Robolectric.buildActivity(IncidentReportOverviewActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
    }

    static void pickOption(String search, int position) {
        // Works on whatever dialog was shown last, so it must follow the click that opened the
        // options dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A non-null search is typed into the search field first, so position counts rows of the
        // filtered list; null keeps the full list.
        if (search != null) {
            ((EditText) dialog.findViewById(R.id.optionsSearchField)).setText(search);
        }
        ListView options = (ListView) dialog.findViewById(R.id.optionsList);
        // The row view is built from the adapter, and the position also serves as the item id.
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
    }

    static void confirm() {
        // Presses the positive button of the latest alert, then idles so work posted by its
        // handler runs before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    void fillBasicInformation() {
        // Each picker dialog is set through updateDate or updateTime and confirmed with its
        // positive button, as a user tapping OK would do; the month passed to updateDate is
        // zero-based.
        question(BASIC, "incident_date").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, 16);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        question(BASIC, "incident_time").performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The country is chosen by typing a search and taking the first match, and the city by
        // clicking its input view and taking the first option of the unfiltered list.
        question(BASIC, "incident_country").performClick();
        pickOption("cro", 0);
        question(BASIC, "incident_city").getInputView().performClick();
        pickOption(null, 0);
        // Idles so answers posted from the dialogs reach the page before tests read them.
        idle();
    }

    /**
     * Builds an incident without the form, whose only answer is incident_date in the basic
     * category, and sets its creation time by hand so tests can give two incidents the same date
     * but different creation times.
     */
    static Incident incidentOn(Date day, Date createdAt) {
        Map<String, Answer> basic = new LinkedHashMap<>();
        basic.put("incident_date", new Answer(Question.getQuestionById("incident_date"), day));
        Map<String, Map<String, Answer>> answers = new LinkedHashMap<>();
        answers.put(BASIC, basic);
        Incident incident = Incident.createWithAnswersAndMedia(answers, new ArrayList<Media>());
        incident.createdAt = createdAt;
        return incident;
    }

    /**
     * The device's media store, which the platform asks to scan a camera's output file.
     */
    public static class DeviceMediaStore extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
