/*
 * A looping, full-frame background video. The constructor points the VideoView at a bundled raw
 * video and sets a placeholder image as the background. Once the player is prepared it starts and
 * loops, and when the first frame renders the background is made transparent so the video shows
 * through.
 */
package com.ht.gate;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

public class VideoBackground extends VideoView {

    public VideoBackground(Context context) {
        this(context, null);
    }

    public VideoBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.video);
        // The placeholder bitmap is decoded from a raw resource and covers the view until
        // rendering starts.
        setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.raw.video_placeholder)));
        setVideoURI(uri);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the size the parent offers instead of VideoView's aspect-ratio sizing, so the video
        // fills the whole area.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is set on each attach; playback starts only after the player reports it is
        // prepared.
        setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.start();
            //循环播放
            mediaPlayer.setLooping(true);
            //监听视频开始渲染
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {

                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    //去掉背景
                    setBackgroundColor(Color.TRANSPARENT);
                }
                // Returning true marks every info event as handled.
                return true;
            });
        });
    }
}
