/*
 * Shows a searchable single-choice list in a light Holo alert dialog. The caller's options stay in
 * mOptions, while a copy, mFilteredOptions, backs the adapter. Typing in the search field rebuilds
 * that copy in place and notifies the adapter, so the list shows the current matches. Tapping a
 * row reports the item and its toString label to the listener and closes the dialog. With no
 * options, the search field takes no input and shows the empty message instead.
 */
package co.quarevio.imc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import co.quarevio.imc.R;

import java.util.ArrayList;

public class OptionSelectionDialog<T> extends AlertDialog
	implements TextWatcher, DialogInterface.OnClickListener {

	private ListView mOptionsList;
	private EditText mSearchField;
	private ArrayList<T> mOptions;
	private ArrayList<T> mFilteredOptions;
	private ArrayAdapter<T> mOptionsAdapter;
	
	private CharSequence mDialogTitle;
	private CharSequence mEmptyMessage;
	
	private Context mContext;	
	
	public interface OnSelectionListener<T> {
		public void onSelected(T option, String label);
	}	
	
	public OptionSelectionDialog(Context context, CharSequence title, ArrayList<T> options, String emptyMsg,
			final OnSelectionListener<T> listener) {
		super(context, AlertDialog.THEME_HOLO_LIGHT);
		mContext = context;
		mDialogTitle = title;
		mEmptyMessage = emptyMsg;
		mOptions = options;
		// This is a separate list because filtering clears and refills it; clearing the caller's
		// list instead would lose options.
		mFilteredOptions = new ArrayList<T>(options);
		
		setIcon(0);
		setTitle(mDialogTitle);
        View view = LayoutInflater.from(mContext).inflate(R.layout.options_dialog, null);
        setView(view);
        mOptionsList = (ListView) view.findViewById(R.id.optionsList);
        mOptionsAdapter = new OptionsAdapter<T>(mContext, android.R.layout.simple_list_item_1, mFilteredOptions);
        mOptionsList.setAdapter(mOptionsAdapter);
        mOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			if (listener != null && mOptionsAdapter != null) {
    				// The position indexes the filtered list, so the item is taken from the
    				// adapter and not from mOptions.
    				T option = mOptionsAdapter.getItem(position);
    				listener.onSelected(option, option.toString());
    			}
    			dismiss();
    		}        
	    });
        
        mSearchField = (EditText) view.findViewById(R.id.optionsSearchField);
        // With no options, the field accepts no keyboard input and shows the message in the hint
        // colour. No text listener is added, so filtering never runs.
        if (mOptionsAdapter.getCount() == 0) {
        	mSearchField.setInputType(InputType.TYPE_NULL);
        	TextViews.setText(mSearchField, emptyMsg, R.color.form_hint_textColor);
        } else
        	mSearchField.addTextChangedListener(this);
        
		// The Done handler does nothing itself; AlertDialog buttons dismiss the dialog after a
		// click, so Done just closes it without a selection.
		setButton(DialogInterface.BUTTON_POSITIVE, 
				mContext.getText(R.string.selection_dialog_done), this);
	}

	//
	// OnClickListener methods
	//
	public void onClick(DialogInterface dialog, int which) {
	}
	
	//
	// TextWatcher methods
	//
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
    	String term = s.toString();
    	
    	// Clearing the search restores every option.
    	if (TextUtils.isEmpty(term)) {
    		resetOptions();
    	} else {
    		filterOptions(term);
    	}
    }
    
    private void resetOptions() {
    	mFilteredOptions.clear();
    	mFilteredOptions.addAll(mOptions);
    	mOptionsAdapter.notifyDataSetChanged();
    }
    
    private void filterOptions(String term) {
    	if (!TextUtils.isEmpty(term)) {
    		mFilteredOptions.clear();
        	for (T option : mOptions) {
        		// This is a case-insensitive prefix match on toString, keeping the mOptions order:
        		// "ca" keeps "Car" and "cable" but not "Pecan".
        		if (option.toString().toLowerCase().startsWith(term.toLowerCase()))
        			mFilteredOptions.add(option);
        	}
        	mOptionsAdapter.notifyDataSetChanged();
    	}
    } 
}
