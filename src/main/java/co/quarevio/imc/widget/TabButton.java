/*
 * Builds a vertical, centred LinearLayout that holds an ImageView and then a white TextView, with
 * its background drawable and equal top and bottom padding set in code, so a tab needs no layout
 * XML.
 */
package co.quarevio.imc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.imc.R;

/**
 * One tab of TabLine: an icon above its label, on a background that marks the selected tab.
 */
public class TabButton extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mLabel;

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.tab_button_bg);
        int padding = getResources().getDimensionPixelSize(R.dimen.form_question_padding_bottom);
        setPadding(0, padding, 0, padding);

        // The icon is added first, so the label is child 1; code that reaches the label through
        // getChildAt(1) depends on this order.
        mIcon = new ImageView(context);
        addView(mIcon);
        mLabel = new TextView(context);
        mLabel.setTextColor(getResources().getColor(R.color.white));
        mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(mLabel);
    }

    public void setLabelText(CharSequence text) {
        mLabel.setText(text);
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }
}
