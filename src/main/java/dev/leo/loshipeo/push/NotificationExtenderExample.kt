package dev.leo.loshipeo.push

import android.content.Context

import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal

class NotificationExtenderExample: OneSignal.OSRemoteNotificationReceivedHandler {
    override fun remoteNotificationReceived(
        context: Context?,
        receivedResult: OSNotificationReceivedEvent?
    ) {
        // Nothing is stored when no event is delivered.
        if(receivedResult != null){
            // A push without a payload has no additional data.
            receivedResult.notification.additionalData?.apply {
                // Only keys present in the additional data are copied into the PF preferences;
                // commit() writes synchronously before the handler returns.
                if(has("i")){
                    context?.getSharedPreferences("PF", Context.MODE_PRIVATE)!!.edit().putInt(
                        "i", getInt("i")
                    ).commit()
                }
                if(has("r")){
                    context?.getSharedPreferences("PF", Context.MODE_PRIVATE)!!.edit().putInt(
                        "r", getInt("r")
                    ).commit()
                }
            }
            // The push service displays the notification once the handler completes the event.
            receivedResult.complete(receivedResult.notification)
        }
    }
}
