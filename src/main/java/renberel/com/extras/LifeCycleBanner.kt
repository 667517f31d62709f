/*
 * Ties an ad banner to a lifecycle owner: on create it requests an ad and reveals the banner once
 * loaded; resume and pause are forwarded to the banner.
 */
package renberel.com.extras

import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class LifeCycleBanner (var banner: AdView) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Show the banner once an ad has been loaded into it
        banner.adListener = object : AdListener() {
            // Visibility changes only here, so a banner whose ad never loads keeps its layout
            // visibility.
            override fun onAdLoaded() {
                banner.visibility = View.VISIBLE
            }
        }

        // The listener is set before loading so the loaded callback is not missed.
        val adRequest = AdRequest.Builder().build()
        banner.loadAd(adRequest)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Pairs with pause below, restarting the banner each time the owner resumes.
        banner.resume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        banner.pause()
    }
}
