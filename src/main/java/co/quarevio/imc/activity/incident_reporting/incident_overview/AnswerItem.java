/*
 * Renders one question-and-answer row of an incident overview list from a map entry keyed by
 * question id. The constructor reads two top-padding dimensions once. getView either reuses the
 * recycled row or inflates list_item, then fills its question and answer labels, showing checkbox
 * answers differently from the other types.
 */
package co.quarevio.imc.activity.incident_reporting.incident_overview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.quarevio.imc.R;
import co.quarevio.imc.client.model.Answer;
import co.quarevio.imc.client.model.Question;
import co.quarevio.imc.client.model.QuestionType;

import java.util.Map;

public class AnswerItem implements iItem {
	
	/**
	 * The key is the question id passed to Question.getQuestionById, and the value is the recorded
	 * answer.
	 */
	private final Map.Entry<String, Answer> entry;

    private int smallTopPadding;
    private int bigTopPadding;

    public AnswerItem(
        Context context,
        Map.Entry<String, Answer> entry
    ) { 
        this.entry = entry; 
        this.smallTopPadding = (int)context.getResources().getDimension(R.dimen.form_question_padding_topSmall);
        this.bigTopPadding = (int)context.getResources().getDimension(R.dimen.form_question_padding_top);
    }

    // GETTERS/SETTERS:

    private String getQuestion() {
        // The title is looked up by id on every call and trimmed of surrounding whitespace.
        return Question.getQuestionById(this.entry.getKey()).title.trim();
    }

    private Answer getAnswer() {
        return this.entry.getValue();
    }

    // - the view type
    public int getViewType() { 
        return MultipleViewAdapter.RowType.LIST_ITEM.ordinal(); 
    }

    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item, null);
        }
        else view = convertView;

        TextView question = (TextView)view.findViewById(R.id.question);
        TextView answer = (TextView)view.findViewById(R.id.answer);

        // Checkbox rows put the question title in the answer label and hide the question label,
        // which as INVISIBLE still keeps its space. Both branches set padding and visibility
        // because a recycled row may come from the other case.
        if(getAnswer().getQuestionType() == QuestionType.CHECKBOX) {
            question.setVisibility(View.INVISIBLE);
            question.setPadding(question.getPaddingLeft(), this.smallTopPadding, question.getPaddingRight(), question.getPaddingBottom());
            question.setText("");
            answer.setText(getQuestion());
        } else {
            question.setVisibility(View.VISIBLE);
            question.setPadding(question.getPaddingLeft(), this.bigTopPadding, question.getPaddingRight(), question.getPaddingBottom());
            question.setText(getQuestion());
            answer.setText(getAnswer().getDataString());
        }

        return view;
    }
	
}
