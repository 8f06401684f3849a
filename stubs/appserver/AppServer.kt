// Stand-in for the app's REST servers (app info/widget API, BUYself item and unlock API, Wine Graph label search) on this machine.
package appserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.Security
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * 앱 서버 대역. 두 곳에서 듣는다 (루프백만):
 * - http://localhost:18080 : 앱 기본정보 (GET api/appInfo?platForm=) 와 위젯 포인트 (GET api/widget?custId=)
 * - https://<코드에 적힌 호스트>:443 : 바이셀프 상품조회/출입문 열기 (POST /buyself/mp/item.do, MSG_TY 1010/1005),
 *   와인그래프 라벨 검색 (POST /api/search/wine/external, 사진 multipart)
 * 호스트 이름은 설정(-Djdk.net.hosts.file)으로 이 기기를 가리키고, 인증서는 빌드가 만든 키스토어
 * (-Djavax.net.ssl.keyStore / trustStore) 의 것이다.
 */
object AppServer {
    const val HTTP_PORT = 18080
    const val HTTPS_PORT = 443

    /** 플랫폼별 앱 기본정보 (버전, 강제업데이트 "1", 공지, 스플래시 이미지, 주기) */
    val appInfo: MutableMap<String, Map<String, Any>> = mutableMapOf(
        "android" to mapOf(
            "platForm" to "android", "appVer" to "5.1.8", "modTyp" to "0", "noticeTitle" to "", "noticeCnts" to "",
            "android" to "", "ios" to "", "interval" to 3
        )
    )

    /** 회원별 위젯 정보: 고객번호 → (가용 포인트, 등급명) */
    val members = mutableMapOf("1000000001" to Pair("12500", "VIP"), "1000000002" to Pair("300", "일반"))

    /** 무인매장: 매장코드 → 매장명 */
    val stores = mutableMapOf("12345" to "CU역삼점", "23456" to "강남대로점")

    /** 상품: 바코드 → (상품명, 판매가, 행사 문구) */
    val items = mutableMapOf(
        "8801234567893" to Triple("까베르네 소비뇽 750ml", 19900, "1+1"),
        "8809876543213" to Triple("샤르도네 750ml", 15900, "")
    )

    /** 와인 라벨: 라벨에서 읽은 코드 → (와인 ID, 빈티지, 매장 바코드 또는 "") */
    val labels = mutableMapOf<String, Triple<String, String?, String>>(
        "WG-1001" to Triple("1001", "2019", "8801234567893"),
        "WG-2002" to Triple("2002", "2018", "")
    )

    private const val PARTNER_CODE = "8938800792002"
    private val gson = Gson()
    private val requestCount = AtomicInteger()
    private var servers: List<HttpServer> = emptyList()

    /** Starts both listeners once per process; later calls do nothing. */
    @JvmStatic
    @Synchronized
    fun start() {
        if (servers.isNotEmpty()) return
        val loopback = InetAddress.getLoopbackAddress()
        val http = HttpServer.create(InetSocketAddress(loopback, HTTP_PORT), 0).apply {
            createContext("/api/appInfo") { ex -> handle(ex) { appInfo(query(ex)) } }
            createContext("/api/widget") { ex -> handle(ex) { widget(query(ex)) } }
            start()
        }
        val https = HttpsServer.create(InetSocketAddress(loopback, HTTPS_PORT), 0).apply {
            httpsConfigurator = HttpsConfigurator(sslContext())
            createContext("/buyself/mp/item.do") { ex -> handle(ex) { buyself(ex) } }
            createContext("/api/search/wine/external") { ex -> handle(ex) { wineSearch(ex) } }
            start()
        }
        servers = listOf(http, https)
    }

    /** Stops listening, as when the servers cannot be reached. */
    @JvmStatic
    @Synchronized
    fun stop() {
        servers.forEach { it.stop(0) }
        servers = emptyList()
    }

    private fun sslContext(): SSLContext {
        val password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.keyStore")).use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }.keyManagers
        // Once a host (Robolectric) has put Conscrypt first, the JDK's own TLS can no longer set up its curves:
        // use Conscrypt's then, else set the JDK's up now, before that can happen.
        val conscrypt = Security.getProvider("Conscrypt")
        val context = if (conscrypt != null) SSLContext.getInstance("TLS", conscrypt) else SSLContext.getInstance("TLS")
        return context.apply {
            init(keyManagers, null, null)
            createSSLEngine()
        }
    }

    private class Answer(val status: Int, val body: Any?)

