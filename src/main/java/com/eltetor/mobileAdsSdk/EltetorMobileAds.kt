/*
 * Initializes the ad SDK in two phases: on the caller's thread it records the package name, app
 * label and adapter version and may raise the local log level from a system property, then a
 * coroutine on the IO dispatcher collects device details, posts them to the mediation init
 * endpoint and applies the timeouts and log level from the reply. Results are kept in the
 * singleton's fields, so `deviceInfo`, `httpClient` and `initialized` are only set once that
 * coroutine has run. A listener gets INITIALIZING right away, then exactly one of success or
 * failure on the main thread.
 */
package com.eltetor.mobileAdsSdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import com.eltetor.mobileAdsSdk.internal.AdvertisingIdFetcher
import com.eltetor.mobileAdsSdk.internal.AdvertisingIdProvider
import com.eltetor.mobileAdsSdk.internal.DeviceIdProvider
import com.eltetor.mobileAdsSdk.internal.DeviceInfo
import com.eltetor.mobileAdsSdk.internal.DisplayInfoProvider
import com.eltetor.mobileAdsSdk.internal.HttpClient
import com.eltetor.mobileAdsSdk.internal.InitRequest
import com.eltetor.mobileAdsSdk.internal.LogBuilder
import com.eltetor.mobileAdsSdk.internal.LogLevel
import com.eltetor.mobileAdsSdk.internal.ResponseParser
import com.eltetor.mobileAdsSdk.internal.Timeouts
import com.eltetor.mobileAdsSdk.utils.BMALog
import com.google.android.gms.security.ProviderInstaller
import java.util.Locale
import javax.net.ssl.SSLContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object EltetorMobileAds {
    private const val TAG = "BMAS"

    /**
     * Becomes true only after a 200 reply whose body reports success, and is set back to false on
     * every failure path.
     */
    @JvmField
    var initialized: Boolean = false
    internal var adapterVersion: String? = null
    internal var packageName: String? = null
    private var appName: String? = null
    internal var deviceInfo: DeviceInfo? = null
    /**
     * Assigned inside the background coroutine of `initialize`, so reading it before that point
     * throws the lateinit access exception.
     */
    lateinit var httpClient: HttpClient
    /**
     * Makes the `getprop` lookup run at most once per process, even if `initialize` is called
     * again or the lookup fails.
     */
    private var debugLogChecked = false

    interface OnCompletionListener {
        fun onComplete(initializationStatus: InitializationStatus, errorMessage: String? = null)
    }

    enum class InitializationStatus {
        INITIALIZING,
        INITIALIZED_SUCCESS,
        INITIALIZED_FAILURE
    }
    
    /**
     * Returns an empty string instead of throwing when the package info can't be read, so the init
     * request still goes out with a blank app version.
     */
    fun getAppVersion(context: Context): String {
        try {
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (nnfe: Throwable) {
            BMALog.e(TAG, "Couldn't get app version", null, nnfe)
            return ""
        }
    }
    
    /**
     * Handles every failed outcome: the listener hears INITIALIZED_FAILURE on the main thread
     * before `initialized` is cleared, then the timeouts go back to 15000 and the remote log level
     * goes back to INFO, overwriting any values from an earlier success.
     */
    private suspend fun completeInitialization(listener: OnCompletionListener?, errorMessage: String) {
        withContext(Dispatchers.Main) {
            listener?.onComplete(InitializationStatus.INITIALIZED_FAILURE, errorMessage)
        }
        initialized = false

        Timeouts.setConnectTimeout(15000)
        Timeouts.setReadTimeout(15000)
        Timeouts.setWriteTimeout(15000)
        BMALog.setDataDogLogLevel(LogLevel.INFO)
    }

    @JvmStatic
    fun initialize(
        context: Context,
        apiKey: String,
        adapterVersion: String,
        adapterName: String,
        onComplete: (InitializationStatus, String?) -> Unit
    ) {
        // Wraps the Kotlin function in an `OnCompletionListener`, so both overloads share one code
        // path.
        initialize(context, apiKey, adapterVersion, adapterName, object : OnCompletionListener {
            override fun onComplete(initializationStatus: InitializationStatus, errorMessage: String?) {
                onComplete.invoke(initializationStatus, errorMessage)
            }
        })
    }
    
    @JvmOverloads
    @JvmStatic
    fun initialize(
        context: Context,
        apiKey: String,
        adapterVersion: String,
        adapterName: String,
        listener: OnCompletionListener? = null
    ) {
        // Set synchronously before the coroutine starts, because the request built later reads it
        // with `!!`.
        packageName = context.packageName

        try {
            // A failure here is only logged, and `appName` keeps whatever value it had before.
            appName = context.packageManager.getApplicationLabel(context.applicationInfo).toString()
        } catch (t: Throwable) {
            BMALog.d(TAG, "Couldn't read app name", null, t)
        }

        BMALog.initializeDDLogger(adapterName)

        if (!debugLogChecked) {
            var shouldLogDebug = false
            try {
                BMALog.d(TAG, "Reading debug log flag")
                val processBuilder = ProcessBuilder()
                // Runs the device's `getprop` binary with stderr merged into stdout, so the single
                // line read below is either the property value or an error message.
                val getPropCommand = processBuilder.command("/system/bin/getprop", "debug.bms.log")
                    .redirectErrorStream(true)
                
                val process = getPropCommand.start()
                val firstLine = process.inputStream.bufferedReader().use { it.readLine() }
                // Only the exact text "1" turns debug logging on, so an empty or unset property,
                // "true" or an error line all leave it off.
                shouldLogDebug = firstLine == "1"
                process.destroy()
            } catch (e: Exception) { // Catch Exception as ProcessBuilder operations can throw various IOExceptions
                BMALog.w(TAG, "Failed to read debug log flag", null, e)
            }
            
            if (shouldLogDebug) {
                BMALog.d(TAG, "Sys Prop should log debug: true")
                BMALog.setBMALogLevel(Log.DEBUG)
            } else {
                BMALog.d(TAG, "Sys Prop should log debug: false")
            }
            // Set even when the read threw, so a failed lookup is never retried.
            debugLogChecked = true
        }

        this.adapterVersion = adapterVersion

        BMALog.i(TAG, "Initializing EltetorMobileAds...")

        // Sent synchronously on the caller's thread, before any background work begins.
        listener?.onComplete(InitializationStatus.INITIALIZING)

        // The scope is not stored anywhere, so nothing can cancel this launch, and it runs on the
        // IO dispatcher because of the provider install, Advertising ID lookups and network call
        // below.
        CoroutineScope(Dispatchers.IO).launch {
            var updateError = ""
            try {
                // Update security provider if it's outdated
                ProviderInstaller.installIfNeeded(context)

                // Register tls 1.2 protocol if it's needed
                val sslContext = SSLContext.getInstance("TLSv1.2")
                sslContext.init(null, null, null)
                sslContext.createSSLEngine()
            } catch (e: Exception) {
                // Errors from the provider update or TLS setup are only printed, and
                // initialization goes on with the current security provider.
                e.printStackTrace()
            }
            
            // Log ABIs
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val abis = LogBuilder.start("ABIs: ").append(Build.SUPPORTED_ABIS.joinToString()).toString()
                BMALog.d(TAG, abis)
            }

            // device data
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val os = "Android"
            val osVersion = Build.VERSION.SDK_INT.toString()
            val locale = Locale.getDefault().language
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Devices without the telephony radio feature report "Unknown" instead of querying the
            // operator name.
            val carrier = if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_RADIO_ACCESS)) {
                @Suppress("DEPRECATION")
                telephonyManager.networkOperatorName
            } else {
                "Unknown"
            }
            
            val deviceId = DeviceIdProvider.getDeviceId(context)
            val adId = AdvertisingIdProvider.getAdvertisingId(context)
            val alternativeAdId = AdvertisingIdFetcher.fetchAdvertisingId(context)
            
            val screenWidth = DisplayInfoProvider.getInstance(context).width
            val screenHeight = DisplayInfoProvider.getInstance(context).height
            
            // Stored in the shared field before the request is sent, so it stays set even when
            // initialization then fails.
            deviceInfo = DeviceInfo(
                makeStr = manufacturer,
                model = model,
                os = os,
                osVersion = osVersion,
                language = locale,
                carrier = carrier,
                deviceId = deviceId,
                advertisingId = adId,
                advertisingIdAlt = alternativeAdId,
                screenWidth = screenWidth,
                screenHeight = screenHeight,
            )

            val appVersion = getAppVersion(context)
            
            val initRequest = InitRequest(
                adapterVersion = adapterVersion,
                adapterName = adapterName,
                appVersion = appVersion,
                packageName = packageName!!,
                deviceInfo = deviceInfo!!
            )
            
            httpClient = HttpClient(apiKey)
            
            try {
                val response = httpClient.post(
                    "https://server.eltetor.com/mediation-adapter/init",
                    initRequest, // Request body
                    ResponseParser // Response parser
                )
                
                // Any status other than 200 is a failure here, including other 2xx codes.
                if (response.statusCode == 200) {
                    val initResponse = response.value
                    if (initResponse?.success == true) { // reported as CanContinue
                        BMALog.i(TAG, "EltetorMobileAds successfully initialized")
                        initialized = true
                        
                        // The server's values replace the 15000 defaults that
                        // `completeInitialization` sets on failure.
                        Timeouts.setConnectTimeout(initResponse.connectTimeout)
                        Timeouts.setReadTimeout(initResponse.readTimeout)
                        Timeouts.setWriteTimeout(initResponse.writeTimeout)
                        BMALog.setDataDogLogLevel(initResponse.logLevel)

                        // Notify onComplete on the main thread
                        withContext(Dispatchers.Main) {
                            listener?.onComplete(InitializationStatus.INITIALIZED_SUCCESS)
                        }

                    } else {
                        // Reached on a 200 whose body is null or reports no success, and the text
                        // includes that flag, which prints as "null" when the body is missing.
                        updateError = "Initialization failed. Response code: ${response.statusCode}; Message: ${response.message}; CanContinue: ${initResponse?.success}"
                        completeInitialization(listener, updateError)
                        BMALog.i(TAG, updateError)
                    }
                } else {
                    updateError = "Initialization failed. Response code: ${response.statusCode}; Message: ${response.message};"
                    completeInitialization(listener, updateError)
                    // Integer division sorts the status by class: for example 404 gives 4 and 99
                    // gives 0, so both are logged as errors, while 302 gives 3 and 204 gives 2, so
                    // both are logged as warnings.
                    if (response.statusCode / 100 < 1 || response.statusCode / 100 > 3) {
                        BMALog.e(TAG, updateError)
                    } else {
                        BMALog.w(TAG, updateError)
                    }
                }
            } catch (e: Exception) {
                // Covers exceptions from `post` and from the parser, using the exception's
                // message, which can be null.
                val errorMessage = LogBuilder.start("Initialization failed: ").append(e.message).toString()
                completeInitialization(listener, errorMessage)
                BMALog.e(TAG, errorMessage)
            }
        }
    }
    
    @JvmStatic
    fun getVersion(): String {
        // A fixed SDK version string that is separate from the `adapterVersion` passed to
        // `initialize`.
        return "1.5.0"
    }
}
