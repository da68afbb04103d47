package com.brivatia.sunlogin.util;

import android.text.TextUtils;
import android.util.Base64;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.nohttp.throwable.ApiException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the access and refresh tokens and their expiry through SPUtils, and turns many concurrent
 * refresh requests into one network call. getToken returns the stored token unless it is expiring,
 * and then joins onRefreshToken. The first caller sets mRefreshing, creates a fresh PublishSubject
 * and starts the request; later callers get the same subject until the result arrives.
 * handleRefreshTokenResult clears the flag and pushes the result (the saved access token or an
 * ApiException) into that subject. saveParseResult reads values from the token payload to compute
 * the expiry that isTokenExpires checks.
 */
public class RefreshTokenUtils {
	private static final String TAG = "RefreshTokenUtils";

	/**
	 * True while a refresh request is in flight. It is read by startPublish's callback and cleared
	 * before waiters are told the result.
	 */
	private final AtomicBoolean mRefreshing = new AtomicBoolean(false);
	/**
	 * Replaced on every new refresh. Being a PublishSubject, it gives subscribers only the items
	 * emitted after they subscribe.
	 */
	private PublishSubject<String> publishSubject;

	private static class Holder {
		private static final RefreshTokenUtils INSTANCE = new RefreshTokenUtils();
	}

	private RefreshTokenUtils() {
	}

	public static RefreshTokenUtils getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * 获取Token，过期时先刷新
	 */
	public Flowable<String> getToken() {
		String accessToken = getInstance().getAccessToken();
		// An empty stored token is returned as Flowable.just("") without refreshing, so callers
		// must handle the empty value themselves.
		if (!TextUtils.isEmpty(accessToken) && getInstance().isTokenExpires()) {
			return getInstance().onRefreshToken();
		}
		return Flowable.just(accessToken);
	}

	/**
	 * Token是否过期
	 *
	 * @return true：过期，false：没有过期
	 */
	public boolean isTokenExpires() {
		// The stored value is in seconds and converted to milliseconds. When the key is missing,
		// the default -1 gives -1000 ms, so the token counts as expired.
		long accessExpiresData = SPUtils.getLong("refresh_expires_data", -1L, ContextHolder.getContext()) * 1000L;
		long expiresPeriod = accessExpiresData - DateUtils.getSystemCurrentGMTTimeMillis();
		// Treats the token as expired 10 seconds early. For example, 9,000 ms left counts as
		// expired, while 11,000 ms left does not.
		return expiresPeriod <= 10000L;
	}

	/**
	 * synchronized together with the compare-and-set makes sure only the caller that flips the
	 * flag replaces publishSubject and starts the request.
	 */
	public synchronized Flowable<String> onRefreshToken() {
		if (mRefreshing.compareAndSet(false, true)) {
			LogUtil.i("SunloginClient", "没有请求，发起Token请求操作");
			publishSubject = PublishSubject.create();
			startPublish();
		} else {
			LogUtil.i("SunloginClient", "已有请求，等待Token请求结果");
		}
		return publishSubject.toFlowable(BackpressureStrategy.BUFFER);
	}

	public boolean isRefreshToken() {
		return mRefreshing.get();
	}

	private void startPublish() {
		RequestServiceUtils.refreshToken(getRefreshTokenUrl(), getRefreshToken())
				.compose(Subscribe.switchSchedulers()).subscribe(result -> {
			String accessToken = JSONUtils.parseJsonString(result, "access_token");
			String refreshToken = JSONUtils.parseJsonString(result, "refresh_token");
			boolean refresh = !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
			// If the flag is still set, waiters are told the result. If it was already cleared,
			// the tokens are only saved, and only when both are non-empty.
			if (getInstance().isRefreshToken()) {
				getInstance().handleRefreshTokenResult(accessToken, refreshToken, refresh);
			} else if (refresh) {
				getInstance().saveParseResult(accessToken, refreshToken);
			}
		}, error -> {
			// Any network or parse error reaches waiters as a failed refresh through the same
			// path.
			getInstance().handleRefreshTokenResult("", "", false);
		});
	}

	public void handleRefreshTokenResult(String access, String refresh, boolean isRefresh) {
		// Clearing the flag before emitting lets a waiter that retries on failure start a new
		// request instead of joining the finished one.
		mRefreshing.set(false);
		mapRefreshToken(access, refresh, isRefresh).toObservable().subscribe(publishSubject);
	}

	public Flowable<String> mapRefreshToken(String accessToken, String refreshToken, boolean isRefresh) {
		return Flowable.create(emitter -> {
			if (!emitter.isCancelled()) {
				mRefreshing.set(false);
				// Both tokens must be non-empty for success. Otherwise subscribers get
				// ApiException code 1000.
				if (isRefresh && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
					saveParseResult(accessToken, refreshToken);
					emitter.onNext(accessToken);
				} else {
					emitter.onError(new ApiException(1000, "refresh_token_error"));
				}
			}
		}, BackpressureStrategy.BUFFER);
	}

