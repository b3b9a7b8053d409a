/*
 * Drives the Dolby audio channel the way Dart would and checks what reaches the manager and the
 * shadowed AudioManager. Each test starts a fresh activity through DartSide, sends calls on
 * "dolby_audio", then reads the manager's fields or the audio parameters the shadow recorded. The
 * DeviceAudioManager shadow adds the closing ';' that Robolectric wants, so parameters the app
 * writes without one can still be read back with getParameter.
 */
package com.blockbuster.blockbuster

import android.media.AudioDeviceInfo
import android.media.AudioManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceAudioManager::class])
class DolbyAudioTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own activity, manager and
     * audio state.
     */
    private val dart = DartSide.start()
    private val manager = dart.activity.dolbyManager!!
    private val audio = shadowOf(dart.activity.getSystemService(AudioManager::class.java))

    /**
     * Returns the single answer; value uses single(), so a call answered twice or not at all fails
     * the test.
     */
    private fun audio(method: String, arguments: Map<String, Any>? = null) = dart.call("dolby_audio", method, arguments).value

    @Test
    fun theAudioChannelDrivesTheManager() {
        // The target is sent in mixed case, and getCapabilities below is expected to report it
        // lower-cased, with the virtualizer at the home-theater strength of 350.
        assertEquals(true, audio("setAcousticTarget", mapOf("target" to "Home_Theater")))
        assertEquals(350.toShort(), manager.virtualizerStrength)
        // "1" here and "0" after setEnabled(false) are the values the manager is expected to write
        // for the Dolby enable parameter.
        assertEquals("1", audio.getParameter("g_effect_dolby_enable"))
        val caps = audio("getCapabilities") as Map<*, *>
        assertEquals("home_theater", caps["activeTarget"])
        assertEquals(true, caps["isEnabled"])
        // No output device has been added to the shadow, so the route is expected to be the
        // speaker.
        assertEquals("speaker", caps["connectedRoute"])

        audio("setAudioMode", mapOf("mode" to "MOVIE"))
        assertEquals("movie", audio.getParameter("dolby_sound_mode"))
        // The movie mode is expected to write both a sound mode name and profile "2".
        assertEquals("2", audio.getParameter("g_effect_dolby_profile"))
        audio("setEnabled", mapOf("enabled" to false))
        assertEquals("0", audio.getParameter("g_effect_dolby_enable"))
        assertEquals(false, manager.enabled)
    }

    @Test
    fun targetsSetTheirPresetStrengths() {
        // Each pair is (virtualizer, bass boost); studio_reference is expected to set both
        // strengths to 0.
        val presets = mapOf("headphones" to (250 to 300), "real_theater" to (400 to 350), "car_5_1" to (300 to 400),
            "studio_reference" to (0 to 0))
        for ((target, strengths) in presets) {
            audio("setAcousticTarget", mapOf("target" to target))
            // The target name is the failure message, so a wrong preset names itself.
            assertEquals(target, strengths, manager.virtualizerStrength.toInt() to manager.bassBoostStrength.toInt())
        }
    }

    @Test
    fun parametersAreScaledFromTheDartScale() {
        // With no arguments the manager is expected to fall back to 350 and 300.
        audio("setParameters")
        assertEquals(350 to 300, manager.virtualizerStrength.toInt() to manager.bassBoostStrength.toInt())
        // Dart-scale values 500 and 5000 are expected to become 175 and 400, which pins the
        // scaling the manager applies.
        audio("setParameters", mapOf("spatialStrength" to 500, "bassStrength" to 5000))
        assertEquals(175 to 400, manager.virtualizerStrength.toInt() to manager.bassBoostStrength.toInt())
    }

    @Test
    fun routeFollowsTheOutputDevice() {
        assertEquals("speaker", audio("detectAudioRoute"))
        val routes = mapOf(AudioDeviceInfo.TYPE_HDMI to "home_theater", AudioDeviceInfo.TYPE_LINE_ANALOG to "car_5_1",
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES to "headphones")
        for ((type, route) in routes) {
            // Each output device list replaces the previous one, so only one device type is
            // present when the route is detected.
            audio.setOutputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(type).build()))
            assertEquals(route, audio("detectAudioRoute"))
        }
    }

    @Test
    fun sessionIsAttachedOnceAndZeroOnlyAppliesHardware() {
        // Session 0 attaches no effects, so the virtualizer stays null, but the hardware enable
        // parameter is still turned on.
        audio("initSession", mapOf("sessionId" to 0))
        assertEquals(null, manager.virtualizer)
        assertEquals("1", audio.getParameter("g_effect_dolby_enable"))

        audio("initSession", mapOf("sessionId" to 7))
        val virtualizer = manager.virtualizer!!
        assertEquals(true, virtualizer.enabled && manager.bassBoost!!.enabled)
        assertEquals(7, manager.sessionId)
        // Repeating the same session id must keep the existing effect objects, which assertSame
        // checks by identity.
        audio("initSession", mapOf("sessionId" to 7))
        assertSame(virtualizer, manager.virtualizer)
    }
}
