/*
 * EditText that, from each of its constructors, switches itself to multi-line plain text input
 * with keyboard suggestions turned off.
 */
package co.quarevio.imc.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Custom view for Multiline Text fields
 */
public class TextArea extends EditText
{
    public static final boolean SHOW_IME_BUTTON = false;
    
	public TextArea(Context context) {
		super(context);
		init();
	}

	public TextArea(Context context, AttributeSet attrs){
		super(context, attrs);
		init(); 
	}

	public TextArea(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle); 
		init();
	}
	
	/**
	 * Multiline text input without suggestions
	 */
	private void init(){
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Both calls run after the superclass constructor has applied XML attributes, so they
        // override any inputType or singleLine set in a layout for this view.
        this.setSingleLine(false);
	}

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return super.onCreateInputConnection(outAttrs);
    }

}
