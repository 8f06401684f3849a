/*
 * Receives page ajax and form-submit requests relayed by JsAjaxBridge.
 */
package app.bridge;

/**
 * JsAjaxBridge 가 전달하는 요청을 처리하는 웹 화면
 */
public interface JsBridgeHandler {
	void onAjax(JsAjaxBridge.AjaxRequest request);

	void onSubmit(JsAjaxBridge.SubmitRequest request);
}
