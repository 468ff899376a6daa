/*
 * Collects photos and videos for an incident report in place of question answers. Tapping the list
 * header opens a source picker that starts a gallery, camera-photo or camera-video activity;
 * onActivityResult turns the returned or pre-chosen URI into a Media item and appends it to
 * mMediaList, which the list adapter displays. Tapping a row edits its caption, and a row's delete
 * control removes it after confirmation. The page counts as filled once at least one item is
 * attached.
 */
package co.quarevio.imc.activity.incident_reporting.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import co.quarevio.imc.R;
import co.quarevio.imc.client.model.Media;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class MediaFormFragment extends IncidentReportFormFragment {
    /**
     * Request codes that let onActivityResult tell the three launch paths apart; any other code
     * falls through the switch and adds nothing.
     */
    public static final int GET_MEDIA_FROM_GALLERY = 100;
    public static final int GET_IMAGE_FROM_CAMERA = 101;
    public static final int GET_VIDEO_FROM_CAMERA = 102;

    private ListView mList;
    private View mHeader;
    private MediaFormFragmentAdapter mAdapter;
    private ArrayList<Media> mMediaList = new ArrayList<>();
    /**
     * Holds the camera output URI between captureImage or captureVideo and onActivityResult, since
     * camera results are built from this field rather than from the returned intent; a second
     * launch before the first result overwrites it.
     */
    private Uri mMediaUri;

    public static String fragmentTitle = "Media";
    /**
     * getCategoryId returns this value, so the parent's basic-information checks are false for
     * this page and getFragmentId yields "category#media".
     */
    public static String categoryId = "media";


    public MediaFormFragment() {
        // No parent adapter, question list or callbacks are passed; this page builds its own list
        // in onInflated and never creates a FormAdapter.
        super(null, fragmentTitle, null, categoryId, null, null);
    }

    public ArrayList<Media> getMedia() {
        return mMediaList;
    }

    public void setMedia(ArrayList<Media> media) {
        mMediaList = media;
    }

    @Override
    public int getLayoutId() {
        return R.layout.incident_report_form_media_fragment;
    }

    @Override
    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public void onInflated(ViewGroup container, ViewGroup fragment) {
        mList = (ListView) fragment.findViewById(R.id.listMedia);

        mHeader = LayoutInflater.from(getHostActivity()).inflate(
                R.layout.media_fragment_list_header, null);
        mHeader.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                showDialog();
            }
        });

        View.OnClickListener delListener = new View.OnClickListener() {
            public void onClick(final View v) {
                if (mMediaList != null && mMediaList.size() != 0) {
                    // Asks for confirmation only when there is something to delete.
                    new AlertDialog.Builder(getHostActivity(),
                            AlertDialog.THEME_HOLO_LIGHT).setTitle("Notice")
                            .setMessage("Do you want to delete media?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // getTag returns Object, so the by-object remove overload runs
                                    // and drops the first element equal to the tag, not an index.
                                    mMediaList.remove(v.getTag());
                                    mAdapter.notifyDataSetChanged();
                                }


                            }).show();

                }
            }
        };

        mAdapter = new MediaFormFragmentAdapter(getHostActivity(), mMediaList, delListener);
        // The header is added before setAdapter so the ListView wraps the adapter with it, which
        // shifts every item position up by one.
        mList.addHeaderView(mHeader);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // For example, row position 3 maps to list index 2; the item is held as final so the
            // Ok handler edits that same Media object.
            public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) {
                // the list header takes position 0
                final Media item = mMediaList.get(pos - 1);

                AlertDialog.Builder alert = new AlertDialog.Builder(getHostActivity(),
                        AlertDialog.THEME_HOLO_LIGHT);
                alert.setTitle("Change title");

                final EditText input = new EditText(getHostActivity());
                input.setMinHeight(128);
                input.setHint("Input title...");

                input.setText(item.getMediaText());
                alert.setView(input);

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The caption is written into the Media object itself, so the refreshed
                        // adapter shows it without replacing the list entry.
                        item.setMediaText(String.valueOf(input.getText()));
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * Ignores the answers map; one attached item is enough.
     */
    @Override
    public boolean isFilled() {
        return (mMediaList.size() > 0);
    }

    @Override
    public void onSelected() {

    }

    private void showDialog() {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getHostActivity(),
                AlertDialog.THEME_HOLO_LIGHT);
        builderSingle.setTitle("Select source");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getHostActivity(),
                android.R.layout.select_dialog_item);
        arrayAdapter.add("Gallery");
        arrayAdapter.add("Camera photo");
        arrayAdapter.add("Camera video");

        builderSingle.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }


                });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // which is the row index in the order of the add calls above, so 0 is Gallery, 1
                // Camera photo, 2 Camera video; reordering the adds means changing these checks.
                if (which == 0)
                    getFromGallery();

                if (which == 1)
                    captureImage();

                if (which == 2)
                    captureVideo();
            }


        });

        builderSingle.show();
    }


    private void getFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // Narrows the picker to images and videos while the base type stays open; the returned URI
        // is classified later by getMimeType.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, GET_MEDIA_FROM_GALLERY);
    }

    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // A timestamped name in the external storage root keeps successive captures from reusing a
        // file; the URI is saved before launching so the result handler can find the photo.
        final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/pic-" + System.currentTimeMillis() + ".jpg");
        mMediaUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
        startActivityForResult(intent, GET_IMAGE_FROM_CAMERA);
    }

    private void captureVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/vid-" + System.currentTimeMillis() + ".mp4");
        mMediaUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
        // Caps the recording at 20,480,000 bytes.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 20480000L);
        startActivityForResult(intent, GET_VIDEO_FROM_CAMERA);
    }

    /**
     * A cancelled or failed result adds nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Media media = null;
        switch (requestCode) {
            case GET_IMAGE_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("mediaFragment", "got image from camera");

                    media = new Media(mMediaUri, null, Media.IMAGE);
                }
                break;
            case GET_VIDEO_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("mediaFragment", "got video from camera");

                    media = new Media(mMediaUri, null, Media.VIDEO);
                }
                break;
            case GET_MEDIA_FROM_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("mediaFragment", "got image from gallery");

                    // Gallery results carry the chosen URI in the intent; it is typed as image or
                    // video by its MIME prefix, and any other or unknown type adds nothing.
                    mMediaUri = data.getData();
                    String type = getMimeType(mMediaUri);
                    if (type != null) {
                        if (type.startsWith("image")) {
                            media = new Media(mMediaUri, null, Media.IMAGE);
                        } else if (type.startsWith("video")) {
                            media = new Media(mMediaUri, null, Media.VIDEO);
                        }
                    }
                }
                break;
        }

        if (media != null)
            mMediaList.add(media);

        // Refreshes even when nothing was added, so the list matches mMediaList after every
        // result.
        mAdapter.notifyDataSetChanged();

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tries the content resolver's type first, then a guess from the whole URI string, then the
     * text after the last dot mapped through MimeTypeMap; returns null when all of these fail or
     * there is no dot to fall back on.
     */
    public String getMimeType(Uri uri) {
        String mimeType = null;
        ContentResolver cResolver = getHostActivity().getContentResolver();
        mimeType = cResolver.getType(uri);

        if (mimeType == null) {
            String fileLoc = uri.toString();
            mimeType = URLConnection.guessContentTypeFromName(fileLoc);

            int dot = fileLoc.lastIndexOf(".");
            if (mimeType == null && dot >= 0) {
                String ext = fileLoc.substring(dot);
                String type = MimeTypeMap.getFileExtensionFromUrl(ext);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
            }
        }

        return mimeType;
    }

    public enum MediaType {
        GALLERY_PHOTO,
        GALLERY_VIDEO,
        CAMERA_PHOTO,
        CAMERA_VIDEO
    }
}
