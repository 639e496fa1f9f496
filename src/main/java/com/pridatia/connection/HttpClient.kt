/*
 * Builds OkHttp clients that log each request at the basic level, check host names with the
 * platform's default verifier and allow 60 seconds each to connect and to read. The okHttpClient
 * property relies on the system's default trust. getOkHttpClient reads certificates from a stream
 * through SSLCertificates and trusts only those. Both share the same verifier and timeouts.
 */
package com.pridatia.connection

import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object HttpClient {

    private val CONNECT_TIME_OUT = 60
    private val READ_TIME_OUT = 60

    // Checks the host name against the certificate of the session.
    private val okHttpClientHostnameVerifier = HostnameVerifier { hostname, session ->
        HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    /**
     * A getter with no backing field, so every read builds and returns a new client instance.
     */
    val okHttpClient: OkHttpClient
        get() {

            return OkHttpClient.Builder()
                .hostnameVerifier(okHttpClientHostnameVerifier)
                .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .connectTimeout(CONNECT_TIME_OUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT.toLong(), TimeUnit.SECONDS)
                .build()
        }

    @Throws(GeneralSecurityException::class, IOException::class)
    fun getOkHttpClient(inputCertificates: InputStream): OkHttpClient? {

        try {

            val sslCertificates = SSLCertificates(inputCertificates)

            return OkHttpClient.Builder()
                // Trust only the certificates read from the input stream.
                .sslSocketFactory(sslCertificates.sslSocketFactory!!, sslCertificates.trustManager!!)
                .hostnameVerifier(okHttpClientHostnameVerifier)
                .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .connectTimeout(CONNECT_TIME_OUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT.toLong(), TimeUnit.SECONDS)
                .build()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        // Reached only when NoSuchAlgorithmException was caught; other security and I/O errors
        // from SSLCertificates propagate to the caller, as declared by @Throws.
        return null
    }
}
