/*
 * One-method callback through which ApiClient's request and uploadFile deliver their parsed
 * responses.
 */
package network;

import okhttp3.Call;
import okhttp3.Response;

/**
 * ApiClient 요청의 응답 콜백 (메인 스레드에서 호출)
 * data: 응답 본문을 변환한 객체 (본문이 없거나 변환 실패면 null)
 */
public interface ApiCallback<T> {
	void onComplete(T data, Call call, Response response);
}
