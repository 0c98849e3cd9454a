// Stand-in for the ad server, which can't be had here: an okhttp3 MockWebServer that the tests
// start in-process on 127.0.0.1:443 over HTTPS (stubs/hosts points the server's names at it). It
// answers the init and VAST requests from what the tests give it, and keeps the last body of each.
package com.eltetor.adserver

import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object AdServerStub {
    const val INIT_PATH = "/mediation-adapter/init"
    const val VAST_PATH = "/vast/ad"

    /** What the init answer gives: the three timeouts in ms and the least level sent to Datadog. */
    var connectTimeout = 15000
    var readTimeout = 15000
    var writeTimeout = 15000
    var logLevel = "INFO"

    /** The ad units that get a VAST URL; any other gets 204. */
    val adUnits: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The last request body that each path got. */
    val lastBodies = ConcurrentHashMap<String, String>()

    private val server = MockWebServer()
    private var started = false

    /**
     * Starts the server once per test JVM, and makes this JVM's TLS trust its certificate before
     * the library builds its client.
     */
    @Synchronized
    fun start() {
        if (started) return
        val certificate = HeldCertificate.Builder()
            .addSubjectAlternativeName("server.eltetor.com")
            .addSubjectAlternativeName("server.example")
            .build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 443)
        trust(certificate)
        started = true
    }

    private fun trust(certificate: HeldCertificate) {
        val trustStore = KeyStore.getInstance("PKCS12")
        trustStore.load(null, null)
        trustStore.setCertificateEntry("ad-server", certificate.certificate)
        val file = File("target/ad-server-truststore.p12")
        file.outputStream().use { trustStore.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.path ?: ""
        val body = request.body.readUtf8()
        lastBodies[path] = body
        return when (path) {
            INIT_PATH -> if (request.getHeader("X-Api-Key").isNullOrBlank()) {
                MockResponse().setResponseCode(401)
            } else {
                json("""{"success":true,"connectTimeout":$connectTimeout,"readTimeout":$readTimeout,""" +
                    """"writeTimeout":$writeTimeout,"logLevel":"$logLevel"}""")
            }
            VAST_PATH -> {
                val adUnitId = JsonParser.parseString(body).asJsonObject["adUnitId"].asString
                if (adUnitId in adUnits) {
                    // Over HTTP/2 the request's host is in ":authority", not "Host".
                    val host = request.getHeader(":authority") ?: request.getHeader("Host")
                    json("""{"url":"https://$host/vast/$adUnitId.xml"}""")
                } else {
                    MockResponse().setResponseCode(204)
                }
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
}
