/*
 * Shows a rating dialog when a launch is due. The builder gathers texts and thresholds;
 * appLaunched, called once per launch, reads and rewrites the launch count, first-launch time and
 * last-asked launch, then calls show. Rating or "never" sets the never flag, after which
 * appLaunched returns before counting; "later" only closes the dialog. showDefault fills every
 * text except the one for "never".
 */
package renberel.com.extras.com.kila.apprater_dialog.lars

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import dev.leo.loshipeo.R
import java.util.concurrent.TimeUnit

/**
 * Counts launches in the "apprater" preferences and asks to rate the app once enough launches and
 * time have passed; after that every timesToLaunchInterval launches, until the app is rated or
 * "never" is picked.
 */
class AppRater {
    class DefaultBuilder(private val context: Context, private val packageName: String) {
        private var title: String? = null
        private var message: String? = null
        private var rateText: String? = null
        private var laterText: String? = null
        private var neverText: String? = null
        /**
         * With these defaults the first launch is due at once, and interval 1 makes every later
         * launch due as well.
         */
        private var waitMillis = 0L
        private var timesToLaunch = 0
        private var interval = 1

        fun showDefault() = apply {
            title = context.getString(R.string.rate_title)
            message = context.getString(R.string.rate_message)
            rateText = context.getString(R.string.rate_now)
            laterText = context.getString(R.string.rate_later)
        }

        /**
         * For example, DAYS and 3 give 259_200_000 ms, counted from the first launch.
         */
        fun timeToWait(unit: TimeUnit, amount: Long) = apply { waitMillis = unit.toMillis(amount) }

        fun timesToLaunch(times: Int) = apply { timesToLaunch = times }

        fun timesToLaunchInterval(times: Int) = apply { interval = times }

        // Without a text the dialog has no "never" button.
        fun neverButton(text: String?) = apply { neverText = text }

        fun appLaunched() {
            val pf = context.getSharedPreferences("apprater", Context.MODE_PRIVATE)
            if (pf.getBoolean("never", false)) return
            val launches = pf.getInt("launches", 0) + 1
            // On the first launch no time is stored yet, so it takes now and saves it; the wait is
            // measured from that launch.
            val first = pf.getLong("first", System.currentTimeMillis())
            // The launch of the last ask; 0 means it has never asked.
            val asked = pf.getInt("asked", 0)
            // With timesToLaunch 1, interval 4 and no wait: launch 1 is due (asked 0) and stores
            // asked 1; launches 2 to 4 give 1 to 3; launch 5 gives 4, so it asks again and stores
            // 5.
            val due = launches >= timesToLaunch && (asked == 0 || launches - asked >= interval) &&
                    System.currentTimeMillis() - first >= waitMillis
            pf.edit().putInt("launches", launches).putLong("first", first)
                .putInt("asked", if (due) launches else asked).apply()
            if (due) show(pf)
        }

        private fun show(pf: android.content.SharedPreferences) {
            val never = { pf.edit().putBoolean("never", true).apply() }
            // context must be an activity's, since showing a dialog needs that activity's window.
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(rateText) { _, _ ->
                    never()
                    // never() has already run, so the asks end whether or not the user rates in
                    // the store.
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    )
                }
                .setNeutralButton(laterText, null)
                .apply { if (neverText != null) setNegativeButton(neverText) { _, _ -> never() } }
                .show()
        }
    }
}
