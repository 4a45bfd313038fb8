/*
 * Loads the start notice from Firebase Remote Config ("notice_id", "notice_message") after a
 * fetch, and hands it on. A notice is pending when its message is not empty and its id is not the
 * one shown last; handing a pending notice on records its id, so each notice is shown once.
 */
package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class NoticeLoader {
    fun load(onNotice: (PendingNotice) -> Unit) {
        val config = FirebaseRemoteConfig.getInstance()
        config.fetchAndActivate().addOnCompleteListener {
            val id = config.getString("notice_id")
            val message = config.getString("notice_message")
            val pending = message.isNotEmpty() && id != Prefs.getString(SHOWN_KEY, "")
            if (pending) Prefs.putString(SHOWN_KEY, id)
            onNotice(PendingNotice(id, message, pending))
        }
    }

    private companion object {
        const val SHOWN_KEY = "lastShownNoticeId"
    }
}
