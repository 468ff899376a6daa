/*
 * List adapter for the media items of the report form: each row is a MediaItemView showing one
 * Media from the given list, and all rows share one delete listener. The list is held by
 * reference, not copied, so the caller's changes to it show after notifyDataSetChanged.
 */
package co.quarevio.imc.activity.incident_reporting.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.widget.MediaItemView;

import java.util.ArrayList;

/**
 * Rows of the media page, each with a delete button handled by the given listener.
 */
public class MediaFormFragmentAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<Media> mMedia;
    private final View.OnClickListener mDeleteListener;

    public MediaFormFragmentAdapter(Context context, ArrayList<Media> media,
                                    View.OnClickListener deleteListener) {
        mContext = context;
        mMedia = media;
        mDeleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return mMedia.size();
    }

    @Override
    public Media getItem(int position) {
        return mMedia.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled with setMedia; a new row is built only when the list has none
        // to reuse.
        MediaItemView view = convertView == null
                ? new MediaItemView(mContext, mDeleteListener) : (MediaItemView) convertView;
        view.setMedia(getItem(position));
        return view;
    }
}
