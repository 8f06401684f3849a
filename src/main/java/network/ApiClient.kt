/*
 * Sends app-server requests on one shared OkHttpClient. request posts a JSON body with the given
 * headers and uploadFile posts a multipart form. Both go through execute, which enqueues the call,
 * parses the body with Gson into the requested class and posts the outcome to the main thread.
 * Builder and getRetrofit build Retrofit app-info calls on the same client, and their callbacks
 * also run through the main-thread Handler.
 */
package network

import android.content.Context
import android.os.Handler
import android.os.Looper
import api.ApiService
import com.google.gson.Gson
import com.ixvatix.membership.network.data.AppInfoData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException

/**
 * 앱 서버 통신: Retrofit(앱 정보, 위젯)과 HTTP 요청(JSON 전송, 파일 업로드).
 * 응답과 오류는 메인 스레드에서 전달된다.
 */
class ApiClient(context: Context) {

    /** JSON 본문 POST */
    fun <T> request(
        url: String,
        headers: Map<out String?, String?>,
        body: JSONObject,
        type: Class<T>,
        callback: ApiCallback<in T>,
        onError: (Call?, Exception) -> Unit
    ) {
        val builder = Request.Builder().url(url)
        // Entries with a null key or value are dropped. header() replaces earlier values of the
        // same name, so keys that differ only in case collapse to the last one.
        headers.forEach { (k, v) -> if (k != null && v != null) builder.header(k, v) }
        builder.post(body.toString().toRequestBody(JSON))
        execute(builder.build(), type, callback, onError)
    }

    /** 파일 업로드 (multipart, 필드명 file) */
    fun <T> uploadFile(
        url: String,
        file: File,
        type: Class<T>,
        callback: ApiCallback<in T>,
        onError: (Call?, Exception) -> Unit
    ) {
        // The part is always labelled image/jpeg, whatever the file holds. A missing file fails
        // while the call is being sent, and that failure arrives through onError.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("image/jpeg".toMediaType()))
            .build()
        execute(Request.Builder().url(url).post(body).build(), type, callback, onError)
    }

    private fun <T> execute(request: Request, type: Class<T>, callback: ApiCallback<in T>, onError: (Call?, Exception) -> Unit) {
        httpClient.newCall(request).enqueue(object : Callback {
            // Only transport failures reach onError, such as no connection or a cancelled call;
            // HTTP error statuses go to onComplete.
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError(call, e) }
            }

            override fun onResponse(call: Call, response: Response) {
                // This runs on OkHttp's worker thread. An empty body makes Gson return null, and
                // malformed JSON throws and is turned into null, so data is null whenever parsing
                // yields nothing.
                val data: T? = try {
                    response.body?.string()?.let { Gson().fromJson(it, type) }
                } catch (e: Exception) {
                    null
                }
                // The body is read and the response closed before posting. The callback can still
                // check the code and headers, but it cannot read the body again.
                response.close()
                mainHandler.post { callback.onComplete(data, call, response) }
            }
        })
    }

    /** 앱 정보 요청 빌더: create(url).service(ApiService).build() */
    class Builder(private val baseUrl: String) {
        private var service: Class<ApiService> = ApiService::class.java

        fun service(service: Class<ApiService>): Builder {
            this.service = service
            return this
        }

        /**
         * Each call builds a fresh Retrofit instance and returns an unexecuted call, which the
         * caller must enqueue or execute.
         */
        fun build(): retrofit2.Call<AppInfoData> = getRetrofit(baseUrl).create(service).getAppInfo()
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
        /**
         * Both request paths and Retrofit share this one client, so they use a common connection
         * pool and common dispatcher threads.
         */
        private val httpClient = OkHttpClient()
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * create only wraps the base URL; Retrofit is built when build() runs, and Retrofit
         * rejects a base URL whose path lacks a trailing slash.
         */
        @JvmStatic
        fun create(baseUrl: String): Builder = Builder(baseUrl)

        /** Retrofit (Gson 변환, 콜백은 메인 스레드) */
        @JvmStatic
        fun getRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .callbackExecutor { mainHandler.post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
