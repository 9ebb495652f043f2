package com.obtavex.filemanager

import localcloud.LocalClouds
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * The README's start command: starts the app in its host (Robolectric) as a user would, with the
 * clouds pointed at their local servers, and prints the screen it ends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @After
    fun tearDown() {
        stopKoin()
        LocalClouds.stop()
    }

    @Test
    fun start() {
        LocalClouds.start()
        // The phone's shared storage: 64 GB, 20 GB of it free (Robolectric reports none by default).
        ShadowStatFs.registerStats(Host.storage(), 15_625_000, 4_882_812, 4_882_812)
        val (_, screen) = Host.launch(grant = true)
        checkNotNull(screen) { "the app opened no screen after the splash" }
        Host.waitFor { Host.visibleTexts(screen).isNotEmpty() }
        val shot = File("target/start-screen.png").absoluteFile
        Host.screenshot(screen, shot)
        println("Screen: ${screen.javaClass.simpleName}")
        Host.visibleTexts(screen).forEach { println("  $it") }
        println("Screenshot: $shot")
    }
}
