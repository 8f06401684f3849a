/*
 * Passes log events and user details from web pages to the MAXY instance, and throttles message
 * volume with a static call counter. A shared Timer is created by the first bridge built while
 * none exists. Each second it either resets the counter or, after more than 300 calls, stops MAXY,
 * marks the counter blocked and cancels itself.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.lorsanix.mpas.MAXY;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * maxy log 자바 스크립트 브릿지
 *
 */
public class MaxyLogBridge {

	public WebView webView;
	public boolean abnormalStateSet = false;

	public MaxyLogBridge(WebView webView) {
		this.webView = webView;

		if (logTimer == null) {
			logTimer = new Timer("logGather Timer");
			TimerTask logTask = new TimerTask() {
				@Override
				public void run() {
					synchronized (MaxyLogBridge.class) {
						// Example: 301 queued messages between two ticks leave callCount at 301
						// and trip the limit, while 300 only reset it to 0.
						if (callCount > 300) {
							// 초당 호출 횟수 초과: 비정상 상태 처리
							MAXY.getInstance().stop();
							callCount = CALLS_BLOCKED;

							// 타이머제거
							this.cancel();
							if (getTimer() != null) {
								getTimer().cancel();
								// Clearing the static reference lets a later constructor start a
								// new timer. Its first tick resets the blocked value -1 to 0,
								// because -1 is not above the limit.
								setTimer(null);
							}
						} else {
							callCount = 0;
						}
					}
				}
			};

			logTimer.scheduleAtFixedRate(logTask, 1000, 1000);
		}
	}

	public String getLogName() {
		return "maxyLog";
	}

	@JavascriptInterface
	public String getWebPerfCheckYn() {
		return MAXY.getInstance().getWebPerfCheck();
	}

	@JavascriptInterface
	public void sendMessage(String message) {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// 비정상 상태 처리, 한번만 처리
				synchronized (MaxyLogBridge.class) {
					// While blocked, messages are dropped uncounted. The instance flag limits the
					// sessionStorage write to once per bridge.
					if (callCount == CALLS_BLOCKED) {
						if (!abnormalStateSet) {
							abnormalStateSet = true;
							// 비정상 상태 값 설정
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									getWebView(MaxyLogBridge.this).evaluateJavascript("window.sessionStorage.setItem('MaxyAbnormalState', 'Y');", null);
								}
							});
						}

						return;
					} else {
						callCount++;
					}
				}
				
				// 로그 정보 전달
				try {
					// The message needs a "param" object with a numeric "logtype", or logging is
					// skipped even though the call was already counted. Its nested "param" object
					// supplies url, value and interval, which default to "", "" and 0.
					JSONObject param = new JSONObject(message).getJSONObject("param");

					long logType = param.getLong("logtype");
					String url = "";
					try {
						url = param.getJSONObject("param").getString("url");
					} catch (JSONException e) {
						url = "";
					}
					String value = "";
					try {
						value = param.getJSONObject("param").getString("value");
					} catch (JSONException e) {
						value = "";
					}

					int interval = 0;
					try {
						interval = param.getJSONObject("param").getInt("interval");
					} catch (JSONException e) {
						interval = 0;
					}

					MAXY.getInstance().logEvent(logType, url, value, interval);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void setMaxyInfo() {
		MAXY.getInstance().sendMaxyInfo(this.webView.getContext());
	}

	@JavascriptInterface
	public void setMaxyInfo(String json) {
		JSONObject obj;
		String userId = "";
		String jsonData = "";
		try {
			// If parsing fails, any field not yet read stays empty and the user info is still
			// sent.
			obj = new JSONObject(json);

			userId = obj.getString("userId");
			jsonData = obj.getString("jsonData");
		} catch (JSONException e) {
		}

		MAXY.getInstance().sendUserInfo(this.webView.getContext(), userId, jsonData);
	}

	@JavascriptInterface
	public void setMaxyLoginComplete() {
		MAXY.getInstance().setInfoSent(true);
	}

	@JavascriptInterface
	public void setMaxyLogoutComplete() {
		MAXY.getInstance().setInfoSent(false);
	}

	// member method for static members
	public static WebView getWebView(MaxyLogBridge bridge) { return bridge.webView; }
	public static Timer getTimer() { return logTimer; }
	public static Timer setTimer(Timer timer) { return logTimer = timer; }

	// member var for static members
	private static final int CALLS_BLOCKED = -1;
	public static int callCount = 0;
	public static Timer logTimer;
}
