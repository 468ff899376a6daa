/*
 * Wraps one Media object as an overview list row: it builds a MediaItemView on first use and
 * rebinds the media on a recycled view.
 */
package co.quarevio.imc.activity.incident_reporting.incident_overview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.widget.MediaItemView;

public class MediaItem implements iItem {
	
	private Context mContext;
	private Media mMedia;

    public MediaItem(Context ctx, Media media) { 
		this.mContext = ctx;
		this.mMedia = media;
	}

    // - the view type
    public int getViewType() { 
		return MultipleViewAdapter.RowType.MEDIA_ITEM.ordinal(); 
	}

    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = new MediaItemView(this.mContext);
        }
        else view = convertView;
		((MediaItemView)view).setMedia(this.mMedia);
        return view;
    }
	
}
