/*
 * Receives a Retrofit call's outcome: either the parsed body or the failure's Throwable.
 */
package pridatia.com.fixita.listener

import retrofit2.Call

interface CallBack<T> {
    fun  onSuccess(call: Call<T>,response : T)
    fun  onError(call: Call<T>, t: Throwable)

}
