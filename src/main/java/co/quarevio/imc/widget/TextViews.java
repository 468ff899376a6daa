/*
 * Static helpers that set a TextView's text, colors, hint and size, either from direct values or
 * from resource ids resolved through the view's own Resources. The resource-id overloads resolve
 * ids through getString and getColor and then delegate to the direct-value overloads, which ignore
 * a null view.
 */
package co.quarevio.imc.widget;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViews {

    public static void setText(TextView view, CharSequence text, int textColor, int backgroundColor) {
        if (view != null) {
            view.setText(text);
            view.setTextColor(textColor);
            view.setBackgroundColor(backgroundColor);
        }
    }

    public static void setText(TextView view, CharSequence text, int textColor) {
        // Background 0 is fully transparent in ARGB, so this overload replaces any existing
        // background with a transparent one.
        setText(view, text, textColor, 0);
    }
    
    public static void setHint(TextView view, CharSequence text, int textColor) {
        if (view != null) {
            view.setHint(text);
            view.setHintTextColor(textColor);
        }
    }
    
    //------------- Methods using String and Color resources --------------
    
    static String getString(Resources res, int resId) {
        // Id 0 means no resource and yields null instead of a lookup, so a caller can pass 0 to
        // clear the text or hint.
        return resId == 0 ? null : res.getString(resId);
    }
    
    static int getColor(Resources res, int colorId) {
        // Id 0 yields color 0, transparent, which for a background clears it and for a text color
        // makes the text invisible.
        return colorId == 0 ? 0 : res.getColor(colorId);
    }
    
    /**
    * Set static Text and Color from String and Color resources
    */
    public static void setText(TextView textview, int textResourceId, int textColorId, int bgColorId) {
        // Unlike the direct-value overloads, a null textview fails here when its resources are
        // read.
        Resources res = textview.getResources(); 
        setText(textview, getString(res, textResourceId), getColor(res, textColorId), getColor(res, bgColorId));
    }

    public static void setText(TextView textview, int textResourceId, int textColorId) {
        Resources res = textview.getResources();
        setText(textview, getString(res, textResourceId), getColor(res, textColorId));
    }

    public static void setHint(TextView textview, int textResourceId, int textColorId) {
        Resources res = textview.getResources();
        setHint(textview, getString(res, textResourceId), getColor(res, textColorId));
    }
    
    /**
     * Helper static method to set the size of the Text using an integer-DimensionPixelSizeValue
     */
    public static void setTextSize(TextView textView, int textSizeId){
        Resources resources = textView.getResources();
        int textSize = resources.getDimensionPixelSize(textSizeId);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps setTextSize from scaling it
        // again as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
