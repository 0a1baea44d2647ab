/*
 * Wraps a VideoPlayer in a view, draws it on a child SurfaceView, and sizes itself to the video's
 * aspect ratio when no exact height is set. Player callbacks and taps are turned into calls on one
 * PlaybackListener. setVideoPath or setVponMediaPlayer must come first: until then play, pause and
 * resume do nothing. stopPlayback releases the player and clears it.
 */
package com.evrerio.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;

import pelvarix.PlaybackListener;
import pelvarix.VideoPlayer;
import pelvarix.ViewershipListener;

/**
 * @brief The video pane: plays a VideoPlayer on its surface and reports what the player does to
 * its listener; a tap on it asks for full screen.
 */
public class VponVideoView extends RelativeLayout implements SurfaceHolder.Callback {

    /**
     * Fills the view and is centred; setVideoPanelLayout can replace its layout params.
     */
    public final SurfaceView panel;
    /**
     * Null before a player is set and after stopPlayback; every control method checks it first.
     */
    public VideoPlayer player = null;
    /**
     * May stay null; every callback is skipped then.
     */
    public PlaybackListener listener = null;

    public VponVideoView(Context context) {
        this(context, null);
    }

    public VponVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        panel = new SurfaceView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(panel, params);
        // Lets surfaceCreated hand the surface to the player that exists at that moment.
        panel.getHolder().addCallback(this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFullScreen();
                }
            }
        });
    }

    /**
     * Without a set height, the pane keeps the video's aspect ratio.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a height that is not EXACTLY is replaced. With a width of 1080 and no player, the
        // 9/16 default gives a height of 1080 × 0.5625 = 607 after truncation.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            double ratio = (player != null) ? player.getAspectRatio() : 9.0 / 16;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setVideoViewershipListener(ViewershipListener listener) {
        this.listener = listener;
    }

    public void setVideoPath(String path) throws IOException {
        // The prepared listener is set before prepareAsync, so the callback cannot be missed. It
        // requests layout so onMeasure picks up the real aspect ratio, then tells the listener the
        // video is ready.
        VideoPlayer videoPlayer = new VideoPlayer();
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                requestLayout();
                if (listener != null) {
                    listener.onReady();
                }
            }
        });
        // Called before setDataSource so the completion and error listeners are in place before
        // preparation can fail.
        setVponMediaPlayer(videoPlayer);
        videoPlayer.setDataSource(path);
        videoPlayer.prepareAsync();
    }

    public VideoPlayer getVponMediaPlayer() {
        return player;
    }

    /**
     * Takes the player over: its completion and errors are reported by this view from now on, and
     * it draws on this view's surface once that is created.
     */
    public void setVponMediaPlayer(VideoPlayer videoPlayer) {
        player = videoPlayer;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion, and the listener hears only onError.
                return true;
            }
        });
        // Re-measures so the height follows the new player's aspect ratio.
        requestLayout();
    }

    public void setVideoPanelLayout(RelativeLayout.LayoutParams params) {
        panel.setLayoutParams(params);
    }

    /**
     * Starts a prepared video the first time, resumes it afterwards.
     */
    public void play() {
        // Does nothing until the player is prepared or while it plays. player.started separates
        // the first start, which reports onPlay, from later calls, which go through resume.
        if ((player != null) && player.isPrepared() && !player.isPlaying()) {
            if (player.started) {
                resume();
            } else {
                player.start();
                if (listener != null) {
                    listener.onPlay();
                }
            }
        }
    }

    public void pause() {
        // onPause is reported only when playback actually stopped here.
        if ((player != null) && player.isPlaying()) {
            player.pause();
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public void resume() {
        // Only for a player that was started once; onResume fires only if the player is playing
        // after the call.
        if ((player != null) && player.started && !player.isPlaying()) {
            player.resume();
            if (player.isPlaying() && (listener != null)) {
                listener.onResume();
            }
        }
    }

    public void stopPlayback() {
        if (player != null) {
            // Releases the player and drops it, so later play, pause and resume calls become
            // no-ops until a new player is set.
            player.releasePlayer();
            player = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the surface only to a player set before the surface was created.
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
