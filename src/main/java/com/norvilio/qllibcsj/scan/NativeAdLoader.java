/*
 * Requests express ads from the TTAdSdk library and adds the rendered views to layouts. One
 * constructor fills a single container with one ad. The other asks for count ads and puts ad i
 * into the i-th layout of a list. Load errors, empty results and render failures all end in the
 * abstract showError, which subclasses implement; the other callbacks do nothing.
 */
package com.norvilio.qllibcsj.scan;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public abstract class NativeAdLoader implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener, TTAdDislike.DislikeInteractionCallback {

	List<LinearLayout> containers;
	LinearLayout container;
	public NativeAdLoader(LinearLayout container, String id, Context context, int w) {
		TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
		this.container = container;
		// Converts the pixel width to dp for the ad slot, for example 1080 px at density 3.0 gives
		// 360.
		float width = w / context.getResources().getDisplayMetrics().density;		
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(id)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(width, 0)
				.build();
		mTTAdNative.loadNativeExpressAd(adSlot,this);
	}
	
	@Override
	public void onError(int code, String message) {
		showError(message);
	}

	@Override
	public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
		// A null or empty list is reported through showError with a null message.
		if (ads == null || ads.size() == 0) {
			showError(null);
			return;
		}
		
		// Only the single-layout constructor sets container, so a non-null value selects that path
		// and uses only the first ad. The list path needs at least as many layouts as returned
		// ads. Each layout's context must be an Activity for the dislike dialog cast.
		if (container != null) {
			TTNativeExpressAd ad = ads.get(0);
			ad.render();
			container.setVisibility(View.VISIBLE);
			container.addView(ad.getExpressAdView()); 
			ad.setExpressInteractionListener(this);
			ad.getDislikeDialog((Activity) container.getContext()).setDislikeInteractionCallback(this);
		} else {			
			for (int i = 0; i < ads.size(); i++) {
				TTNativeExpressAd ad = ads.get(i);
				ad.render();
				containers.get(i).setVisibility(View.VISIBLE);
				containers.get(i).addView(ad.getExpressAdView()); 
				ad.setExpressInteractionListener(this);
				ad.getDislikeDialog((Activity) containers.get(i).getContext()).setDislikeInteractionCallback(this);
			}
		} 
	}
	
	@Override
	public void onRenderFail(View view, String msg, int code) {
		showError(null);
	}

	@Override
	public void onRenderSuccess(View view, float width, float height) {
		
	}

	@Override
	public void onAdClicked(View view, int type) {
		
	}

	@Override
	public void onAdShow(View view, int type) {
		
	}

	@Override
	public void onCancel() {
		
	}

	@Override
	public void onShow() {
		
	}
	public abstract void showError(String msg) ;
	
	public NativeAdLoader(List<LinearLayout> cons,String ids ,Context context ,int count,int w) {
		TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
		this.containers = cons;
		float width = w / context.getResources().getDisplayMetrics().density;
		// A null or empty list makes no request, so no callback arrives.
		if(cons != null && cons.size() > 0){
			AdSlot adSlot = new AdSlot.Builder()
					.setCodeId(ids)
					.setSupportDeepLink(true)
					.setAdCount(count)
					.setExpressViewAcceptedSize(width, 0)
					.build();
			mTTAdNative.loadNativeExpressAd(adSlot,this);
		}
		
	}
	
}
