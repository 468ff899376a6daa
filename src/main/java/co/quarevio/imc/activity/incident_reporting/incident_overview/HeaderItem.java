/*
 * Overview row showing a category title; it reports the header row type, so the adapter hands it
 * only recycled header views.
 */
package co.quarevio.imc.activity.incident_reporting.incident_overview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.quarevio.imc.R;

/**
 * Overview row that shows a category title above its answers.
 */
public class HeaderItem implements iItem {

    private final String mTitle;

    public HeaderItem(String title) {
        mTitle = title;
    }

    public int getViewType() {
        return MultipleViewAdapter.RowType.HEADER_ITEM.ordinal();
    }

    public View getView(LayoutInflater inflater, View convertView) {
        // A recycled view can be cast straight to TextView because recycling is done by row type.
        TextView view = (TextView) (convertView == null ? inflater.inflate(R.layout.header_item, null) : convertView);
        view.setText(mTitle);
        return view;
    }
}
