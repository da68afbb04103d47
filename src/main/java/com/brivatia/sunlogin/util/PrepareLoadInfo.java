/*
 * Fetches the advert info for a key, parses it with AdverParse, lets AdverParse prepare it after
 * each item, and stores the result in SPUtils under the same key. getAdverImageInfo later reads
 * that stored object back.
 */
package com.brivatia.sunlogin.util;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.bean.AdverImage;

import io.reactivex.disposables.Disposable;

public class PrepareLoadInfo {
	private static final String TAG = "PrepareLoadInfo";

	/**
	 * The returned Disposable is the caller's only handle to cancel the request. Failures are only
	 * logged, so nothing is stored for the key on error.
	 */
	public static Disposable prepareAdverInfo(final String key) {
		return RequestServiceUtils.getAdverUrl(key)
				.map(AdverParse::parseJAdverResult)
				.doAfterNext(AdverParse::prepareLoadAdver)
				.compose(Subscribe.switchSchedulers())
				.subscribe((adverImage) -> SPUtils.putObject(key, adverImage, ContextHolder.getContext()), (error) -> LogUtil.i(TAG, "loadAdverInfo fail" + error.getMessage()));
	}
	
	public static AdverImage getAdverImageInfo(final String key) {
		// Gives null both when nothing is stored and when the stored object is not an AdverImage.
		Object adverObj = SPUtils.getObject(key, ContextHolder.getContext());
		if (adverObj instanceof AdverImage) {
			return (AdverImage) adverObj;
		}
		return null;
	}
}
