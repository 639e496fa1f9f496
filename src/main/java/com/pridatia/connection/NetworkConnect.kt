package com.pridatia.connection

import android.app.Activity
import android.app.ProgressDialog

import com.pridatia.helper.ConnectChecked
import com.pridatia.helper.DialogCreate

import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import pridatia.com.fixita.customer.R
import pridatia.com.fixita.listener.CallBack

/**
 * Class network Request and Response
 */

class NetworkConnect<T> {

    private val activity: Activity
    private var retrofit: Retrofit? = null
    private var dialog: ProgressDialog? = null
    private var api: T? = null

    private var isShowProgressDialog = true
    private var isDialog = true

    constructor(activity: Activity, baseUrl: String, service: Class<T>) {

        this.activity = activity

        this.retrofit = Retrofit.Builder()
            .baseUrl(apiUrl(baseUrl))
            .client(HttpClient.okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        this.api = retrofit!!.create(service)
    }

    /**
     * If reading the certificates throws, the service is never created and service() returns null.
     */
    constructor(activity: Activity, baseUrl: String, inputCertificates: InputStream, service: Class<T>) {

        this.activity = activity

        try {

            this.retrofit = Retrofit.Builder()
                    .baseUrl(apiUrl(baseUrl))
                    .client(HttpClient.getOkHttpClient(inputCertificates))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

            this.api = retrofit!!.create(service)

        } catch (e: GeneralSecurityException) {
            this.retrofit = null
            e.printStackTrace()
        } catch (e: IOException) {
            this.retrofit = null
            e.printStackTrace()
        }

    }

    private fun createProgressDialog(): NetworkConnect<T> {

        // The dialog is kept until its request is answered, then dropped, so each later request
        // on this instance shows a new one. setDialog(false) stops it from being created.
        if (dialog == null && isDialog) {
            dialog = ProgressDialog(activity)
            dialog!!.setMessage("loading...")
            dialog!!.setCancelable(false)
            dialog!!.show()
        }

        return this
    }

    /**
     * To send request with call retrofit interface parameter 1 is retrofit interface and
     * object of generics class retrofit using the parameter and can controller request
     * and response no body retrofit
     */
    fun <M> callService(service: Call<M>, callBack: CallBack<M>) {

        // The request is sent only when a connection is reported. A null result from isConnected
        // throws here.
        if (ConnectChecked.isConnected(activity)!!) {

            if (isShowProgressDialog) {
                createProgressDialog()
            }

            service.enqueue(object : Callback<M> {

                override fun onResponse(call: Call<M>, response: Response<M>) {
                    // Only successful status codes reach onSuccess, and a null body throws at the
                    // !!. Other responses reach onError with an HttpException.
                    if (response.isSuccessful) {
                        // onSuccess runs before the dialog is dismissed.
                        callBack.onSuccess(call, response.body()!!)
                        dismissProgressDialog()
                    } else {
                        callBack.onError(call, HttpException(response))
                        dismissProgressDialog()
                    }
                }

                override fun onFailure(call: Call<M>, t: Throwable) {
                    callBack.onError(call, t)
                    dismissProgressDialog()
                }
            })
        } else {
            // With no connection nothing is enqueued and neither callback method runs.
            DialogCreate.Alert(activity, activity.getString(R.string.text_dialog_notconnect))
        }

    }

    /**
     * Null if the certificate constructor caught an exception.
     */
    fun service(): T? {
        return api
    }

    private fun dismissProgressDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            dialog = null
        }

        gc()
    }

    fun setDialog(isDialog: Boolean) {
        this.isDialog = isDialog
    }

    companion object {
        /**
         * The system property fixit.api.url (e.g. http://127.0.0.1:8089) sends every request to
         * that address, keeping the base URL's path. Unset, the base URL is used as written.
         */
        fun apiUrl(baseUrl: String): String {
            val api = System.getProperty("fixit.api.url") ?: return baseUrl
            return baseUrl.replaceFirst(Regex("^https?://[^/]+"), api.trimEnd('/'))
        }
    }

    private fun gc() {
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }
}
