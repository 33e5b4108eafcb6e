/*
 * Stand-in for the ad SDK's rewarded-video listener (see AdUnionVideo).
 */
package com.mob4399.adunion.listener;

public interface OnAuVideoAdListener {
    void onVideoAdLoaded();

    void onVideoAdShow();

    void onVideoAdFailed(String msg);

    void onVideoAdClicked();

    void onVideoAdComplete();

    void onVideoAdClosed();
}
