/*
 * Turns a stream of X.509 certificates into a trust manager and a TLS socket factory that accept
 * only servers chaining to those certificates. The constructor does all the work.
 * trustManagerForCertificates parses the stream, stores each certificate in a fresh key store and
 * takes the trust manager from the platform's default TrustManagerFactory. The init block then
 * starts a TLS context with that trust manager alone and exposes its socket factory. Both fields
 * are set before construction returns, or construction throws.
 */
package com.pridatia.connection

import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Arrays

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class SSLCertificates @Throws(GeneralSecurityException::class, IOException::class) constructor(inputCertificates: InputStream) {

    var trustManager: X509TrustManager? = null
    var sslSocketFactory: SSLSocketFactory? = null

    init {

        trustManager = trustManagerForCertificates(inputCertificates)
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf<TrustManager>(trustManager!!), null)
        sslSocketFactory = sslContext.socketFactory

    }

    @Throws(GeneralSecurityException::class, IOException::class)
    fun trustManagerForCertificates(inputCertificates: InputStream): X509TrustManager {
        val certificateFactory = CertificateFactory.getInstance("X.509")
        val certificatesList = certificateFactory.generateCertificates(inputCertificates)
        if (certificatesList.isEmpty()) {
            throw IllegalArgumentException("expected non-empty set of trusted certificates")
        }

        // Put the certificates in a key store.
        val password = "password".toCharArray()
        val keyStore = newEmptyKeyStore(password)
        var index = 0
        for (certificate in certificatesList) {
            // Aliases are the position in the stream, so three certificates are stored as "0", "1"
            // and "2"; distinct aliases keep one entry from replacing another.
            val certificateAlias = Integer.toString(index++)
            keyStore.setCertificateEntry(certificateAlias, certificate)
        }

        // Use it to build an X509 trust manager.
        val keyManagerFactory = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm())
        keyManagerFactory.init(keyStore, password)
        val trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)
        val trustManagers = trustManagerFactory.trustManagers
        // Exactly one X.509 trust manager is expected; anything else fails here rather than at the
        // cast below.
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
        }
        return trustManagers[0] as X509TrustManager
    }

    @Throws(GeneralSecurityException::class, IOException::class)
    private fun newEmptyKeyStore(password: CharArray): KeyStore {
        try {
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            val input: InputStream? = null
            // Loading from a null stream creates an empty key store instead of reading one.
            keyStore.load(input, password)
            return keyStore
        } catch (e: IOException) {
            throw AssertionError(e)
        }

    }

}
