/*
 * Starts the app through DartSide, then checks that each channel MainActivity names has a handler
 * on the messenger and that a few sample calls answer as expected.
 */
package com.blockbuster.blockbuster

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startRegistersEveryChannel() {
        val dart = DartSide.start()
        // Comparing as sets fails on a missing or extra channel but ignores order.
        assertEquals((MainActivity.CHANNELS + MainActivity.IMAGE_COMPRESS_CHANNEL).toSet(), dart.messenger.handlers.keys)
        assertNotNull(dart.activity.dolbyManager)
        assertEquals(MainActivity.deviceAbi(), dart.call("utility", "getDeviceAbi").value)
        assertEquals(true, dart.call("pip", "isPipSupported").value)
        assertEquals(DartSide.NotImplemented, dart.call("player", "noSuchMethod").value)
    }
}