    private fun handle(ex: HttpExchange, answer: () -> Answer) {
        val result = try {
            answer()
        } catch (e: Exception) {
            Answer(400, mapOf("error" to e.toString()))
        }
        val bytes = gson.toJson(result.body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        // One request a connection: a client never holds a connection to a server that has since stopped.
        ex.responseHeaders.add("Connection", "close")
        ex.sendResponseHeaders(result.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    private fun appInfo(query: Map<String, String>): Answer {
        val info = appInfo[query["platForm"]] ?: return Answer(404, null)
        return Answer(200, info)
    }

    private fun widget(query: Map<String, String>): Answer {
        val custId = query["custId"] ?: return Answer(400, null)
        val (point, grade) = members[custId] ?: return Answer(404, null)
        return Answer(200, mapOf("custId" to custId, "usablePnt" to point, "custGradeNm" to grade))
    }

    /** 전문유형 MSG_TY 헤더로 나눈다: 1005 출입문 열기, 1010 상품조회 */
    private fun buyself(ex: HttpExchange): Answer {
        require(ex.requestMethod == "POST") { "POST only" }
        val headers = ex.requestHeaders
        require(headers.getFirst("MSG_VER") == "0001") { "MSG_VER" }
        require(headers.getFirst("TRAN_YMD")?.matches(Regex("\\d{8}")) == true) { "TRAN_YMD" }
        val body = gson.fromJson(String(ex.requestBody.readBytes()), JsonObject::class.java)
        val storeCd = headers.getFirst("STORE_CD") ?: ""
        val scanCd = body.get("SCAN_CD")?.asString ?: ""
        return when (headers.getFirst("MSG_TY")) {
            "1005" -> Answer(200, unlock(storeCd, scanCd, body.get("PTN_CD")?.asString, headers.getFirst("Authorization")))
            "1010" -> Answer(200, item(scanCd, body.get("SALE_QTY")?.asString?.toIntOrNull() ?: 1, body.get("INPUT_TY")?.asString))
            else -> Answer(400, mapOf("RES_CD" to "9999", "RES_MSG" to "알 수 없는 전문유형"))
        }
    }

    private fun unlock(storeCd: String, scanCd: String, partnerCd: String?, authorization: String?): Map<String, String?> {
        val storeName = stores[storeCd]
        val (resCd, resMsg) = when {
            authorization.isNullOrBlank() || !authorization.startsWith("Bearer ") -> "9001" to "인증 정보가 없습니다"
            partnerCd != PARTNER_CODE -> "1002" to "제휴사 코드 오류"
            storeName == null || !scanCd.startsWith(storeCd) -> "1001" to "등록되지 않은 매장입니다"
            else -> "0000" to "정상"
        }
        val ok = resCd == "0000"
        return mapOf(
            "RES_CD" to resCd, "RES_MSG" to resMsg, "STORE_CD" to storeCd, "STORE_NM" to if (ok) storeName else null,
            "PTN_CD" to partnerCd, "IS_POSSIBLE" to if (ok) "Y" else "N"
        )
    }

    private fun item(scanCd: String, saleQty: Int, inputTy: String?): Map<String, Any?> {
        val (name, price, eventMsg) = items[scanCd] ?: return mapOf("RES_CD" to "1001", "RES_MSG" to "등록되지 않은 상품입니다", "SCAN_CD" to scanCd)
        return mapOf(
            "RES_CD" to "0000", "RES_MSG" to "정상", "SCAN_CD" to scanCd, "ITEM_CD" to scanCd, "ITEM_NM" to name, "INPUT_TY" to inputTy,
            "SALE_PRICE" to price, "SALE_QTY" to saleQty, "SALE_AMT" to price * saleQty, "EVENT_MSG" to eventMsg
        )
    }

    /** 사진 속 라벨의 코드를 ZXing 으로 읽어 라벨 표에서 찾는다. 못 찾으면 data 는 null. */
    private fun wineSearch(ex: HttpExchange): Answer {
        val started = System.nanoTime()
        require(ex.requestMethod == "POST") { "POST only" }
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        require(!boundary.isNullOrEmpty()) { "multipart/form-data expected" }
        val photo = ImageIO.read(ByteArrayInputStream(filePart(ex.requestBody.readBytes(), boundary)))
            ?: throw IllegalArgumentException("not an image")
        val pixels = photo.getRGB(0, 0, photo.width, photo.height, null, 0, photo.width)
        val code = try {
            MultiFormatReader().decode(
                BinaryBitmap(HybridBinarizer(RGBLuminanceSource(photo.width, photo.height, pixels))),
                mapOf(DecodeHintType.TRY_HARDER to true)
            ).text
        } catch (e: NotFoundException) {
            null
        }
        val data = labels[code]?.let { (wineId, vintage, scanCd) ->
            mapOf("scan_cd" to scanCd, "wine_id" to wineId, "vintage" to vintage, "request_id" to "req-" + requestCount.incrementAndGet())
        }
        val execTime = "%.3f".format((System.nanoTime() - started) / 1e9)
        return Answer(200, mapOf("exec_time" to execTime, "data" to data))
    }

    /** The bytes of the first part that carries a file name. */
    private fun filePart(body: ByteArray, boundary: String): ByteArray {
        val text = String(body, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").first { it.contains("filename=") }
        return part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }
}
