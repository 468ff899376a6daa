/*
 * Renders one question row of an incident form and reports each edit of its answer to the owning
 * FormAdapter. The constructor builds the label and a bottom divider once. setInputView can then
 * be called again and again to rebind the same row: it undoes the previous question's listeners
 * and label styling, builds an input view suited to the question type, fills it from the saved
 * answer, and wires it so every edit reaches FormAdapter.onAnswerChanged through
 * notifyAnswerChange. Country and city questions share the adapter's selectedCountry. Map and city
 * questions share the stored location in Values.Location and QuestionsAdapter.
 */
package co.quarevio.imc.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import co.quarevio.imc.R;
import co.quarevio.imc.Values;
import co.quarevio.imc.activity.MapView;
import co.quarevio.imc.activity.incident_reporting.form.FormAdapter;
import co.quarevio.imc.client.model.Answer;
import co.quarevio.imc.client.model.City;
import co.quarevio.imc.client.model.Country;
import co.quarevio.imc.client.model.IncidentType;
import co.quarevio.imc.client.model.Question;
import co.quarevio.imc.client.model.QuestionType;
import co.quarevio.imc.utilities.DateTimeUtils;
import co.quarevio.imc.utilities.GooglePlayServicesHelper;
import co.quarevio.imc.utilities.LatLngs;
import co.quarevio.imc.utilities.Utilities;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.internal.LazilyParsedNumber;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Date;

/**
 * The label's layout params are cast to RelativeLayout.LayoutParams and the children are placed
 * with RelativeLayout rules, so this row must lay out its children as a RelativeLayout does.
 */
public class QuestionView extends ResourceAwareView {

    /*
    Constants
     */
    public static final int WRAP_CONTENT = RelativeLayout.LayoutParams.WRAP_CONTENT;
    public static final int MATCH_PARENT = RelativeLayout.LayoutParams.MATCH_PARENT;

    /**
     * One params instance is shared by every row: full width, height wrapping the content, of the
     * AbsListView kind so the row can sit directly in a list.
     */
    static final AbsListView.LayoutParams LAYOUT_PARAMS = new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

    private static final String TAG = "QuestionView";

    /**
     * Static and shared by all rows, so it only means something during a single setInputView call:
     * that call resets it, the type branch adjusts it, and addInputView reads it.
     */
    static LayoutRecord layoutRules = new LayoutRecord();
    /**
     * Receives every answer change and also holds selectedCountry, which links a COUNTRY question
     * to a later CITY picker.
     */
    private FormAdapter mParentAdapter;
    private final Context mContext;
    /**
     * The input for the currently bound question; it is replaced and removed on each rebind.
     */
    private View mInputView;
    /**
     * Set only when a CITY question is bound; setInputView removes it from the row before building
     * the next input.
     */
    private View mEditCityBtn;
    private TextView mLabel;
    /**
     * Type and id of the last bound question; both stay null until setInputView runs once.
     */
    private QuestionType mQuestionType;
    private String mQuestionId;
    private Activity mHostActivity;

    /**
     * init runs in the constructor, so mLabel exists before any setLabel or setInputView call.
     */
    public QuestionView(Context context, FormAdapter parentAdapter) {
        super(context);
        mContext = context;
        mParentAdapter = parentAdapter;
        init();
    }

    public QuestionView setHostActivity(Activity activity) {
        mHostActivity = activity;
        return this;
    }

    /**
     * The null check only matters before init has run; after construction mLabel is always set.
     * Returns this so calls can be chained.
     */
    public QuestionView setLabel(CharSequence title) {
        if (mLabel != null) {
            mLabel.setText(title);
        }
        return this;
    }

