package co.quarevio.imc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that is shown expanded or hidden shrunk; it starts shrunk.
 */
public class ExpandableFrame extends FrameLayout {

    public ExpandableFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        shrink();
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void shrink() {
        setVisibility(GONE);
    }
}
