package com.gsn.tracker;

/**
 * Stand-in for the tracking SDK's listener interface (the SDK can't be had): the SDK calls it when
 * it learns the install referrer.
 */
public interface IGSNListener {
    void onInstallReferrer(String url);
}
