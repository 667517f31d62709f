/*
 * Sets up process-wide services when the application starts: Koin with appModule, Mobile Ads with
 * test device ids, Joda time, OneSignal push messaging and the interstitial manager from
 * ExtrasUtil. The application also registers itself as a OneSignal subscription observer, so the
 * companion's deviceToken tracks the current push token.
 */
package dev.leo.loshipeo

import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.onesignal.OSSubscriptionObserver
import com.onesignal.OSSubscriptionStateChanges
import com.onesignal.OneSignal
import dev.leo.loshipeo.di.appModule
import renberel.com.extras.ExtrasUtil
import net.danlew.android.joda.JodaTimeAndroid
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : MultiDexApplication(), OSSubscriptionObserver {
    companion object {
        /**
         * Process-wide values; deviceToken holds the device state's push token, "" until there is
         * one, and follows each subscription change.
         */
        var deviceToken: String = ""
        /**
         * Only its starting value of 0 is set in this class.
         */
        var appLang = 0
    }

    override fun onCreate() {
        super.onCreate()
        // Koin has to be started before anything resolves dependencies from appModule.
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
        // The request configuration is set before initialize, so ad requests from these device ids
        // are served as test ads.
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder().setTestDeviceIds(
                listOf(
                    "A47265D4F9EBD504B4EA28C1683C9C89",
                    "B411C2A9CCA3500B40D58B2137810695"
                )
            ).build()
        )
        MobileAds.initialize(this)
        JodaTimeAndroid.init(this)

        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE)

        // OneSignal Initialization
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")
        OneSignal.initWithContext(this)

        // Begin listening for changes in subscription status
        deviceToken = OneSignal.getDeviceState()?.pushToken ?: ""
        OneSignal.addSubscriptionObserver(this)

        ExtrasUtil.initManager(
            this,
            getString(R.string.interistial)
        )
    }

    override fun onOSSubscriptionChanged(stateChanges: OSSubscriptionStateChanges?) {
        // A null change set leaves deviceToken as it was, while a null token in the new state
        // resets it to an empty string.
        if (stateChanges != null) {
            val pushToken = stateChanges.to.pushToken

            deviceToken = pushToken ?: ""
        }
    }
}
