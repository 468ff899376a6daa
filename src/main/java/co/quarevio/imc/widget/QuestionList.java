/*
 * Lays out question views in a vertical white list that is rebuilt in full from a QuestionsAdapter
 * on every data change, and keeps a map from question id to view for lookup.
 */
package co.quarevio.imc.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import co.quarevio.imc.R;

import java.util.HashMap;
import java.util.Map;

public class QuestionList extends LinearLayout {

	private Context mContext;
	private Map<String, QuestionView> mChildMap = new HashMap<String, QuestionView>();
	private QuestionsAdapter mAdapter;
	private DataSetObserver mObserver;
	
	public QuestionList (Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init(context);
    }

    public QuestionList (Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init(context);
    }
    
    private void init(Context context) {
    	mContext = context;
    	setOrientation(LinearLayout.VERTICAL);
    	setBackgroundColor(getResources().getColor(R.color.white));
    }
    
	public void setAdapter(QuestionsAdapter adapter) {
		// The old adapter's observer is removed first so it no longer rebuilds this list. The list
		// is built once now, and then the new observer keeps it in step.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		onDataChanged();
		mAdapter.registerDataSetObserver(mObserver = new DataSetObserver() {
			public void onChanged() {
				onDataChanged();
			}

			public void onInvalidated() {
				onDataChanged();
			}
		});
	}
    
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}
	
	@Override
	public void removeAllViews() {
		// Keeps the id map in step with the children, so a lookup never returns a detached view.
		mChildMap.clear();
		super.removeAllViews();
	}
	
	public void addChildView(QuestionView child) {
		// A repeated id replaces the earlier map entry, though both views stay on screen.
		mChildMap.put(child.getQuestionId(), child);
		addView(child);
	}
	
	public QuestionView getQuestionViewById(String id) {
		return mChildMap.get(id);
	}
	
	private void onDataChanged() {
		if (mAdapter != null) {
			removeAllViews();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				QuestionView questionView = mAdapter.getView(i, QuestionList.this);
				if (questionView != null) {
					addChildView(questionView);
				}
			}
		}
	}
}
