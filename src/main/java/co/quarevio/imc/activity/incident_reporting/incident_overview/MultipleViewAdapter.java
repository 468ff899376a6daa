/*
 * Adapter for the incident overview list, whose rows are iItem objects of mixed kinds; it passes
 * both the choice of view type and the drawing of the row to each item.
 */
package co.quarevio.imc.activity.incident_reporting.incident_overview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over rows of several kinds; each row draws itself, and views are recycled by kind.
 */
public class MultipleViewAdapter extends BaseAdapter {

    public enum RowType {
        /**
         * Items report the ordinal of one of these values as their view type.
         */
        LIST_ITEM, HEADER_ITEM, MEDIA_ITEM
    }

    private final LayoutInflater mInflater;
    private final List<iItem> mItems;

    public MultipleViewAdapter(Context context, List<iItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getViewTypeCount() {
        // The list only accepts view types from 0 to this count minus one, so every ordinal an
        // item returns must fall in that range.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public iItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(mInflater, convertView);
    }
}