	/**
	 * Builds a JSON string of the two stored tokens, or "" if JSONObject rejects a value.
	 */
	public String generationTokenInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("access_token", getAccessToken());
			jsonObject.put("refresh_token", getRefreshToken());
			return jsonObject.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	public void saveParseResult(String accessToken, String refreshToken) {
		if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
			setAccessToken(accessToken);
			setRefreshToken(refreshToken);
			// Reads the "exp" and "isa" values from the token payload; each is -1 when the payload
			// cannot be decoded.
			int expire = getTokenIntInfo(accessToken, "exp");
			int offset = getTokenIntInfo(accessToken, "isa");
			int time = getExpireTime(offset, expire);
			// Stored in seconds, which is the unit isTokenExpires expects.
			SPUtils.putLong("refresh_expires_data", time, ContextHolder.getContext());
		}
	}

	/**
	 * 修复token过期时间。
	 */
	private int getExpireTime(int offset, int expire) {
		// If the local clock is 0 to 30 seconds after offset, expire is kept as is. Otherwise
		// expire is shifted by the clock difference. Example: now=5000, offset=1000, expire=4600
		// gives 5000+4600-1000 = 8600.
		int now = (int) (DateUtils.getSystemCurrentGMTTimeMillis() / 1000);
		if (now >= offset && now - offset <= 30) {
			return expire;
		}
		return now + expire - offset;
	}

	public String getTokenInfo(String tokenType, String key) {
		String accessTokenInfo = getTokenInfo(tokenType);
		if (!TextUtils.isEmpty(accessTokenInfo)) {
			return JSONUtils.parseJsonString(accessTokenInfo, key);
		}
		return "";
	}

	/**
	 * Takes the text from the first dot through the last dot and Base64-decodes it as UTF-8. For
	 * "a.b.c" that is ".b.".
	 */
	public String getTokenInfo(String accessToken) {
		if (!TextUtils.isEmpty(accessToken) && accessToken.length() > 0) {
			int start = accessToken.indexOf(".");
			int end = accessToken.lastIndexOf(".");
			String accessTokenInfo = accessToken.substring(start, end + 1);
			byte[] bytes = Base64.decode(accessTokenInfo, 0);
			return new String(bytes, StandardCharsets.UTF_8);
		}
		return "";
	}

	public int getTokenIntInfo(String accessToken, String key) {
		String accessTokenInfo = getTokenInfo(accessToken);
		if (!TextUtils.isEmpty(accessTokenInfo)) {
			return JSONUtils.parseJsonInt(accessTokenInfo, key);
		}
		return -1;
	}

	public void setAccessToken(String token) {
		SPUtils.putString("access_token", token, ContextHolder.getContext());
	}

	public String getAccessToken() {
		return SPUtils.getString("access_token", "", ContextHolder.getContext());
	}

	/**
	 * 获取Access Token Login Url
	 */
	public String getAccessTokenLoginUrl() {
		String accessToken = getAccessToken();
		// The "ser" value from the token payload supplies the host used by getRefreshTokenUrl.
		return getTokenInfo(accessToken, "ser");
	}

	public void setRefreshToken(String refreshToken) {
		SPUtils.putString("refresh_token", refreshToken, ContextHolder.getContext());
	}

	public String getRefreshToken() {
		return SPUtils.getString("refresh_token", "", ContextHolder.getContext());
	}

	public boolean haveRefreshToken() {
		return !TextUtils.isEmpty(getAccessToken()) && !TextUtils.isEmpty(getRefreshToken());
	}

	/**
	 * Removes both tokens; the stored expiry under "refresh_expires_data" is left in place.
	 */
	public void clearAccessToken() {
		SPUtils.remove("access_token", ContextHolder.getContext());
		SPUtils.remove("refresh_token", ContextHolder.getContext());
	}


	public String getRefreshTokenUrl() {
		String accessTokenLoginUrl = getAccessTokenLoginUrl();
		// When the token holds no host, or there is no token, a fixed default host is used.
		if (TextUtils.isEmpty(accessTokenLoginUrl)) {
			accessTokenLoginUrl = "api-std.vendor.example";
		}
		return "https://" + accessTokenLoginUrl + "/authorize/refreshing";
	}

	public Flowable<String> parseToken(String result) {
		// The refresh token is required and stored first. Only then is the access token read and
		// saved with its expiry through saveParseResult. Either value being empty ends the stream
		// with ApiException 403.
		return JSONUtils.flatMapJSONString(result, "refresh_token").flatMap((refreshToken) -> {
			if (!TextUtils.isEmpty(refreshToken)){
				setRefreshToken(refreshToken);
				return JSONUtils.flatMapJSONString(result, "access_token");
			}
			return Flowable.error(new ApiException(403, "LoginUIView"));
		}).flatMap((accessToken) -> {
			if (!TextUtils.isEmpty(accessToken)) {
				saveParseResult(accessToken, getRefreshToken());
				return Flowable.just(accessToken);
			}
			return Flowable.error(new ApiException(403, "LoginUIView"));
		});
	}
}
