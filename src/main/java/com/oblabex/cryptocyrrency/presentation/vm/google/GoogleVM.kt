package com.oblabex.cryptocyrrency.presentation.vm.google

import unnamed.AppPrefs
import unnamed.BaseViewModel
import unnamed.DataManager
import unnamed.KoinUtils
import unnamed.TopicsResponse

class GoogleVM(override val dataManager: DataManager) : BaseViewModel() {
    companion object {
        val instance: GoogleVM = KoinUtils.get(GoogleVM::class.java)
    }

    fun getAllTopics(onComplete: (TopicsResponse) -> Unit) {
        launch {
            val serverKey = firebaseServerKey()
            val token = AppPrefs.instance.firebaseToken
            val key = "Key=$serverKey"
            val data = dataManager.getTopicsApi().fetchTopics(token, key)
            onComplete.invoke(data)
        }
    }

    external fun firebaseServerKey(): String
}
