package co.quarevio.imc.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lists the options of an OptionSelectionDialog by their toString().
 */
public class OptionsAdapter<T> extends ArrayAdapter<T> {

    public OptionsAdapter(Context context, int resource, List<T> options) {
        super(context, resource, options);
    }
}
