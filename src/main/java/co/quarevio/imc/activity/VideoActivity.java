/*
 * Video player screen that plays the URI given as the "fileRes" string extra at once, with
 * standard playback controls.
 */
package co.quarevio.imc.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video whose URI comes in the "fileRes" extra.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // Gives the user pause and seek controls over the playing video.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("fileRes")));
        videoView.start();
    }
}
