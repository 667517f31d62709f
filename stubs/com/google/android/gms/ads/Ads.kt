// A plain stand-in for Google Mobile Ads, which no registry here serves: called members only.
// A load posts its result on the main thread half a second later, as a fetch takes a while: an
// empty ad unit id fails with a LoadAdError, any other succeeds with an empty ad. show() reports
// shown, then dismissed; an ad shows once, so a second show fails. Nothing is fetched.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

object MobileAds {
    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {}

    /**
     * Does nothing in this stub, unlike Google Mobile Ads, whose initialize starts the SDK and its
     * adapters.
     */
    @JvmStatic
    fun initialize(context: Context) {}
}

class RequestConfiguration private constructor() {
    class Builder {
        fun setTestDeviceIds(ids: List<String>) = this
        fun build() = RequestConfiguration()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

abstract class AdListener {
    open fun onAdLoaded() {}
}

class AdView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var adListener: AdListener? = null

    /**
     * The fixed non-empty id makes every banner load succeed here, while the real AdView fetches
     * from its own ad unit id and can fail.
     */
    fun loadAd(request: AdRequest) {
        postLoad("banner", { adListener?.onAdLoaded() }, {})
    }

    fun resume() {}
    fun pause() {}
}

/**
 * A full-screen ad of the stand-in: show() reports shown, then dismissed, to its callback; a used
 * ad reports a failed show.
 */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var used = false

    fun show(activity: android.app.Activity) {
        if (used) {
            fullScreenContentCallback?.onAdFailedToShowFullScreenContent(AdError(3, "The ad has already been shown", "com.google.android.gms.ads"))
            return
        }
        used = true
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        // Dismissal follows at once with nothing displayed, unlike a real full-screen ad, which
        // reports dismissal only when the user closes it.
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }
}

internal fun postLoad(adUnitId: String, loaded: () -> Unit, failed: (LoadAdError) -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed({
        if (adUnitId.isEmpty()) failed(LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads"))
        else loaded()
    }, 500)
}
