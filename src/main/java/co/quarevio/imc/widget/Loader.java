/*
 * An indeterminate ProgressBar whose show() and remove() switch between VISIBLE and GONE, so a
 * removed loader takes no layout space.
 */
package co.quarevio.imc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress spinner shown while data loads.
 */
public class Loader extends ProgressBar {

    public Loader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void remove() {
        setVisibility(GONE);
    }
}
