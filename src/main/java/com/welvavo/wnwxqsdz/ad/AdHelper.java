/*
 * Wraps the ad SDK's loaders for one Activity: each show method builds an AdSlot with a fixed slot
 * id, asks TTAdSdk for a loader bound to that Activity, and turns the SDK's callbacks into the
 * app's own listener interfaces. The SDK must already be initialised through AdSdkHelper.init
 * before any call. The splash and full-screen methods keep no state between calls, while
 * showExpressAd remembers its container and inserted layout so that dismiss can later remove them.
 */
package com.welvavo.wnwxqsdz.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.norvilio.qllibcsj.scan.NativeAdLoader;

/**
 * The app's ad helper: the splash ad, the full-screen video ad shown on the home screen, and
 * express ads placed into a container. Each screen decides what to do without an ad.
 */
public class AdHelper {
    /** Ad slot ids of the ad SDK. */
    public static final String SPLASH_CODE_ID = "887000001";
    public static final String FULL_SCREEN_CODE_ID = "945000002";
    public static final String EXPRESS_CODE_ID = "945000003";
    /**
     * Milliseconds given to loadSplashAd; if no ad arrives by then the SDK calls onTimeout, which
     * is reported as an error.
     */
    private static final int SPLASH_TIMEOUT = 3000;

    private Activity activity;
    /**
     * Set by the latest showExpressAd only; an earlier call's layout is no longer reachable by
     * dismiss.
     */
    private ViewGroup adParent;
    private LinearLayout adLayout;

    public interface SplashAdListener {
        void onAdLoaded(TTSplashAd ad);

        void onAdClick(View view, int type);

        void onAdShow(View view, int type);

        void onAdError();

        void onAdSkip();

        void onAdFinish();
    }

    /**
     * Callbacks of the full-screen video ad, in the order they may come: onAdLoaded,
     * onVideoCached, onShowCachedAd (the cached ad is being shown), onAdShow, onAdClick, onAdClose,
     * onVideoComplete, onAdSkip; onAdError when it fails to load.
     */
    public interface InterstitialAdListener {
        void onAdLoaded(TTFullScreenVideoAd ad);

        void onVideoCached();

        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onVideoComplete();

        void onAdSkip();

        void onAdError();

        void onShowCachedAd(TTFullScreenVideoAd ad);
    }

    public AdHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the splash ad. A load error or timeout goes to onAdError.
     */
    public void showSplashAd(final SplashAdListener listener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(SPLASH_CODE_ID)
                .setSupportDeepLink(true)
                .build();
        // Error and timeout both end in onAdError, so the caller has one failure path and cannot
        // tell them apart.
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onAdError();
            }

            @Override
            public void onTimeout() {
                listener.onAdError();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // The interaction listener is attached before onAdLoaded is called, so the caller
                // receives an ad whose events are already forwarded; onAdTimeOver becomes
                // onAdFinish.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        listener.onAdClick(view, type);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        listener.onAdShow(view, type);
                    }

                    @Override
                    public void onAdSkip() {
                        listener.onAdSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        listener.onAdFinish();
                    }
                });
                listener.onAdLoaded(ad);
            }
        }, SPLASH_TIMEOUT);
    }

    /**
     * Loads the full-screen video ad and shows it once its video is cached.
     */
    public void showInterstitialAd(final InterstitialAdListener listener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(FULL_SCREEN_CODE_ID)
                .setSupportDeepLink(true)
                .build();
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            // Kept per load so the cached callback, which carries no ad, can show the one
            // delivered in onFullScreenVideoAdLoad.
            private TTFullScreenVideoAd videoAd;

            @Override
            public void onError(int code, String message) {
                listener.onAdError();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                videoAd = ad;
                // Maps the SDK names to the app's: a video bar click becomes onAdClick and a
                // skipped video becomes onAdSkip.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        listener.onAdShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        listener.onAdClick();
                    }

                    @Override
                    public void onAdClose() {
                        listener.onAdClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        listener.onVideoComplete();
                    }

                    @Override
                    public void onSkippedVideo() {
                        listener.onAdSkip();
                    }
                });
                listener.onAdLoaded(ad);
            }

            @Override
            public void onFullScreenVideoCached() {
                // The listener hears onVideoCached and then onShowCachedAd before the SDK starts
                // showing, and onAdShow comes after; this relies on the load callback having set
                // videoAd first.
                listener.onVideoCached();
                listener.onShowCachedAd(videoAd);
                videoAd.showFullScreenVideoAd(activity);
            }
        });
    }

    /**
     * Puts an express ad into container, widthPx wide. Without an ad the container is hidden.
     * height and closable are not used: the ad takes the height it needs, and its dislike dialog
     * is wired by NativeAdLoader.
     */
    public void showExpressAd(final ViewGroup container, int widthPx, float height, boolean closable) {
        adParent = container;
        // A fresh LinearLayout per call is added at full width and wrap-content height, so
        // repeated calls stack layouts in the container.
        adLayout = new LinearLayout(activity);
        container.addView(adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Anonymous subclass overriding showError; on failure the whole container, not only
        // adLayout, is hidden.
        new NativeAdLoader(adLayout, EXPRESS_CODE_ID, activity, widthPx) {
            @Override
            public void showError(String msg) {
                container.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Removes what showExpressAd added.
     */
    public void dismiss() {
        // The null check makes a second call, or a call before showExpressAd, do nothing; clearing
        // adLayout keeps it that way.
        if (adLayout != null) {
            adParent.removeView(adLayout);
            adLayout = null;
        }
    }
}
