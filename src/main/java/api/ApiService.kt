package api

import com.ixvatix.membership.network.data.AppInfoData
import com.ixvatix.membership.network.data.WidgetData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 앱 서버 API
 */
interface ApiService {

    /** 앱 기본정보 (버전, 공지, 스플래시 이미지) */
    @GET("api/appInfo")
    fun getAppInfo(@Query("platForm") platForm: String = "android"): Call<AppInfoData>

    /** 위젯 포인트 조회 */
    @GET("api/widget")
    fun getWidgetData(@Query("custId") custId: String): Call<WidgetData>
}
