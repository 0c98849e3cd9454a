package com.eltetor.mobileAdsSdk.internal

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POSTs JSON bodies to the ad server with the API key in a header. The timeouts are read from
 * [Timeouts] at each request. A body is parsed only for a 200; exceptions go up to the caller.
 */
class HttpClient(private val apiKey: String) {

    class HttpResponse<T>(val statusCode: Int, val value: T?, val message: String)

    private val client = OkHttpClient()
    private val gson = Gson()

    fun post(url: String, body: Any, parser: ResponseParser): HttpResponse<ResponseParser.InitResponse> =
        request(url, body, HttpDefaults.jsonHeaders) { parser.parse(it) }

    fun post(url: String, body: Any, headers: Map<String, String>): HttpResponse<VastResponseBody> =
        request(url, body, headers) { gson.fromJson(it, VastResponseBody::class.java) }

    private fun <T> request(url: String, body: Any, headers: Map<String, String>, parse: (String) -> T?): HttpResponse<T> {
        val request = Request.Builder()
            .url(url)
            .headers(headers.toHeaders())
            .header(API_KEY_HEADER, apiKey)
            .post(gson.toJson(body).toRequestBody(JSON))
            .build()
        val timedClient = client.newBuilder()
            .connectTimeout(Timeouts.connectTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(Timeouts.readTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(Timeouts.writeTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            .build()
        timedClient.newCall(request).execute().use { response ->
            val value = if (response.code == 200) parse(response.body!!.string()) else null
            return HttpResponse(response.code, value, response.message)
        }
    }

    companion object {
        const val API_KEY_HEADER = "X-Api-Key"
        private val JSON = "application/json".toMediaType()
    }
}
