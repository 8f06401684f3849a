package app.payment.webview

import com.ixvatix.membership.CuApplication
import com.ixvatix.membership.R

/**
 * 웹/API 서버 주소 (res/values/urls.xml 설정값)
 */
object UrlConstants {

    /** 웹 주소, 끝에 "/" 없음 */
    @JvmStatic
    fun getWebBaseUrl(): String = CuApplication.appApplication.getString(R.string.web_base_url).trimEnd('/')

    /** 메인 페이지 주소, "/" 로 끝남 */
    @JvmStatic
    fun getBaseUrlWithSlash(): String = getWebBaseUrl() + "/"

    /** Retrofit 기본 주소, "/" 로 끝남 */
    @JvmStatic
    fun getApiBaseUrl(): String = CuApplication.appApplication.getString(R.string.api_base_url)
}
