/*
 * Stand-in for the ad SDK's start listener (see AdUnionSDK).
 */
package com.mob4399.adunion.listener;

public interface OnAuInitListener {
    void onSucceed();

    void onFailed(String msg);
}
