/*
 * Stores the signed-in customer's id and a Gson-serialized User in one private SharedPreferences
 * file. getInstance must run once with a Context before any companion accessor, since each reads
 * instance with !! and throws if it is null. The first Context passed is kept; reads reopen the
 * preferences, and writes commit synchronously.
 */
package com.pridatia.helper

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import pridatia.com.fixita.customer.models.User

class GlobalVar {
    private val context: Context

    constructor(context: Context) {
        this.context = context
    }

    private val sharedPreferences: SharedPreferences
        get() = context.getSharedPreferences(Constant.PREFS_USER, Context.MODE_PRIVATE)

    /**
     * Each access makes a new editor, so edits must be committed on that same editor, as the del
     * methods do by keeping it in a local.
     */
    private val editor: SharedPreferences.Editor
        get() = sharedPreferences.edit()

    companion object {
        var instance: GlobalVar? = null

        fun getInstance(context: Context): GlobalVar {
            if (instance == null) {
                instance = GlobalVar(context)
            }
            return instance!!
        }

        var custId: String
            get() = instance!!.sharedPreferences.getString(Constant.PREF_CUST_ID, "")!!
            set(custId) {
                instance!!.editor.putString(Constant.PREF_CUST_ID, custId).commit()
            }
        fun delCustId(): Boolean {
            val editor = instance!!.editor
            editor.remove(Constant.PREF_CUST_ID)
            return editor.commit()
        }
        // A missing key reads as an empty string, which Gson turns into null; malformed JSON is
        // caught and also gives null.
        fun getUser(): User? {
            return try {
                Gson().fromJson<User>(
                    instance!!.sharedPreferences.getString(Constant.PREFS_USER, ""),
                    User::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        fun setUser(user: User?) {
            instance!!.editor.putString(Constant.PREFS_USER, Gson().toJson(user)).commit()
        }
        fun delUser(): Boolean {
            val editor = instance!!.editor
            editor.remove(Constant.PREFS_USER)
            return editor.commit()
        }
    }

}
