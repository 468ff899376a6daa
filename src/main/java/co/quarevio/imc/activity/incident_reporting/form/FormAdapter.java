/*
 * Feeds one category's questions to a list widget as QuestionView rows and sends each answer
 * change back to the owning IncidentReportFormFragment, which keeps the answer map. Rows are bound
 * from that fragment's stored answers, so a rebuilt or recycled row shows the last saved value.
 * When an incident-type question is answered, the chosen type is mapped to a fragment type and
 * passed to the security-or-safety callback.
 */
package co.quarevio.imc.activity.incident_reporting.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.imc.activity.incident_reporting.FormFragmentsAdapter;
import co.quarevio.imc.client.model.Answer;
import co.quarevio.imc.client.model.IncidentType;
import co.quarevio.imc.client.model.Question;
import co.quarevio.imc.client.model.QuestionType;
import co.quarevio.imc.utilities.Action;
import co.quarevio.imc.utilities.ActionEx;
import co.quarevio.imc.widget.QuestionView;
import co.quarevio.imc.widget.QuestionsAdapter;

import java.util.ArrayList;

public class FormAdapter extends QuestionsAdapter {
	public static final boolean AUTO_GO_TO_NEXT_CATEGORY = false;

	private Context mContext;
	private IncidentReportFormFragment mParentFragment;
	private ArrayList<Question> mQuestions;
	private ActionEx<FormFragmentsAdapter.FragmentType> mSelectSecurityOrSafety;
	private Action mGoToNextCategory;

	public FormAdapter(Context context, IncidentReportFormFragment parent,
					   ArrayList<Question> categorizedQuestions,
					   ActionEx<FormFragmentsAdapter.FragmentType> selectSecurityOrSafety,
					   Action goToNextCategory) {
		mContext = context;
		mParentFragment = parent;
		mQuestions = categorizedQuestions;
		mSelectSecurityOrSafety = selectSecurityOrSafety;
		mGoToNextCategory = goToNextCategory;
	}

	@Override
	public int getCount() {
		// A null question list reads as an empty form; getItem has no such guard, so callers must
		// ask only for positions below this count.
		return mQuestions == null ? 0 : mQuestions.size();
	}

	@Override
	public Question getItem(int pos) {
		return mQuestions.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	public String getItemIdStr(int position) {
		return mQuestions.get(position).id;
	}

	@Override
	public QuestionView getView(int pos, ViewGroup parent) {
		// Passes no convert view, so each call builds a fresh QuestionView instead of reusing one.
		return (QuestionView) getView(pos, null, parent);
	}

	public void onAnswerChanged(Question question, Object answer) {
		// The answer is stored before the incident-type check, so the parent's map and its
		// full-form toggle are updated even when no fragment switch follows.
		mParentFragment.addAnswer(question.id, new Answer(question, answer));

		// Selecting an incident type picks the matching (security or safety) fragment
		if (QuestionType.INCIDENT_TYPE.equals(question.getCalculatedType())) {
			// Answers to incident-type questions are expected to be IncidentType objects; the cast
			// fails for any other value.
			IncidentType incidentType = (IncidentType) answer;
			FormFragmentsAdapter.FragmentType type = FormFragmentsAdapter
					.FragmentType.fromCategoryId(incidentType.getId());
			mSelectSecurityOrSafety.execute(type);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Question question = getItem(position);
		QuestionView v = null;

		if (question == null) {
			v = null;
		} else {
			if (view != null) {
				// A recycled row is cast straight to QuestionView, so the list must only hand back
				// views this adapter created.
				v = (QuestionView) view;
			} else {
				v = new QuestionView(mContext, this);
			}

			// getAnswer returns an empty Answer for unanswered questions, so the input view never
			// receives null here.
			v.setLabel(question.title).setInputView(question, mParentFragment.getAnswer(question.id));

			if (position == getCount() - 1) {
				// last question: nothing to do
			}
		}

		return v;
	}
}
