/*
 * Holds width, placement and right margin for one input view and turns them into RelativeLayout
 * parameters tied to a label's id. reset() restores the defaults (full width, below the label, no
 * margin), so one record can be reused from view to view.
 */
package co.quarevio.imc.widget;

import android.widget.RelativeLayout;

/**
 * Layout rules collected for one question's input view, placed relative to the question label.
 */
public class LayoutRecord {

    public enum Position {
        BELOW_LABEL,
        INLINE_RIGHT
    }

    private int mWidth;
    private Position mPosition;
    public int rightMargin;

    public LayoutRecord() {
        reset();
    }

    public void reset() {
        mWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        mPosition = Position.BELOW_LABEL;
        rightMargin = 0;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setPosition(Position position) {
        mPosition = position;
    }

    /**
     * INLINE_RIGHT pins the view to the parent's right edge and centres it vertically, ignoring
     * labelId; any other position puts it under the label. Height is always WRAP_CONTENT.
     */
    public RelativeLayout.LayoutParams layoutRelativeTo(int labelId) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (mPosition == Position.INLINE_RIGHT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            params.addRule(RelativeLayout.BELOW, labelId);
        }
        params.rightMargin = rightMargin;
        return params;
    }
}
