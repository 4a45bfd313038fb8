/*
 * Fetches topic info for the stored Firebase token. Inside request it builds a "Key=" header value
 * from the natively supplied server key, calls the topics API through dataManager, and passes the
 * result to the callback.
 */
package com.oblabex.cryptocyrrency.presentation.vm.google

import unnamed.AppPrefs
import unnamed.AppViewModel
import unnamed.DataManager
import unnamed.FirebaseUserInfo
import unnamed.KoinUtils
import unnamed.NativeLoader

class GoogleVM(private val dataManager: DataManager) : AppViewModel() {
    init {
        NativeLoader.load()
    }

    companion object {
        /**
         * A single instance is taken from Koin when the companion is first accessed.
         */
        val instance: GoogleVM = KoinUtils.get(GoogleVM::class.java)
    }

    fun getAllTopics(onComplete: (FirebaseUserInfo) -> Unit) {
        request {
            val serverKey = firebaseServerKey()
            val token = AppPrefs.getInstance().getFirebaseToken()
            val key = "Key=$serverKey"
            val data = dataManager.getTopicsApi().getInfo(key, token, true)
            onComplete.invoke(data)
        }
    }

    external fun firebaseServerKey(): String
}
