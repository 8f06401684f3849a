/*
 * Turns calls made from page JavaScript into request objects and hands them to the JsBridgeHandler
 * given at construction. `ajax` forwards its key and value unchanged, while `submit` URL-encodes
 * the form value first.
 */
package app.bridge;

import android.webkit.JavascriptInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 자바 스크립트 AJAX 브릿지
 *
 */
public class JsAjaxBridge
{
	public JsBridgeHandler target;
	
	public class AjaxRequest
	{
		public AjaxRequest(String key,String value)
		{
			this.key = key;
			this.value = value;
		}
		public String key;
		public String value;
	}
	
	public class SubmitRequest
	{
		public SubmitRequest(String formName,String encodedValue,String actionUrl)
		{
			this.formName = formName;
			this.encodedValue = encodedValue;
			this.actionUrl = actionUrl;
		}
		public String formName;
		public String encodedValue;
		public String actionUrl;
	}
	
	public JsAjaxBridge(JsBridgeHandler target)
	{
		this.target = target;
	}
	
	@JavascriptInterface
	public void ajax(String key,String value)
	{
		target.onAjax(new AjaxRequest(key, value));
	}
	@JavascriptInterface
	public void submit(String value,String formName,String actionUrl)
	{
		String encodedValue;
		try
		{
			// Form-encodes as UTF-8, so "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java
			// platform must support.
			encodedValue = URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
		target.onSubmit(new SubmitRequest(formName,encodedValue,actionUrl));
	}
}