    /**
     * Answer data is read only when answer.isValid(), and it is cast to the type each branch
     * expects: Boolean for CHECKBOX, Number for NUMBER, Date for DATE and TIME, Country, City,
     * LatLng for MAP, IncidentType, and String for TEXT_AREA and the default. Data of another type
     * throws ClassCastException.
     */
    public QuestionView setInputView(final Question question, final Answer answer) {
        // A recycled row still holds the previous question's input, so it must go before a new one
        // is added.
        if (mInputView != null)
            removeView(mInputView);
        // The city edit button, the row and label listeners and the label style set for the
        // previous question go too.
        removeView(mEditCityBtn);
        // setOnClickListener turns clickable on but clearing the listener does not turn it off, so
        // the flag is reset explicitly; otherwise an old row would still look tappable.
        setOnClickListener(null);
        setClickable(false);
        mLabel.setOnClickListener(null);
        mLabel.setClickable(false);
        // Restores the default label look, which the CHECKBOX branch overrides; addRule with 0
        // removes the CENTER_VERTICAL rule that CHECKBOX adds.
        mLabel.setTextColor(getColor(R.color.form_label_textColor));
        TextViews.setTextSize(mLabel, R.dimen.form_textSize_normal);
        mLabel.setPadding(mLabel.getPaddingLeft(), getDimension(R.dimen.form_question_padding_top),
                mLabel.getPaddingRight(), 0);
        ((RelativeLayout.LayoutParams) mLabel.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 0);

        // Without this reset, the previous type's width, position or rightMargin (such as the CITY
        // margin) would carry over into the next input.
        layoutRules.reset();

        mQuestionId = question.id;
        // Any type without a case of its own falls to the default single-line text input.
        mQuestionType = QuestionType.fromInt(question.type);
        switch (mQuestionType) {
            case CHECKBOX:
                final CheckBox checkBox = new CheckBox(mContext);
                checkBox.setButtonDrawable(R.drawable.checkbox);
                // The checkbox keeps its natural width and sits on the label's line at the right,
                // not below it.
                layoutRules.setWidth(WRAP_CONTENT);
                layoutRules.setPosition(LayoutRecord.Position.INLINE_RIGHT);

                if (answer.isValid())
                    checkBox.setChecked((Boolean) answer.data);

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking reports null rather than false, so an unchecked box counts as
                        // no answer: checking sends true, unchecking sends null.
                        Boolean answer = isChecked ? true : null;
                        notifyAnswerChange(checkBox, question, answer);
                    }
                });

                // A tap anywhere on the row is forwarded to the checkbox; performClick toggles it,
                // which fires the change listener above.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.performClick();
                    }
                });

                addInputView(checkBox, question);


                // Set label view properties for this question type
                mLabel.setTextColor(getColor(R.color.form_textColor));
                TextViews.setTextSize(mLabel, R.dimen.form_textSize_large);
                mLabel.setPadding(
                        mLabel.getPaddingLeft(),
                        0,
                        mLabel.getPaddingRight(),
                        0
                );
                ((RelativeLayout.LayoutParams) mLabel.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

                break;

            case NUMBER:
                final EditText numberInput = new EditText(mContext);
                TextViews.setText(numberInput, 0, R.color.form_textColor);
                TextViews.setHint(numberInput, R.string.tap_to_set, R.color.form_hint_textColor);
                TextViews.setTextSize(numberInput, R.dimen.form_textSize_large);
                // Brings up the numeric keyboard and turns off suggestions, so only digits reach
                // the listener.
                numberInput.setInputType(
                        InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                if (answer.isValid())
                    numberInput.setText(((Number) answer.data).toString());

                // Empty text reports null. Otherwise the string is wrapped in Gson's
                // LazilyParsedNumber, which defers parsing until a numeric getter is called, so
                // "42" is reported as a Number whose toString is "42".
                numberInput.addTextChangedListener(new TextObserver() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        String valStr = s.toString();
                        Number number = null;
                        if (!TextUtils.isEmpty(valStr))
                            number = new LazilyParsedNumber(valStr);
                        notifyAnswerChange(numberInput, question, number);
                    }
                });

                addInputView(numberInput, question);

                break;

            case DATE:
                // A plain TextView cannot be edited, so the only way to change the value is the
                // picker opened by a tap on the row.
                final TextView dateInput = new TextView(mContext);

                TextViews.setText(dateInput, 0, R.color.form_textColor);
                TextViews.setHint(dateInput, R.string.tap_to_set, R.color.form_hint_textColor);
                TextViews.setTextSize(dateInput, R.dimen.form_textSize_large);
                dateInput.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);

                // With no saved answer, the picker opens on the current date.
                Date date = new Date();
                if (answer.isValid()) {
                    date = (Date) answer.data;
                    dateInput.setText(DateTimeUtils.formatDate(date));
                }

                // These values are read once at bind time and only seed the dialog; the dialog
                // tracks later choices itself because the same instance is shown on every tap.
                int year = DateTimeUtils.getYear(date);
                int month = DateTimeUtils.getMonth(date);
                int day = DateTimeUtils.getDay(date);

                setOnClickListener(new OnClickListener() {

                    // The dialog is built in a field initializer of the listener, so it is created
                    // during setInputView, not on the tap. DatePickerDialog uses a zero-based
                    // month, and getMonth and getDate are used with that same convention.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The visible text and the reported answer come from the same Date, so
                            // they cannot drift apart.
                            Date newDate = DateTimeUtils.getDate(year, monthOfYear, dayOfMonth);
                            dateInput.setText(DateTimeUtils.formatDate(newDate));
                            notifyAnswerChange(dateInput, question, newDate);
                        }
                    }, year, month, day);

                    @Override
                    public void onClick(View v) {
                        datePickerDialog.show();
                    }
                });

                addInputView(dateInput, question);
                break;

            case TIME:
                final TextView timeInput = new TextView(mContext);

                TextViews.setText(timeInput, 0, R.color.form_textColor);
                TextViews.setHint(timeInput, R.string.tap_to_set, R.color.form_hint_textColor);
                TextViews.setTextSize(timeInput, R.dimen.form_textSize_large);
                timeInput.setInputType(InputType.TYPE_DATETIME_VARIATION_TIME);

                // As with DATE, the picker opens on the current time when there is no saved
                // answer.
                Date time = new Date();
                if (answer.isValid()) {
                    time = (Date) answer.data;
                    timeInput.setText(DateTimeUtils.formatTime(time));
                }

                int hour = DateTimeUtils.getHour(time);
                int minute = DateTimeUtils.getMinute(time);
                // The picker always uses the 24-hour clock.
                boolean is24Hour = true;

                setOnClickListener(new OnClickListener() {

                    TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                            // The Date is built from the hour and minute alone; the result is both
                            // shown and reported.
                            Date newTime = DateTimeUtils.getDate(hourOfDay, minuteOfHour);
                            timeInput.setText(DateTimeUtils.formatTime(newTime));
                            notifyAnswerChange(timeInput, question, newTime);
                        }
                    }, hour, minute, is24Hour);

                    @Override
                    public void onClick(View v) {
                        timePickerDialog.show();
                    }
                });

                addInputView(timeInput, question);
                break;

            case COUNTRY:

                final TextView countryInput = new TextView(mContext);
                // The prompt is set as the text, not as a hint, so it stays visible until a
                // country is chosen.
                TextViews.setText(countryInput, R.string.select_country, R.color.form_textColor);
                TextViews.setHint(countryInput, 0, R.color.form_hint_textColor);
                TextViews.setTextSize(countryInput, R.dimen.form_textSize_large);
                countryInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                if (answer.isValid()) {
                    Country prevSelectedCountry = (Country) answer.data;
                    // Restoring a saved country also updates the adapter, so a city picker opened
                    // later offers that country's cities even if this row was never tapped.
                    mParentAdapter.selectedCountry = prevSelectedCountry;
                    countryInput.setText(prevSelectedCountry.title);
                }

                // The country list is read once at bind time, and the dialog below keeps that
                // list.
                final ArrayList<Country> countries = Values.countries;

                this.setOnClickListener(new OnClickListener() {

                    // Built once per bind, when the listener object is created.
                    OptionSelectionDialog<Country>
                            countryPickerDialog = new OptionSelectionDialog<Country>(
                            mContext,
                            getString(R.string.country_picker_title),
                            countries,
                            getString(R.string.no_countries_found_picker_msg),
                            new OptionSelectionDialog.OnSelectionListener<Country>() {
                                @Override
                                public void onSelected(Country country, String name) {
                                    countryInput.setText(name);
                                    // selectedCountry is updated before the change is reported, so
                                    // a city picker opened afterwards lists the new country's
                                    // cities.
                                    mParentAdapter.selectedCountry = country;
                                    notifyAnswerChange(countryInput, question, country);
                                }
                            }
                    );

                    @Override
                    public void onClick(View v) {
                        countryPickerDialog.show();
                    }
                });

                addInputView(countryInput, question);
                break;

            case CITY:

                final EditText cityInput = new EditText(mContext);
                TextViews.setText(cityInput, 0, R.color.form_textColor);
                TextViews.setHint(cityInput, R.string.select_city, R.color.form_textColor);
                TextViews.setTextSize(cityInput, R.dimen.form_textSize_large);
                // TYPE_NULL keeps the keyboard from opening, so a tap only opens the picker;
                // suggestion mode below changes this.
                cityInput.setInputType(InputType.TYPE_NULL);

                if (answer.isValid()) {
                    City prevSelectedCity = (City) answer.data;
                    cityInput.setText(prevSelectedCity.title);
                }

                // One listener is shared by the label and the input, and suggestion mode hands it
                // back to the input when it switches back to selection mode.
                final View.OnClickListener showCityPicker = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<City> cities;
                        // The country is read on each tap, not at bind time. A missing country or
                        // city list gives an empty list, shown with the select-country-first
                        // message.
                        Country country = mParentAdapter.selectedCountry;
                        if (country == null || country.cities == null) {
                            cities = new ArrayList<>();
                        } else {
                            cities = country.cities;
                        }

                        OptionSelectionDialog<City>
                                cityPickerDialog = new OptionSelectionDialog<City>(
                                mContext,
                                getString(R.string.city_picker_title),
                                cities,
                                getString(R.string.select_country_first_msg),
                                new OptionSelectionDialog.OnSelectionListener<City>() {
                                    @Override
                                    public void onSelected(City city, String title) {
                                        cityInput.setText(title);
                                        // Coordinates are applied before the answer is reported.
                                        trySetCityCoordinates(city.getCoordinates());
                                        notifyAnswerChange(cityInput, question, city);
                                    }

                                    private void trySetCityCoordinates(final LatLng coordinates) {
                                        // If the location came from the map, the user is asked
                                        // before the city's coordinates replace it. Otherwise the
                                        // city's coordinates are applied at once.
                                        if (!Values.Location.isSetFromMap()) {
                                            setCityCoordinates(coordinates);
                                        } else {
                                            // Location was set from the map before. Ask whether to replace it with the city coordinates.
                                            new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                                                    .setMessage(getString(R.string.city_changed_message_content))
                                                    .setTitle(getString(R.string.city_changed_message_title))
                                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            setCityCoordinates(coordinates);
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }

                                    // Writes the same coordinates to Values.Location and to
                                    // QuestionsAdapter.
                                    private void setCityCoordinates(LatLng coordinates) {
                                        Values.Location.set(coordinates, false);
                                        QuestionsAdapter.setLocation(coordinates);
                                    }
                                }
                        );
                        cityPickerDialog.show();
                    }
                };

                mLabel.setOnClickListener(showCityPicker);
                cityInput.setOnClickListener(showCityPicker);

                // Keeps the input clear of the square edit button, whose side is also
                // form_question_minHeight. It must be set before addInputView, which reads
                // layoutRules.
                layoutRules.rightMargin = getDimension(R.dimen.form_question_minHeight);
                addInputView(cityInput, question);

                // "Edit" button switching the city input between selection and free-text suggestion mode
                RelativeLayout.LayoutParams editCityBtnLP = new RelativeLayout.LayoutParams(
                        getDimension(R.dimen.form_question_minHeight),
                        getDimension(R.dimen.form_question_minHeight)
                );
                editCityBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                final ImageView editCityBtn = new ImageView(mContext);
                // The mode lives in the button's tag and starts at 0, which EditModeSwitcher reads
                // as SELECTION_MODE.
                editCityBtn.setTag(R.id.cityEditMode, 0);   // selection mode
                editCityBtn.setBackgroundColor(getColor(R.color.tab_bg));
                editCityBtn.setImageDrawable(getDrawable(R.drawable.edit_icon));
                editCityBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                editCityBtn.setLayoutParams(editCityBtnLP);

                // Toggles the city input between picker mode, with no keyboard and a tap opening
                // the list, and typed mode, where each edit is reported as City.suggest of the
                // text, or null when the text is empty.
                class EditModeSwitcher implements OnClickListener {

                    static final int SELECTION_MODE = 0;
                    static final int SUGGESTION_MODE = 1;

                    public static final String TAG = "EditModeSwitcher";

                    final TextObserver suggestedCityNameObserver = new TextObserver() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            String suggestedCityName = s.toString();
                            City suggestedCity = null;
                            if (!TextUtils.isEmpty(suggestedCityName))
                                suggestedCity = City.suggest(suggestedCityName);
                            notifyAnswerChange(cityInput, question, suggestedCity);
                        }
                    };

                    int getEditMode() {
                        // The tag holds a boxed Integer, set at creation and on every switch, so
                        // the cast to int always unboxes a value.
                        return (int) editCityBtn.getTag(R.id.cityEditMode);
                    }

                    void setEditMode(int mode) {
                        Log.v(
                                TAG, "Mode changed to: " +
                                        (mode == SELECTION_MODE ? "[selection]" : "[suggestion]")
                        );
                        editCityBtn.setTag(R.id.cityEditMode, mode);
                    }

                    @Override
                    public void onClick(View v) {
                        final int currentMode = getEditMode();

                        // The observer is attached before the text is cleared, so setText("")
                        // fires it once with empty text and reports null, which drops the
                        // previously selected city.
                        if (currentMode == SELECTION_MODE) {
                            setEditMode(EditModeSwitcher.SUGGESTION_MODE);
                            cityInput.addTextChangedListener(suggestedCityNameObserver);

                            cityInput.setText("");
                            cityInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            cityInput.setOnClickListener(null);
                            cityInput.requestFocus();

                            // Open Keyboard
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // mInputView is cityInput here, because addInputView stored it before
                            // this button was created.
                            imm.showSoftInput(mInputView, InputMethodManager.SHOW_IMPLICIT);
                        } else {
                            setEditMode(SELECTION_MODE);
                            // The text is cleared while the observer is still attached, so leaving
                            // typed mode also reports null before the observer is removed.
                            cityInput.setText("");
                            cityInput.setInputType(InputType.TYPE_NULL);
                            cityInput.removeTextChangedListener(suggestedCityNameObserver);
                            // Gives the input its picker-on-tap behaviour back.
                            cityInput.setOnClickListener(showCityPicker);
                        }
                    }
                }
                editCityBtn.setOnClickListener(new EditModeSwitcher());
                // Kept in the field so the next setInputView removes it.
                addView(mEditCityBtn = editCityBtn);

                break;

            case MAP:
                final TextView geoCoordinatesInput = new TextView(mContext);
                geoCoordinatesInput.setTextColor(getColor(R.color.form_textColor));
                TextViews.setTextSize(geoCoordinatesInput, R.dimen.form_textSize_large);

                // Shows the saved coordinates if there are any, otherwise the current stored
                // location, otherwise a no-location message. The map itself is opened by a tap on
                // the row.
                if (answer.isValid()) {
                    final LatLng coords = (LatLng) answer.data;
                    geoCoordinatesInput.setText(LatLngs.format(coords));
                } else {
                    LatLng currentLocation = Values.Location.get();
                    if (currentLocation != null)
                        geoCoordinatesInput.setText(LatLngs.format(currentLocation));
                    else
                        geoCoordinatesInput.setText(getString(R.string.no_current_location));
                }

                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map activity starts only when the Play services check returns true.
                        // Problems are shown to the user through the callback's dialogs.
                        if (isPlayStoreFound())
                            mContext.startActivity(new Intent(mContext, MapView.class));
                    }

                    private boolean isPlayStoreFound() {
                        // The minimum Play services version comes from an integer resource.
                        int requiredVerCode = getInteger(R.integer.google_play_services_version);
                        return GooglePlayServicesHelper.checkForPlayServices(mContext, requiredVerCode,
                                new GooglePlayServicesHelper.Callback() {
                                    @Override
                                    public void onCompleted(Status status) {
                                        // Any status other than these three shows no dialog.
                                        switch (status) {
                                            case PLAY_STORE_MISSING:
                                                showPlayStoreNotFoundNotice();
                                                break;
                                            case PLAY_SERVICES_MISSING:
                                                showPlayStoreServicesNotFoundNotice();
                                                break;
                                            case PLAY_SERVICES_UPDATE_REQUIRED:
                                                showPlayStoreUpdateRequiredNotice();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    private void showPlayStoreNotFoundNotice() {
                                        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                                                .setMessage(getString(R.string.play_store_not_found_message_content))
                                                .setTitle(getString(R.string.play_store_not_found_message_title))
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }

                                    private void showPlayStoreServicesNotFoundNotice() {
                                        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                                                .setMessage(getString(R.string.play_store_services_not_found_message_content))
                                                .setTitle(getString(R.string.play_store_services_not_found_message_title))
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }

                                    private void showPlayStoreUpdateRequiredNotice() {
                                        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                                                .setMessage(getString(R.string.play_store_services_update_message_content))
                                                .setTitle(getString(R.string.play_store_services_update_message_title))
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                });
                    }
                });

                // Publishes this row's text view through a static field of QuestionsAdapter; each
                // MAP bind replaces the reference.
                QuestionsAdapter.coordinatesInput = geoCoordinatesInput;
                addInputView(geoCoordinatesInput, question);

                break;

            case INCIDENT_TYPE:
                final View layout = LayoutInflater.from(mContext).inflate(R.layout.safety_security, null);
                final SegmentedGroup segmentedToggle = (SegmentedGroup) layout.findViewById(R.id.segmented);
                segmentedToggle.setTintColor(getColor(R.color.light_blue), getColor(R.color.white));

                // The listener is attached before the checked state is restored, so restoring it
                // reports an answer even without a user action. Any checked id other than
                // R.id.security reports SAFETY.
                segmentedToggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        IncidentType answer = IncidentType.SAFETY;
                        if (R.id.security == checkedId)
                            answer = IncidentType.SECURITY;

                        notifyAnswerChange(segmentedToggle, question, answer);
                    }
                });

                if (answer.isValid()) {
                    // getViewId gives the radio button for the saved type; if no such button is
                    // found, nothing is checked and nothing is reported.
                    final RadioButton radioButton = (RadioButton) segmentedToggle.findViewById(((IncidentType) answer.data).getViewId());
                    if (radioButton != null) {
                        radioButton.setChecked(true);
                    }
                } else {
                    ((RadioButton) segmentedToggle.getChildAt(0)).setChecked(true);
                }

                addInputView(segmentedToggle, question);

                break;

            case TEXT_AREA:

                final TextArea textArea = new TextArea(mContext);

                TextViews.setText(textArea, 0, R.color.form_textColor);
                TextViews.setHint(textArea, R.string.tap_to_answer, R.color.form_hint_textColor);
                TextViews.setTextSize(textArea, R.dimen.form_textSize_large);

                if (answer.isValid()) {
                    textArea.setText((String) answer.data);
                }

                // Every edit reports the full text. An empty field reports "" rather than null,
                // unlike NUMBER.
                textArea.addTextChangedListener(new TextObserver() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        notifyAnswerChange(textArea, question, s.toString());
                    }
                });

                addInputView(textArea, question);
                break;

            default:
                // The fallback is a single-line text field with suggestions off. Like TEXT_AREA,
                // it reports the full text, including "", on every edit.
                final EditText textView = new EditText(mContext);

                TextViews.setText(textView, 0, R.color.form_textColor);
                TextViews.setHint(textView, R.string.tap_to_answer, R.color.form_hint_textColor);
                TextViews.setTextSize(textView, R.dimen.form_textSize_large);
                textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                if (answer.isValid()) {
                    textView.setText((String) answer.data);
                }

                textView.addTextChangedListener(new TextObserver() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        notifyAnswerChange(textView, question, s.toString());
                    }
                });

                addInputView(textView, question);
                break;
        }

        return this;
    }

    /**
     * Places the input relative to the label through the label's generated id, using whatever
     * layoutRules the calling branch set. The two tags let code that holds only the input view
     * find its Question and its row.
     */
    private void addInputView(View inputView, Question question) {
        mInputView = inputView;

        RelativeLayout.LayoutParams inputViewLP = layoutRules.layoutRelativeTo(mLabel.getId());
        mInputView.setPadding(
                getDimension(R.dimen.form_question_padding_left_right),
                0,
                getDimension(R.dimen.form_question_padding_left_right),
                getDimension(R.dimen.form_question_padding_bottom)
        );
        mInputView.setLayoutParams(inputViewLP);

        mInputView.setTag(R.id.questionTag, question);
        mInputView.setTag(R.id.questionView, this);
        addView(mInputView);
    }

    /**
     * The log shows String.valueOf of the answer, so a null answer is logged as "null", but the
     * adapter receives the raw object, including null.
     */
    void notifyAnswerChange(View input, Question question, Object ans) {
        String answer = String.valueOf(ans);
        Log.i(TAG, "Changed answer: question=\"" + question.title + "\", answer=\"" + answer + "\"");
        mParentAdapter.onAnswerChanged(question, ans);
    }

    public View getInputView() {
        return mInputView;
    }

    /**
     * The generated id is needed because the input's relative layout rules refer to the label by
     * id. The padding and colour set here match what setInputView restores on every rebind.
     */
    void addLabel() {
        mLabel = new TextView(mContext);
        mLabel.setId(Utilities.generateViewId());
        mLabel.setPadding(getDimension(R.dimen.form_question_padding_left_right),
                getDimension(R.dimen.form_question_padding_top),
                getDimension(R.dimen.form_question_padding_left_right),
                0);

        mLabel.setTextColor(getColor(R.color.form_label_textColor));
        TextViews.setTextSize(mLabel, R.dimen.form_textSize_normal);
        this.addView(mLabel);
    }

    /**
     * Spans the full width and sits at the bottom edge whatever input is bound.
     */
    void addDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(getColor(R.color.form_divider_color));
        RelativeLayout.LayoutParams dividerLP = new RelativeLayout.LayoutParams(
                MATCH_PARENT, getDimension(R.dimen.form_divider_height));
        dividerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        divider.setLayoutParams(dividerLP);
        addView(divider);
    }

    /**
     * The minimum height keeps short inputs such as the checkbox at the standard row height. The
     * label is created here, so setInputView can rely on it.
     */
    private void init() {

        this.setLayoutParams(LAYOUT_PARAMS);
        this.setMinimumHeight((int) getResources().getDimension(R.dimen.form_question_minHeight));

        addLabel();
        addDivider();
    }

    /**
     * Null until the first setInputView.
     */
    public QuestionType getType() {
        return mQuestionType;
    }

    /**
     * Null until the first setInputView; after that, the id of the last bound question.
     */
    public String getQuestionId() {
        return mQuestionId;
    }
}
