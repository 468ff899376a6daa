/*
 * Shows one category of incident-report questions in a QuestionList and keeps the answers given so
 * far in a map keyed by question id. The FormAdapter, built once the layout is inflated, writes
 * through addAnswer and reads through getAnswer. Each change on the basic-information category
 * recomputes whether that category is complete and tells the parent adapter to enable or disable
 * the full form. Completion compares the stored answer count with the category's question count.
 */
package co.quarevio.imc.activity.incident_reporting.form;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import co.quarevio.imc.App;
import co.quarevio.imc.R;
import co.quarevio.imc.activity.incident_reporting.FormFragmentsAdapter;
import co.quarevio.imc.client.model.Answer;
import co.quarevio.imc.client.model.Question;
import co.quarevio.imc.client.model.QuestionsCategory;
import co.quarevio.imc.utilities.Action;
import co.quarevio.imc.utilities.ActionEx;
import co.quarevio.imc.widget.LayoutFragment;
import co.quarevio.imc.widget.QuestionList;
import co.quarevio.imc.widget.QuestionView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IncidentReportFormFragment extends LayoutFragment {
	boolean activated = false;
	private QuestionList mQuestionsList;
	private FormAdapter mFormAdapter;
	private FormFragmentsAdapter mParentAdapter;
	private final String mTitle;
	private final ArrayList<Question> mCategorizedQuestions;
	private final String mCategoryId;
	private final ActionEx<FormFragmentsAdapter.FragmentType> mSelectSecurityOrSafety;
	private final Action mGoToNextCategory;
	/**
	 * Keeps insertion order by question id; answering a question again keeps its place, while
	 * clearing it and answering again moves it to the end.
	 */
	private Map<String, Answer> mAnsweredQuestions = new LinkedHashMap<String, Answer>();

	public IncidentReportFormFragment(
			FormFragmentsAdapter parentAdapter, String title,
			ArrayList<Question> categoryQuestions, String categoryId,
			ActionEx<FormFragmentsAdapter.FragmentType> selectSecurityOrSafety,
			Action goToNextCategory) {
		super();
		mParentAdapter = parentAdapter;
		mTitle = title;
		mCategorizedQuestions = categoryQuestions;
		mCategoryId = categoryId;
		mSelectSecurityOrSafety = selectSecurityOrSafety;
		mGoToNextCategory = goToNextCategory;
	}

	/**
	 * Prefills the reporter-name field with the session's full name only when the field is empty,
	 * so a name the user typed survives the page being shown again; before inflation the list is
	 * null and nothing happens.
	 */
	@Override
	public void onShowed() {
		if (mQuestionsList != null) {
			QuestionView v = mQuestionsList
					.getQuestionViewById(Question.REPORTED_BY_NAME);
			if (v != null) {
				TextView tv = (TextView) v.getInputView();
				if (tv != null) {
					if (tv.getText().length() <= 0) {
						tv.setText(App.Session.getFullName());
					}
				}
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.incident_report_form_fragment;
	}

	@Override
	public int getPageTitleId() {
		return 0;
	}

	@Override
	public int getIconResId() {
		return 0;
	}

	@Override
	public String getPageTitle() {
		return mTitle;
	}

	public String getCategoryId() {
		return mCategoryId;
	}

	/**
	 * Fails fast if the layout lacks the questions list or the fragment is detached, because the
	 * adapter needs both a host context and a list to bind to.
	 */
	@Override
	public void onInflated(ViewGroup container, ViewGroup fragment) {
		mQuestionsList = (QuestionList) fragment
				.findViewById(R.id.questionsList);
		if (mQuestionsList == null) {
			throw new IllegalStateException("Questions list view not found!");
		}

		Activity activity = getActivity();
		if (activity == null) {
			throw new IllegalStateException("Host activity is null!");
		}

		mFormAdapter = new FormAdapter(activity, this, mCategorizedQuestions,
				mSelectSecurityOrSafety, mGoToNextCategory);

		mQuestionsList.setAdapter(mFormAdapter);
	}

	private void ensureAnswersMapInitialized() {
		if (mAnsweredQuestions == null) {
			throw new IllegalStateException(
					"Answers map is not initialized! (category='"
							+ getPageTitle() + "'");
		}
	}

	void addAnswer(String questionId, Answer answer) {
		ensureAnswersMapInitialized();
		// An invalid answer removes the entry instead of being stored, so the map only counts
		// questions with usable answers, which checkInputs relies on.
		if (answer.isValid()) {
			mAnsweredQuestions.put(questionId, answer);
		} else {
			mAnsweredQuestions.remove(questionId);
		}

		if (isFirstFragment()) {
			mParentAdapter.setFullFormEnabled(isFilled());
		}
	}

	Answer getAnswer(String questionId) {
		ensureAnswersMapInitialized();
		Answer answer = mAnsweredQuestions.get(questionId);
		// Callers get an empty Answer rather than null for questions not yet answered.
		return answer == null ? new Answer() : answer;
	}

	public Map<String, Answer> getAnswers() {
		ensureAnswersMapInitialized();
		// Returns the map object itself, so changes a caller makes to it show up in this
		// fragment's completion checks.
		return mAnsweredQuestions;
	}

	public void setAnswers(Map<String, Answer> answers) {
		ensureAnswersMapInitialized();
		mAnsweredQuestions = answers;
	}

	private boolean isFirstFragment() {
		return QuestionsCategory.BASIC_INFORMATION_ID.equals(getCategoryId());
	}

	enum State {
		ALL_INPUTS_FILLED, ZERO_INPUTS_FILLED, ONE_OR_MORE_INPUTS_FILLED;
	}

	/**
	 * Counts come from the category registry, not from the list given to the constructor. With 5
	 * questions: 5 answers gives ALL_INPUTS_FILLED, 0 gives ZERO_INPUTS_FILLED, 3 gives
	 * ONE_OR_MORE_INPUTS_FILLED; a category with no questions and no answers counts as all filled
	 * because equality is tested first.
	 */
	private State checkInputs() {
		QuestionsCategory category = QuestionsCategory.getCategoryById(getCategoryId());
		int questionsCount = category.questions.size();
		int answeredQuestionsCount = mAnsweredQuestions.size();

		return answeredQuestionsCount == questionsCount ? State.ALL_INPUTS_FILLED
				: answeredQuestionsCount == 0 ? State.ZERO_INPUTS_FILLED
				: State.ONE_OR_MORE_INPUTS_FILLED;
	}

	@Override
	public String getFragmentId() {
		return "category#" + getCategoryId();
	}

	/**
	 * Basic information must be fully answered; any other category is filled once it has at least
	 * one answer, so 1 of 8 answered passes on a later page but not on the first.
	 */
	@Override
	public boolean isFilled() {
		State state = checkInputs();
		return isFirstFragment() ? State.ALL_INPUTS_FILLED.equals(state)
				: State.ONE_OR_MORE_INPUTS_FILLED.equals(state)
				|| State.ALL_INPUTS_FILLED.equals(state);
	}
}
