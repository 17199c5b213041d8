/*
 * Listens to MainActivity's interstitial ad and, when the ad is closed, asks it to load a new one
 * with a default request. All other ad events are ignored.
 */
package com.zalbenor.tankbattle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * 广告刷新的监听类
 *
 */
class AdReloadListener extends AdListener {
	
	/**
	 * 定义主程序
	 */
	final MainActivity activity;
	
	/**
	 * 构造方法
	 * @param activity 主程序
	 */
	AdReloadListener(MainActivity activity){
		this.activity = activity;
	}
	
    @Override
    public void onAdClosed() {
        // 重新加载广告
    	activity.interstitialAd.loadAd(new AdRequest.Builder().build());
    }
    
    @Override
    public void onAdFailedToLoad(int errorCode) {
    } 
    
    @Override
    public void onAdLeftApplication() {
    } 
    
    @Override
    public void onAdOpened() {
    } 
    
    @Override
    public void onAdLoaded() {
    } 
}
