/*
 * Shows an app-open ad each time the app process comes to the foreground, and runs nextAction once
 * that ad is dismissed or fails to load. The init block registers for activity callbacks, which
 * track the activity an ad can be shown on, and for process lifecycle events, whose ON_START calls
 * showAdIfAvailable. fetchAd must be called to load an ad; when the load succeeds it stores the ad
 * and its load time and tries to show it at once. Dismissal clears the ad, so another fetchAd is
 * needed before the next show.
 */
package renberel.com.extras

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

import java.util.Date

class AppOpenManager(
        private var myApplication: Application,
        private val AD_UNIT_ID: String,
        val nextAction: () -> Unit
) : LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Set by fetchAd's load callback and cleared on dismissal, so a shown ad is never shown twice.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Assigned just before AppOpenAd.load, so the !! there cannot fail.
     */
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    /**
     * showAdIfAvailable returns without showing while this is null.
     */
    private var currentActivity: Activity? = null
    /**
     * Set true only once the ad reports it is on screen, so an ON_START during display does not
     * show it again.
     */
    private var isShowingAd = false
    /**
     * Epoch millis at load; 0 until the first load, but isAdAvailable also requires a held ad.
     */
    private var loadTime: Long = 0

    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the app's first activity starts after all of them
     * had stopped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        showAdIfAvailable()
        Log.d(LOG_TAG, "onStart")
    }

    fun showAdIfAvailable() {
        // Built on each call; dismissal resets state and hands control back through nextAction.
        val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        appOpenAd = null
                        this@AppOpenManager.isShowingAd = false
                        nextAction.invoke()
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    }

                    override fun onAdShowedFullScreenContent() {
                        this@AppOpenManager.isShowingAd = true
                    }
                }
        // With no known activity, nothing is shown and nextAction does not run.
        val currentActivity = currentActivity ?: return
        // An ad on screen, a used one or an expired one is not shown again.
        if (isShowingAd || !isAdAvailable) return
        appOpenAd?.let { appOpenAd ->
            appOpenAd.fullScreenContentCallback = fullScreenContentCallback
            appOpenAd.show(currentActivity)
        }
    }

    fun fetchAd() {
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                loadTime = Date().time
                // If no activity is current yet, the ad is kept for the next ON_START.
                showAdIfAvailable()

            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Lets the caller continue without an ad.
                nextAction.invoke()
            }
        }
        AppOpenAd.load(
                myApplication,
                AD_UNIT_ID,
                adRequest,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback!!
        )
    }

    private val adRequest: AdRequest
        get() = AdRequest.Builder().build()

    /**
     * An ad loaded at 10:00 is available until just before 14:00; after that it stays held but is
     * no longer shown.
     */
    val isAdAvailable: Boolean
        get() = appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)

    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        // Four hours is 14,400,000 ms: a difference of 14,399,999 gives true, and 14,400,000 gives
        // false.
        val dateDifference: Long = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {
        // Cleared so a destroyed activity is never passed to show; a later activity stays current.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        // Both start and resume set the current activity, so the foreground one is used.
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}

    companion object {
        private const val LOG_TAG = "AppOpenManager"
    }
}
