/*
 * Shows one media item as a list row: a preview image, a caption and a delete control that is
 * visible only when a delete listener is passed in. setMedia binds the row. Videos get a fixed
 * play icon and open an in-app player. Images get a thumbnail, loaded off the UI thread from the
 * local media store or file, or fetched by URL for remote items, and they open in whatever app
 * handles ACTION_VIEW. The bound item is kept in mMedia so a late thumbnail result can tell
 * whether the row still shows the same item.
 */
package co.quarevio.imc.widget;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.imc.R;
import co.quarevio.imc.activity.VideoActivity;
import co.quarevio.imc.client.model.Media;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class MediaItemView extends FrameLayout {

    public static final boolean USE_INTERNAL_VIDEO_PLAYER = true;

    private ImageView image;
    private TextView text;
    private View delete;
    private Media mMedia;

    public MediaItemView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Only this constructor shows the delete control; the others make it invisible, which keeps
     * its layout space.
     */
    public MediaItemView(Context context, View.OnClickListener deleteListener) {
        super(context);
        init(deleteListener);
    }

    public MediaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(null);
    }

    public MediaItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(null);
    }

    private void init(View.OnClickListener deleteListener) {
        LayoutInflater.from(getContext()).inflate(R.layout.media_fragment_list_item, this);

        image = (ImageView) findViewById(R.id.mediaPreview);
        text = (TextView) findViewById(R.id.mediaInputTitleBtn);
        delete = findViewById(R.id.delete);
        if (deleteListener != null) {
            delete.setOnClickListener(deleteListener);
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.INVISIBLE);
        }
    }

    public void setMedia(final Media media) {
        mMedia = media;
        text.setText(media.getMediaText());

        if (media.getMediaType() == Media.VIDEO) {
            Drawable myDrawable = getResources().getDrawable(R.drawable.video_btn);
            // The cast assumes the video_btn resource is a bitmap drawable; any other drawable
            // type would throw ClassCastException here.
            Bitmap bitmap = ((BitmapDrawable) myDrawable).getBitmap();
            image.setImageBitmap(bitmap);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(media);
                }
            });
        } else {
            // Local images are decoded in the background. Remote images are fetched by URL and
            // cached for one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
            if (media.isLocal)
                new ThumbnailSetter().execute(media);
            else
                UrlImageViewHelper.setUrlDrawable(image, media.getServerPath(), 0, 24 * 60 * 60 * 1000);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMedia(media);
                }
            });
        }

        // The tag carries the bound media to whatever delete listener was attached, and rebinding
        // overwrites it.
        if (delete != null)
            delete.setTag(media);
    }

    /**
     * Decodes a local image thumbnail on a background thread and applies it on the UI thread;
     * because of the Object generic types, the result is cast back to Bitmap in onPostExecute.
     */
    private class ThumbnailSetter extends AsyncTask<Object, Object, Object> {

        private Media media;

        @Override
        protected Bitmap doInBackground(Object... params) {
            media = (Media) params[0];
            Uri uri = media.getMediaUri();
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes at half width and half height, which is a quarter of the
            // pixels, to save memory.
            options.inSampleSize = 2;

            // Fetching media store thumbnail for local images
            try {
                Long id;
                // Above API 18 the id is the text after the last ':' or, if there is none, after
                // the last '/'. A path ending in 'image:42' gives 42, and one ending in
                // '/media/57' gives 57. A non-numeric tail throws NumberFormatException and drops
                // into the file fallback below.
                if (Build.VERSION.SDK_INT > 18) {
                    String path = uri.getPath();
                    int index = path.lastIndexOf(':');
                    if (index == -1)
                        index = path.lastIndexOf('/');
                    id = Long.parseLong(path.substring(index + 1));
                } else
                    id = ContentUris.parseId(uri);
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, options);
            } catch (Exception e) {

                // Fetching local thumbnail for local images
                try {
                    // The fallback decodes the URI's path as a file and centre-crops it to 256 x
                    // 256; if memory runs out, bitmap stays null.
                    Bitmap temp = BitmapFactory.decodeFile(uri.getPath(), options);
                    bitmap = ThumbnailUtils.extractThumbnail(temp, 256, 256);
                } catch (OutOfMemoryError oome) {
                    // ignore...
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread; a null result clears the image. A row rebound to other media
            // meanwhile keeps its new image.
            if (media == mMedia)
                image.setImageBitmap((Bitmap) o);
        }
    }

    /**
     * Asks the system to open the media URI with ACTION_VIEW and no MIME type, so the handler is
     * chosen from the URI alone; if no app can handle it, the tap does nothing.
     */
    private void showMedia(Media mediaAsset) {
        if (mediaAsset != null) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(mediaAsset.getMediaUri());
            try {
                getContext().startActivity(i);
            } catch (Exception ex) {
                // activity not found to handle action
            }
        }
    }

    private void playVideo(Media video) {
        if (video != null) {
            String uri = video.getMediaUri().toString();
            Intent videoPlaybackActivity = new Intent(getContext(), VideoActivity.class);
            // The video URI travels as a string extra under the key "fileRes", so the receiving
            // activity has to read the same key.
            videoPlaybackActivity.putExtra("fileRes", uri);
            getContext().startActivity(videoPlaybackActivity);
        }
    }

}
