/*
 * Stand-in for the ad SDK's rewarded video (no ad is fetched or played): it reports the video loaded when the
 * main looper next runs; show() on a loaded video reports it shown, watched to the end and closed, and before
 * that reports a failure.
 */
package com.mob4399.adunion;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mob4399.adunion.listener.OnAuVideoAdListener;

public class AdUnionVideo {
    private final OnAuVideoAdListener listener;
    private boolean loaded;

    public AdUnionVideo(Activity activity, String positionId, final OnAuVideoAdListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onVideoAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) {
            listener.onVideoAdFailed("video not loaded");
            return;
        }
        listener.onVideoAdShow();
        listener.onVideoAdComplete();
        listener.onVideoAdClosed();
    }
}
