/*
 * Describes one image or video attached to an incident. It is either picked locally from a content
 * Uri or received from the server, in which case the Uri is built after Gson deserialization from
 * the REST base url and the server path. The Uri is transient, so its string form is kept
 * alongside it and parsed again on Java deserialization. The content resolver opens the data, and
 * the MIME type feeds the upload file name.
 */
package co.quarevio.imc.client.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import co.quarevio.imc.App;
import co.quarevio.imc.client.RestClient;
import co.quarevio.imc.client.serialization.CreationCallback;

import com.github.julman99.gsonfire.annotations.PostDeserialize;
import com.google.gson.annotations.SerializedName;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLConnection;

public class Media implements CreationCallback<Media>, Serializable {
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    @SerializedName("type")
    private int mediaType;
    @SerializedName("title")
    private String mediaText;
    @SerializedName("fullUrl")
    private String serverPath;
    private String mediaUriStr;
    private transient Uri mediaUri;

    public boolean isLocal = false;

    public Media(Uri uri, String title, int type) {
        setUri(uri);
        this.mediaText = title;
        this.mediaType = type;

        this.isLocal = true;
    }

    /**
     * Keeps mediaUri and mediaUriStr in step; uri must not be null, since toString is called on
     * it.
     */
    void setUri(Uri uri) {
        this.mediaUri = uri;
        this.mediaUriStr = uri.toString();
    }

    /**
     * Plain concatenation, so the base url or the server path must supply the slash, unlike
     * onCreated, which uses withAppendedPath.
     */
    public String getServerPath() {
        return RestClient.getUrl() + this.serverPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMediaText() {
        return mediaText;
    }

    public Uri getMediaUri() {
        return mediaUri;
    }

    public void setMediaText(String mediaText) {this.mediaText = mediaText;}

    @Override
    @PostDeserialize
    public void onCreated() {
        this.isLocal = false;
        setUri(Uri.withAppendedPath(Uri.parse(RestClient.getUrl()), this.serverPath));
    }

    @Override
    public Object readResolve() {
        mediaUri = Uri.parse(mediaUriStr);

        return this;
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public InputStream getBinaryStream() throws FileNotFoundException {
        ContentResolver cr = App.getInstance().getContentResolver();
        return cr.openInputStream(mediaUri);
    }

    /**
     * Takes the text after the last slash of the MIME type, so "image/jpeg" gives "jpeg"; returns
     * null when no MIME type is found.
     */
    private String getFileExt() {
        String mimeType = getMimeType();
        return mimeType == null ? null : mimeType.substring(mimeType.lastIndexOf('/') + 1);
    }

    /**
     * Three steps: the content resolver, then a guess from the full name, then a lookup of the
     * extension after the last ".", if there is one.
     */
    public String getMimeType() {
        ContentResolver contentResolver = App.getInstance().getContentResolver();
        String mimeType = contentResolver.getType(this.mediaUri);
        if (mimeType == null) {
            String url = this.mediaUri.toString();
            mimeType = URLConnection.guessContentTypeFromName(url);
            int dot = url.lastIndexOf(".");
            if (mimeType == null && dot >= 0) {
                String str = url.substring(dot);
                str = MimeTypeMap.getFileExtensionFromUrl(str);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(str);
            }
        }
        return mimeType;
    }

    /**
     * With a MIME type, incident "17" and "video/mp4" give "media-asset-17.mp4". Without one,
     * IMAGE falls back to jpg and VIDEO to mp4, while any other type ends in a bare dot.
     */
    public String getFileName(String incidentId) {
        String ext = getFileExt();
        if (ext != null) {
            return "media-asset-" + incidentId + "." + ext;
        }
        if (getMediaType() == IMAGE) {
            ext = "jpg";
        } else if (getMediaType() == VIDEO) {
            ext = "mp4";
        } else {
            ext = "";
        }
        return "media-asset-" + incidentId + "." + ext;
    }
}
