/*
 * Controls spatial audio output by two routes: key-value parameters sent through
 * AudioManager.setParameters, and the framework Virtualizer and BassBoost effects held in the
 * fields. applyHardwareSettings and updateEffects read the mutable config fields (enabled, mode,
 * deviceType and the strengths) when they run, so callers set those fields before calling them.
 * detectOutputDevice returns a deviceType string, and virtualizationMode maps such a string to a
 * virtualizer mode. releaseEffects frees both effects and clears the fields, so updateEffects does
 * nothing until new effects are assigned.
 */
package app.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.audiofx.BassBoost
import android.media.audiofx.Virtualizer
import android.os.Build
import android.util.Log

/**
 * DolbySpatialManager — Android audio effects integration.
 * 
 * Uses android.media.audiofx.Virtualizer, BassBoost, and low-level audio parameters
 * (g_effect_dolby_profile) for spatial sound.
 */
class DolbySpatialManager(val context: Context) {

    /**
     * Both effects are assigned from outside; while a field is null, updateEffects and
     * releaseEffects skip that effect.
     */
    var virtualizer: Virtualizer? = null
    var bassBoost: BassBoost? = null
    
    // Config
    var sessionId: Int = 0
    /**
     * The flag drives both routes: when it is false, the parameters switch off, and each effect
     * gets strength 0 and is disabled.
     */
    var enabled: Boolean = true
    var mode: String = "music" // "music", "movie"
    var deviceType: String = "headphones" // "headphones", "speaker", "car_5_1", "home_theater", "real_theater"
    
    // Strength parameters (0 to 1000)
    var virtualizerStrength: Short = 250
    /**
     * Strengths are sent only where the effect reports strengthSupported; Short matches the type
     * setStrength takes.
     */
    var bassBoostStrength: Short = 300

    companion object {
        /**
         * Select the virtualization mode based on device type and headset connection.
         */
        fun virtualizationMode(deviceType: String, audioManager: AudioManager?): Int {
            // Before Android 10 every device type resolves to OFF.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return Virtualizer.VIRTUALIZATION_MODE_OFF
            
            // A null AudioManager counts as no headphones, so real_theater then maps to
            // transaural.
            val isHeadphonesConnected = audioManager?.isWiredHeadsetOn == true || audioManager?.isBluetoothA2dpOn == true
            
            // Unknown strings, including speaker, fall to AUTO.
            return when (deviceType) {
                "real_theater" -> if (isHeadphonesConnected) Virtualizer.VIRTUALIZATION_MODE_BINAURAL else Virtualizer.VIRTUALIZATION_MODE_TRANSAURAL
                "headphones" -> Virtualizer.VIRTUALIZATION_MODE_BINAURAL
                "home_theater" -> Virtualizer.VIRTUALIZATION_MODE_TRANSAURAL
                "car_5_1" -> Virtualizer.VIRTUALIZATION_MODE_TRANSAURAL
                else -> Virtualizer.VIRTUALIZATION_MODE_AUTO
            }
        }
    }

    fun applyHardwareSettings() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        try {
            if (enabled) {
                // Profile 2 for the real theater device or movie mode, otherwise profile 1
                val physicalProfile = if (deviceType != "real_theater" && mode != "movie") 1 else 2
                
                // Write vendor parameters to the audio HAL
                audioManager?.setParameters("g_effect_dolby_enable=1;g_effect_dolby_profile=$physicalProfile;g_effect_dolby_phrtf_enable=1")
                // Each key goes in its own call, and a null AudioManager skips all of them without
                // any log.
                audioManager?.setParameters("dolby_atmos_enable=true")
                audioManager?.setParameters("dolby_sound_mode=$mode")
                
                Log.d("DolbySpatialManager", "Hardware Dolby Atmos configured: mode=$mode, profile=$physicalProfile, enabled=true")
            } else {
                // Disabling leaves dolby_sound_mode at whatever was last sent.
                audioManager?.setParameters("g_effect_dolby_enable=0;g_effect_dolby_profile=5;g_effect_dolby_phrtf_enable=0")
                audioManager?.setParameters("dolby_atmos_enable=false")
            }
        } catch (e: Exception) {
            // Failures are only logged at debug level; parameters already sent before the
            // exception stay applied.
            Log.d("DolbySpatialManager", "Hardware Dolby Atmos parameter trigger: ${e.message}")
        }
    }

    /**
     * Update hardware virtualizer and bass boost strengths.
     */
    fun updateEffects() {
        try {
            // Inside apply, enabled means the effect's own property, so the manager's flag has to
            // be qualified with this@DolbySpatialManager.
            virtualizer?.apply {
                if (strengthSupported) {
                    setStrength(if (this@DolbySpatialManager.enabled) virtualizerStrength else 0)
                }
                this.enabled = this@DolbySpatialManager.enabled
            }
        } catch (e: Exception) {
            Log.w("DolbySpatialManager", "Virtualizer update error: ${e.message}")
        }

        // Separate try blocks let the bass boost update even when the virtualizer throws.
        try {
            bassBoost?.apply {
                if (strengthSupported) {
                    setStrength(if (this@DolbySpatialManager.enabled) bassBoostStrength else 0)
                }
                this.enabled = this@DolbySpatialManager.enabled
            }
        } catch (e: Exception) {
            Log.w("DolbySpatialManager", "BassBoost update error: ${e.message}")
        }
    }

    /**
     * Detect output audio device.
     */
    fun detectOutputDevice(): String {
        // Without an AudioManager the result falls back to speaker.
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return "speaker"
        
        try {
            val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            // The first matching output in list order decides the result, so a wired headset
            // listed after an HDMI device yields home_theater.
            for (device in devices) {
                if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    device.type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    return "headphones"
                }
                if (device.type == AudioDeviceInfo.TYPE_LINE_ANALOG ||
                    device.type == AudioDeviceInfo.TYPE_AUX_LINE) {
                    return "car_5_1"
                }
                if (device.type == AudioDeviceInfo.TYPE_HDMI ||
                    device.type == AudioDeviceInfo.TYPE_HDMI_ARC) {
                    return "home_theater"
                }
                if (device.type == AudioDeviceInfo.TYPE_HDMI_EARC) {
                    return "home_theater"
                }
                if (device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return "headphones"
                }
            }
        } catch (e: Exception) {}

        // Reached when no listed output matches or getDevices throws; the older headset and A2DP
        // flags then choose between headphones and speaker.
        return if (audioManager.isWiredHeadsetOn || audioManager.isBluetoothA2dpOn) {
            "headphones"
        } else {
            "speaker"
        }
    }

    /**
     * Release audio effect allocations.
     */
    fun releaseEffects() {
        try {
            virtualizer?.release()
        } catch (e: Exception) {}
        try {
            bassBoost?.release()
        } catch (e: Exception) {}
        // The fields are cleared even if release threw, so a second releaseEffects call does not
        // touch the old objects.
        virtualizer = null
        bassBoost = null
    }
}
