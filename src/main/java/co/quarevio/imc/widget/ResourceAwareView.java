/*
 * Base RelativeLayout giving subclasses in this package short helpers that read dimensions,
 * colors, integers, strings and drawables by resource id from the view's own Resources; the three
 * constructors only pass through to RelativeLayout.
 */
package co.quarevio.imc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Helper class for View's to access to static Android Resources
 */
public abstract class ResourceAwareView extends RelativeLayout
{
    public ResourceAwareView(Context context) {
        super(context);
    }

    public ResourceAwareView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ResourceAwareView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
    
    /**
     * Returns the dimension as whole pixels via getDimensionPixelSize, not as a float, so callers
     * can pass it straight to pixel-based layout setters.
     */
    int getDimension(int resource) {
        return this.getResources().getDimensionPixelSize(resource);
    }

    int getColor(int resource){
        return this.getResources().getColor(resource);
    }

    int getInteger(int resource){
        return this.getResources().getInteger(resource);
    }

    String getString(int resource){
        return this.getResources().getString(resource);
    }

    Drawable getDrawable(int resource){
        return this.getResources().getDrawable(resource);
    }
}
