/*
 * Opens the main screen, removes the active network, then clicks the Google Drive, Dropbox and
 * OneDrive entries in turn; each click must start AuthAccountActivity, which shows network_error,
 * finishes and starts nothing further.
 */
package com.weldator.filecloudmanage

import android.content.Context
import android.net.ConnectivityManager
import com.obtavex.filemanager.Host
import com.weldator.filecloudmanage.activity.AuthAccountActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J13: a cloud entry of the Files tab opened without a network says so and closes its screen. */
@RunWith(RobolectricTestRunner::class)
class NoNetworkTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun eachCloudEntryOfflineShowsTheNetworkErrorAndCloses() {
        val main = Host.launch().second!!
        val connectivity = Host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network stands for being offline for the whole loop.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Clears what launching the main screen started, so the started-activity queue holds only
        // what the clicks start.
        shadowOf(Host.app).clearNextStartedActivities()
        for (entry in listOf(R.id.ln_google_drive, R.id.ln_dropbox, R.id.ln_one_drive)) {
            // Reset for each entry, so the latest toast belongs to this entry and not to a
            // previous one.
            ShadowToast.reset()
            main.findViewById<android.view.View>(entry).performClick()
            val cloud = Host.startNext() as AuthAccountActivity
            assertEquals(cloud.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
            assertTrue(cloud.isFinishing)
            // Nothing beyond AuthAccountActivity was started for the entry.
            assertNull(shadowOf(Host.app).nextStartedActivity)
        }
    }
}
