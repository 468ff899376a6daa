/*
 * ViewPager whose touch swiping can be switched off while page changes made in code still work.
 */
package co.quarevio.imc.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off, so pages change only through the form's buttons.
 */
public class FormPager extends ViewPager {

    private boolean mSwipingEnabled = true;

    public FormPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipingEnabled(boolean enabled) {
        mSwipingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to the child views, so controls on the page still
        // respond while swiping is off.
        return mSwipingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With swiping off the pager consumes no touch itself, so its page does not move under the
        // finger.
        return mSwipingEnabled && super.onTouchEvent(event);
    }
}
