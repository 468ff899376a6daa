/*
 * Drives the incident report form under Robolectric through the question views a user would touch,
 * and checks the recorded answers, the pages shown and the screens that follow. Each test starts
 * with the inherited openForm helper and usually fillBasicInformation, then acts on views found
 * through question, page and the pager. It reads results back through answer. idle() is called
 * after changes that schedule work, so fragments and pages have settled before the asserts. The
 * media test covers picking, capturing, previewing, retitling and deleting media, and the map test
 * walks the Play Services checks before a map tap sets the location.
 */
package co.quarevio.imc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.imc.activity.MapView;
import co.quarevio.imc.activity.VideoActivity;
import co.quarevio.imc.activity.incident_reporting.IncidentReportOverviewActivity;
import co.quarevio.imc.activity.incident_reporting.form.FormAdapter;
import co.quarevio.imc.activity.incident_reporting.form.IncidentReportFormFragment;
import co.quarevio.imc.activity.incident_reporting.form.MediaFormFragment;
import co.quarevio.imc.client.model.City;
import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.widget.ExpandableFrame;
import co.quarevio.imc.widget.QuestionView;

import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ReportFormTest extends FormTest {

    @Test
    public void basicInformationOpensTheFormAndTheIncidentTypeChoosesItsPage() {
        // Before any basic information exists the pager holds a single page, and the reporter's
        // name is already filled with the logged-in user's full name.
        openForm();
        assertEquals(FULL_NAME, answer(BASIC, "reported_by_name"));
        assertEquals(1, pages.getCount());

        fillBasicInformation();
        assertEquals("Croatia", answer(BASIC, "incident_country").toString());
        assertEquals("Zagreb", answer(BASIC, "incident_city").toString());
        assertEquals(45.81501, ((LatLng) answer(BASIC, "incident_location")).latitude, 1e-9);
        // A complete basic page adds three pages, for four in all, and index 1 holds the page of
        // the category chosen by fillBasicInformation ("1").
        assertEquals(4, pages.getCount());
        assertEquals(page("1"), pages.getItem(1));

        // Choosing another type swaps the type page in place: index 1 now holds category "2", and
        // category "1" leaves the selected fragments instead of staying hidden behind it.
        question(BASIC, "incident_type").getInputView().findViewById(R.id.safety).performClick();
        idle();
        assertEquals("Safety", answer(BASIC, "incident_type").toString());
        assertEquals(page("2"), pages.getItem(1));
        assertFalse(pages.getSelectedFragments().contains(page("1")));

        // The header opens the list of page titles; picking item 2 jumps the pager there and
        // collapses the list again, and the left button steps back one page.
        form.findViewById(R.id.header).performClick();
        ListView titles = (ListView) form.findViewById(R.id.fragmentsTitles);
        assertEquals("Details", titles.getAdapter().getItem(2));
        titles.performItemClick(null, 2, 2);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(((ExpandableFrame) form.findViewById(R.id.fragmentsTitlesHolder)).isExpanded());
        form.findViewById(R.id.leftBtn).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Two clicks from page 1 reach the last page (3), where the right button is relabelled
        // "Overview" and a further click starts the overview screen instead of moving.
        TextView next = (TextView) form.findViewById(R.id.rightBtn);
        next.performClick();
        next.performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Overview", next.getText().toString());
        next.performClick();
        Intent overview = shadowOf(form).getNextStartedActivity();
        assertEquals(IncidentReportOverviewActivity.class.getName(), overview.getComponent().getClassName());

        // The overview list starts with a section title row, followed by question and answer rows;
        // a new report shows the submit button, unlike a resolved incident in SubmitTest.
        Activity shown = Robolectric.buildActivity(IncidentReportOverviewActivity.class, overview).setup().get();
        ListView rows = (ListView) shown.findViewById(R.id.listOverview);
        assertEquals("Basic information", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
        View firstAnswer = rows.getAdapter().getView(1, null, rows);
        assertEquals("Incident type", ((TextView) firstAnswer.findViewById(R.id.question)).getText().toString());
        assertEquals("Safety", ((TextView) firstAnswer.findViewById(R.id.answer)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.submitBtn).getVisibility());
    }

    @Test
    public void changingTheTypeOnACompleteBasicPageShowsTheOtherPageAndKeepsItsAnswers() {
        openForm();
        fillBasicInformation();
        idle();
        // idle() lets the pager attach page "1" before the type is changed, so the swap is tested
        // on a live page.
        assertEquals(pager, page("1").getView().getParent());

        question(BASIC, "incident_type").getInputView().findViewById(R.id.safety).performClick();
        // Moving back onto index 1 shows the new type in the header, attaches page "2" and has
        // destroyed the view of page "1".
        pager.setCurrentItem(1);
        idle();
        assertEquals("Safety", ((TextView) form.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals(pager, page("2").getView().getParent());
        assertNull(page("1").getView());
        ((EditText) question("2", "safety_what_happened").getInputView()).setText("Wet floor");

        pager.setCurrentItem(3);
        idle();
        // In the overview, row 8 holds the text "Safety" and row 9 the answer typed on page "2",
        // so answers entered after the swap reach the overview.
        ListView rows = (ListView) openOverview().findViewById(R.id.listOverview);
        assertEquals("Safety", ((TextView) rows.getAdapter().getView(8, null, rows)).getText().toString());
        View typed = rows.getAdapter().getView(9, null, rows);
        assertEquals("Wet floor", ((TextView) typed.findViewById(R.id.answer)).getText().toString());
    }

    @Test
    public void everyQuestionTypeRecordsItsAnswer() {
        openForm();
        fillBasicInformation();
        // Index 2 is the details page, category "3".
        pager.setCurrentItem(2);
        idle();

        ((EditText) question("3", "details_description").getInputView()).setText("Fence cut open");
        ((EditText) question("3", "details_people_involved").getInputView()).setText("3");
        // A checkbox question toggles between TRUE and null: the second click clears the answer
        // rather than storing FALSE.
        question("3", "details_injuries").performClick();
        assertEquals("Fence cut open", answer("3", "details_description"));
        // The people-involved field stores its text as a Number, so "3" reads back as 3.
        assertEquals(3, ((Number) answer("3", "details_people_involved")).intValue());
        assertEquals(Boolean.TRUE, answer("3", "details_injuries"));
        question("3", "details_injuries").performClick();
        assertEquals(null, answer("3", "details_injuries"));

        QuestionView city = question(BASIC, "incident_city");
        // The city question's last child switches it to free typing; a typed city is stored as a
        // City with that title and id 0.
        city.getChildAt(city.getChildCount() - 1).performClick();
        ((EditText) city.getInputView()).setText("Samobor");
        City suggested = (City) answer(BASIC, "incident_city");
        assertEquals("Samobor", suggested.title);
        assertEquals(0, suggested.id);
    }

    @Test
    public void aReboundRowDropsThePreviousQuestionsClicksButtonAndLabelStyle() throws Exception {
        openForm();
        fillBasicInformation();
        pager.setCurrentItem(2);
        idle();
        QuestionView injuries = question("3", "details_injuries");
        ViewGroup rows = (ViewGroup) injuries.getParent();
        // Rebinding the injuries view through the adapter at position 0 reuses it for another
        // question, after which clicking it must not toggle details_injuries and its label takes
        // the same text size as an ordinary question's label.
        formAdapter("3").getView(0, injuries, rows);
        injuries.performClick();
        assertNull(answer("3", "details_injuries"));
        assertEquals(((TextView) question("3", "details_description").getChildAt(0)).getTextSize(),
                ((TextView) injuries.getChildAt(0)).getTextSize(), 0);

        QuestionView city = question(BASIC, "incident_city");
        // The city view, rebound the same way, must no longer open its picker: the latest dialog
        // is unchanged, and the view keeps three children.
        formAdapter(BASIC).getView(0, city, rows);
        Dialog picker = ShadowDialog.getLatestDialog();
        city.getChildAt(0).performClick();
        assertSame(picker, ShadowDialog.getLatestDialog());
        assertEquals(3, city.getChildCount());
    }

    /**
     * Reads the bitmap shown in a media row's preview; the cast expects the preview to hold a
     * BitmapDrawable.
     */
    private static Bitmap preview(View mediaRow) {
        return ((BitmapDrawable) ((ImageView) mediaRow.findViewById(R.id.mediaPreview)).getDrawable()).getBitmap();
    }

    /**
     * Reads the page fragment's private mFormAdapter by reflection, so a renamed field makes this
     * throw NoSuchFieldException.
     */
    private FormAdapter formAdapter(String categoryId) throws Exception {
        Field adapter = IncidentReportFormFragment.class.getDeclaredField("mFormAdapter");
        adapter.setAccessible(true);
        return (FormAdapter) adapter.get(page(categoryId));
    }

    @Test
    public void mediaPageAddsPhotosAndVideosEditsTitlesAndDeletes() throws Exception {
        // Registers DeviceMediaStore as the provider for the "media" authority, which the capture
        // actions in this test rely on.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        openForm();
        fillBasicInformation();
        pager.setCurrentItem(3);
        idle();
        MediaFormFragment mediaPage = (MediaFormFragment) page(MediaFormFragment.categoryId);
        ListView list = (ListView) mediaPage.getView().findViewById(R.id.listMedia);

        // Row 0 of the media list adds media; its chooser offers item 0 to pick from the gallery,
        // item 1 to take a photo and item 2 to record a video.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentFilter gallery = new IntentFilter(Intent.ACTION_GET_CONTENT);
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        gallery.addDataType("video/*");
        // IntentFilter.match returns a negative code when the intent does not fit, so this checks
        // for a GET_CONTENT, openable, video intent.
        assertTrue(gallery.match(app.getContentResolver(), shadowOf(form).getNextStartedActivityForResult().intent, false, "") >= 0);

        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult photo = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        // The result carries no data, so the form has to keep the photo it asked the camera to
        // write.
        shadowOf(form).receiveResult(photo.intent, Activity.RESULT_OK, null);

        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult video = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        shadowOf(form).receiveResult(video.intent, Activity.RESULT_OK, null);

        // Rows 1 and 2 of the list hold these two media in order: the photo first, then the video,
        // whose URI's last segment starts with "vid-".
        assertEquals(2, mediaPage.getMedia().size());
        assertEquals(Media.IMAGE, mediaPage.getMedia().get(0).getMediaType());
        Media recorded = mediaPage.getMedia().get(1);
        assertTrue(recorded.getMediaUri().getLastPathSegment().startsWith("vid-"));

        // The video row is built while AsyncTasks still run on their normal executor; then tasks
        // run inline, and a row first bound to the photo is rebound to the video. After idle the
        // rebound row must show the very same Bitmap object as the first video row.
        View videoRow = list.getAdapter().getView(2, null, list);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        View row = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(2, row, list);
        idle();
        assertSame(preview(videoRow), preview(row));

        // Tapping a video preview plays it in VideoActivity, passing the URI as a string in
        // "fileRes".
        videoRow.findViewById(R.id.mediaPreview).performClick();
        Intent play = shadowOf(form).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(recorded.getMediaUri().toString(), play.getStringExtra("fileRes"));

        // A plain row click opens a dialog whose EditText sets the media title once confirmed.
        list.performItemClick(videoRow, 2, 2);
        AlertDialog titleDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(titleDialog).getView()).setText("Gate camera");
        confirm();
        assertEquals("Gate camera", recorded.getMediaText());

        // Deleting row 1, the photo, and confirming leaves only the recorded video.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(1, mediaPage.getMedia().size());
        assertEquals(recorded, mediaPage.getMedia().get(0));
    }

    @Test
    public void mapRowNeedsPlayServicesAndATapOnTheMapSetsTheLocation() {
        openForm();
        QuestionView map = question(BASIC, "incident_location");
        // With no store package installed, the map row shows the store-missing notice instead of
        // opening the map.
        map.performClick();
        assertEquals(app.getString(R.string.play_store_not_found_message_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        map.performClick();
        assertEquals(app.getString(R.string.play_store_services_not_found_message_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Services at version 1 are older than the app's required google_play_services_version, so
        // the notice asks for an update; installing the required version lets the map open.
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(services);
        map.performClick();
        assertEquals(app.getString(R.string.play_store_services_update_message_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        services.versionCode = app.getResources().getInteger(R.integer.google_play_services_version);
        shadowOf(app.getPackageManager()).installPackage(services);
        map.performClick();
        Intent mapIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(MapView.class.getName(), mapIntent.getComponent().getClassName());

        MapView mapScreen = Robolectric.buildActivity(MapView.class, mapIntent).setup().get();
        idle();
        View world = mapScreen.findViewById(android.R.id.content);
        world = ((android.view.ViewGroup) world).getChildAt(0);
        // A touch-up at three quarters of the width and a quarter of the height picks a point; the
        // map screen then finishes, and the form shows that point with five decimals.
        world.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                world.getWidth() * 0.75f, world.getHeight() * 0.25f, 0));
        assertTrue(mapScreen.isFinishing());
        assertEquals("45.00000, 90.00000", ((TextView) map.getInputView()).getText().toString());
        assertEquals(45.0, ((LatLng) answer(BASIC, "incident_location")).latitude, 1e-9);

        // Choosing a country by the search text "ser" and then its first city asks whether to move
        // the location; confirming replaces the map point with the city's coordinates and clears
        // the from-map flag.
        question(BASIC, "incident_country").performClick();
        pickOption("ser", 0);
        question(BASIC, "incident_city").getInputView().performClick();
        pickOption(null, 0);
        assertEquals(app.getString(R.string.city_changed_message_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        assertEquals(44.81254, ((LatLng) answer(BASIC, "incident_location")).latitude, 1e-9);
        assertNotNull(Values.Location.get());
        assertFalse(Values.Location.isSetFromMap());
    }
}
