// A plain stand-in for the OneSignal push service, which no registry here serves: called members
// only. initWithContext makes the device state (userId, pushToken) and keeps it in the app's
// preferences; delivering a push is the service's part, so nothing here receives one.
package com.onesignal

import android.content.Context
import org.json.JSONObject
import java.util.UUID

object OneSignal {
    enum class LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    interface OSRemoteNotificationReceivedHandler {
        fun remoteNotificationReceived(context: Context?, receivedResult: OSNotificationReceivedEvent?)
    }

    private var deviceState: OSDeviceState? = null
    private val observers = mutableListOf<OSSubscriptionObserver>()

    @JvmStatic
    fun setLogLevel(logLevel: LOG_LEVEL, visualLevel: LOG_LEVEL) {}

    @JvmStatic
    fun setAppId(appId: String) {}

    @JvmStatic
    fun initWithContext(context: Context) {
        val pf = context.getSharedPreferences("onesignal", Context.MODE_PRIVATE)
        if (!pf.contains("userId")) {
            // Both ids are random UUIDs made on the device, while the real ones come from the
            // OneSignal server and Firebase messaging.
            pf.edit().putString("userId", UUID.randomUUID().toString())
                .putString("pushToken", UUID.randomUUID().toString().replace("-", "")).apply()
        }
        val state = OSDeviceState(pf.getString("userId", null), pf.getString("pushToken", null))
        deviceState = state
        observers.forEach { it.onOSSubscriptionChanged(OSSubscriptionStateChanges(state)) }
    }

    @JvmStatic
    fun getDeviceState(): OSDeviceState? = deviceState

    @JvmStatic
    fun addSubscriptionObserver(observer: OSSubscriptionObserver) {
        observers.add(observer)
    }
}

class OSDeviceState(val userId: String?, val pushToken: String?)

interface OSSubscriptionObserver {
    fun onOSSubscriptionChanged(stateChanges: OSSubscriptionStateChanges?)
}

class OSSubscriptionStateChanges(val to: OSDeviceState)

class OSNotification(val additionalData: JSONObject?)

/**
 * The service waits for complete(): with the notification it is displayed, with null it is not.
 */
class OSNotificationReceivedEvent(val notification: OSNotification) {
    var isComplete = false
        private set

    /**
     * The argument is ignored and nothing is displayed, unlike the real event, which shows the
     * given notification or drops it on null.
     */
    fun complete(notification: OSNotification?) {
        isComplete = true
    }
}
