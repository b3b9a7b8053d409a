/*
 * Routes Flutter MethodChannel calls to Android platform work, with one handler instance per
 * channel and the instance's kind picking which group of methods it answers: file sharing and
 * window brightness, audio effects on the activity's manager, utility checks and package installs,
 * picture-in-picture, or external playback. Each branch reads its arguments from the MethodCall
 * and replies exactly once through the Result, either directly or from a Runnable posted to the UI
 * thread. The audio branch mutates state held on the activity's manager (enabled flag, mode,
 * target, strengths, session id and effect objects), so later calls see what earlier ones set.
 * Unknown method names get notImplemented.
 */
package app.audio

import android.app.UiModeManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.media.audiofx.BassBoost
import android.media.audiofx.Virtualizer
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.util.Rational
import androidx.core.content.FileProvider
import app.pip.PackageFlags
import app.pip.PipSupport
import com.blockbuster.blockbuster.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.Locale

/**
 * Bundled MethodChannel handlers that ride on [MainActivity]: share/brightness,
 * Dolby audio, PiP, utilities and external-player handoff, selected by [kind].
 */
class PlatformMethodHandler(
    val activity: MainActivity,
    val kind: Int,
) : MethodChannel.MethodCallHandler {
    /**
     * The four kind values this class recognises; any other kind falls through to the last branch,
     * which serves external playback, brightness reads and writes, and the local IP.
     */
    companion object {
        private const val SHARE = 0
        private const val AUDIO = 1
        private const val UTILITY = 2
        private const val PIP = 3
    }

    /**
     * Picks the branch by kind first and the method name second, so the same name (setBrightness)
     * can behave differently on two channels. Every path ends in a single success, error or
     * notImplemented call, or hands the Result to a UI-thread action that answers later.
     */
    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // kind is fixed at construction, so one instance always answers from the same branch for
        // its whole life.
        when (kind) {
            SHARE ->
                when (call.method) {
                    "shareFile" -> {
                        // filePath has no default and is checked next, while a missing title falls
                        // back to a fixed label used for the subject, text, clip label and chooser
                        // title.
                        val filePath = call.argument<String>("filePath")
                        val title = call.argument<String>("title") ?: "Video"

                        if (filePath == null) {
                            result.error("MISSING_PATH", "filePath is required", null)
                            return
                        }

                        try {
                            val file = File(filePath)
                            // The existence check runs before FileProvider so a missing file is
                            // reported as FILE_NOT_FOUND rather than surfacing as a generic
                            // SHARE_ERROR.
                            if (!file.exists()) {
                                result.error("FILE_NOT_FOUND", "File does not exist: $filePath", null)
                                return
                            }

                            // The authority is built from the runtime package name plus
                            // ".fileprovider"; getUriForFile throws when the file lies outside the
                            // provider's configured paths, and that exception is caught below as
                            // SHARE_ERROR.
                            val contentUri =
                                FileProvider.getUriForFile(
                                    activity.applicationContext,
                                    "${activity.applicationContext.packageName}.fileprovider",
                                    file,
                                )

                            val shareIntent =
                                Intent(Intent.ACTION_SEND).apply {
                                    // The MIME type is fixed to video/mp4 whatever the file
                                    // actually contains.
                                    type = "video/mp4"
                                    putExtra(Intent.EXTRA_STREAM, contentUri)
                                    putExtra(Intent.EXTRA_SUBJECT, title)
                                    putExtra(Intent.EXTRA_TEXT, title)
                                    // Putting the URI in ClipData as well as EXTRA_STREAM lets the
                                    // read grant flag travel with the intent to whichever target
                                    // the user picks.
                                    clipData = ClipData.newRawUri(title, contentUri)
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }

                            // The chooser repeats the read grant and adds NEW_TASK; the grant is
                            // what allows the target app to open the content URI.
                            val chooser =
                                Intent.createChooser(shareIntent, "Share $title via...").apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                            activity.startActivity(chooser)
                            // Success means only that the chooser was started, not that the user
                            // finished sharing.
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("SHARE_ERROR", e.message, null)
                        }
                    }
                    "setBrightness" -> {
                        // A missing brightness argument becomes -1, which the next step treats as
                        // "follow the system setting"; any negative value behaves the same way.
                        val userFraction = (call.argument<Double>("brightness"))?.toFloat() ?: -1f // -1 => auto
                        try {
                            val lp = activity.window.attributes
                            // Negative values reset the window override to -1, the window's "no
                            // override" value; others are clamped to 0..1, so 1.4 becomes 1.0 and
                            // 0.3 stays 0.3.
                            lp.screenBrightness = if (userFraction < 0f) -1f else toScreenBrightness(userFraction)
                            // The attributes object must be assigned back to the window for the
                            // changed brightness to take effect.
                            activity.window.attributes = lp
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("BRIGHTNESS_ERROR", e.message, null)
                        }
                    }
                    else -> result.notImplemented()
                }
            AUDIO ->
                when (call.method) {
                    "getCapabilities" -> {
                        // With no manager the reply is an empty map, so the Dart side must cope
                        // with every capability key being absent.
                        val manager = activity.dolbyManager
                        if (manager == null) {
                            result.success(emptyMap<String, Any>())
                            return
                        }

                        val caps = LinkedHashMap<String, Any>()
                        // When an effect object is absent the support flag is reported as true
                        // rather than probed.
                        caps["virtualizerSupported"] = manager.virtualizer?.strengthSupported ?: true
                        caps["bassBoostSupported"] = manager.bassBoost?.strengthSupported ?: true
                        caps["currentSessionId"] = manager.sessionId
                        caps["isEnabled"] = manager.enabled
                        caps["activeTarget"] = manager.deviceType
                        caps["connectedRoute"] = manager.detectOutputDevice()

                        // The platform Spatializer exists only from API 33, so older devices
                        // always report spatializerAvailable false and no spatializerEnabled key.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            try {
                                val audioManager =
                                    manager.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                                val spatializer = audioManager?.spatializer
                                caps["spatializerAvailable"] = spatializer?.isAvailable ?: false
                                caps["spatializerEnabled"] = spatializer?.isEnabled ?: false
                            } catch (e: Exception) {
                                // After a failure only spatializerAvailable is written;
                                // spatializerEnabled is left out of the map.
                                caps["spatializerAvailable"] = false
                            }
                        } else {
                            caps["spatializerAvailable"] = false
                        }
                        result.success(caps)
                    }

                    "setEnabled" -> {
                        // A missing flag means enable.
                        val enabled = call.argument<Boolean>("enabled") ?: true
                        val manager = activity.dolbyManager
                        if (manager != null) {
                            // The flag is stored first because applyHardwareSettings and the
                            // effect updates below read manager.enabled.
                            manager.enabled = enabled
                            android.util.Log.i("DolbySpatialManager", "Setting Dolby Spatial enabled: $enabled")
                            // Hardware parameter update
                            manager.applyHardwareSettings()
                            // Software AudioEffect update
                            try {
                                // Each effect sits in its own try block so a failure on the
                                // virtualizer still lets the bass boost be switched.
                                manager.virtualizer?.setEnabled(enabled)
                                // Strength is pushed only when enabling and the effect reports
                                // strength support; disabling leaves the stored strength untouched
                                // for the next enable.
                                if (enabled && manager.virtualizer?.strengthSupported == true) {
                                    manager.virtualizer?.setStrength(manager.virtualizerStrength)
                                }
                            } catch (e: Exception) {
                                android.util.Log.w("DolbySpatialManager", "Virtualizer setEnabled error: ${e.message}")
                            }
                            try {
                                manager.bassBoost?.setEnabled(enabled)
                                if (enabled && manager.bassBoost?.strengthSupported == true) {
                                    manager.bassBoost?.setStrength(manager.bassBoostStrength)
                                }
                            } catch (e: Exception) {
                                android.util.Log.w("DolbySpatialManager", "BassBoost setEnabled error: ${e.message}")
                            }
                        }
                        // The reply is true even when no manager exists and nothing was changed.
                        result.success(true)
                    }

                    "setAudioMode" -> {
                        val mode = call.argument<String>("mode") ?: "music"
                        val manager = activity.dolbyManager
                        if (manager != null) {
                            // Only "movie", compared case-insensitively, selects movie mode;
                            // "MOVIE" gives movie, while "cinema" or any other value gives music.
                            manager.mode = if (mode.lowercase() == "movie") "movie" else "music"
                            android.util.Log.i("DolbySpatialManager", "Dolby audio mode updated: ${manager.mode}")
                            manager.applyHardwareSettings()
                        }
                        result.success(true)
                    }

                    "setAcousticTarget" -> {
                        val target = call.argument<String>("target") ?: "headphones"
                        val manager = activity.dolbyManager
                        if (manager != null) {
                            // The target is stored lower-cased, so preset matching below is
                            // case-insensitive; an unknown target is still stored as given.
                            manager.deviceType = target.lowercase()
                            android.util.Log.i("DolbySpatialManager", "Setting acoustic target profile: ${manager.deviceType}")

                            // Automatically adjust defaults based on preset target
                            when (manager.deviceType) {
                                "headphones" -> {
                                    // Each preset overwrites both stored strengths on the effects'
                                    // 0..1000 scale; a target matching none of the presets keeps
                                    // whatever strengths were set before.
                                    manager.virtualizerStrength = 250
                                    manager.bassBoostStrength = 300
                                }
                                "home_theater" -> {
                                    manager.virtualizerStrength = 350
                                    manager.bassBoostStrength = 300
                                }
                                "real_theater" -> {
                                    manager.virtualizerStrength = 400
                                    manager.bassBoostStrength = 350
                                }
                                "car_5_1" -> {
                                    manager.virtualizerStrength = 300
                                    manager.bassBoostStrength = 400
                                }
                                "studio_reference" -> {
                                    manager.virtualizerStrength = 0 // OFF
                                    manager.bassBoostStrength = 0 // OFF
                                }
                            }

                            // The audio service may be missing, so am stays nullable and each use
                            // below is guarded.
                            val am = manager.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

                            // forceVirtualizationMode needs API 29 and an existing virtualizer;
                            // any failure is ignored, so the previously forced mode stays in
                            // place.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && manager.virtualizer != null) {
                                try {
                                    val mode = DolbySpatialManager.virtualizationMode(manager.deviceType, am)
                                    manager.virtualizer?.forceVirtualizationMode(mode)
                                } catch (ignored: Exception) {
                                }
                            }

                            // real_theater selects profile value 2 and every other target selects
                            // 1 in the parameter string below.
                            val profile =
                                if (manager.deviceType == "real_theater") {
                                    2
                                } else {
                                    1
                                }

                            try {
                                // The vendor parameter string is sent only while the effects are
                                // enabled, so changing target while disabled does not switch the
                                // hardware path on.
                                if (manager.enabled && am != null) {
                                    am.setParameters(
                                        "g_effect_dolby_enable=1;" +
                                            "g_effect_dolby_profile=$profile;" +
                                            "g_effect_dolby_phrtf_enable=1",
                                    )
                                }
                            } catch (ignored: Exception) {
                            }

                            // updateEffects runs last so the strengths chosen by the preset reach
                            // the attached effect objects.
                            manager.updateEffects()
                        }
                        result.success(true)
                    }

                    "setParameters" -> {
                        // Missing strengths default to 1000 for spatial and 750 for bass on the
                        // Dart 0..1000 scale; reverbPreset is read but not used further in this
                        // branch.
                        val spatialStrength = call.argument<Int>("spatialStrength") ?: 1000
                        val bassStrength = call.argument<Int>("bassStrength") ?: 750
                        val reverbPreset = call.argument<String>("reverbPreset")

                        val manager = activity.dolbyManager
                        if (manager != null) {
                            // Inputs are clamped to 0..1000 and then scaled down: spatial 1000
                            // gives 350 and bass 750 gives 300; a bass of 2000 clamps to 1000 and
                            // gives 400, and negatives give 0.
                            val vStrength = (toStrengthScale(spatialStrength) * 0.35).toInt().toShort()
                            val bStrength = (toStrengthScale(bassStrength) * 0.4).toInt().toShort()

                            // The stored strengths take effect only through the updateEffects call
                            // that follows.
                            manager.virtualizerStrength = vStrength
                            manager.bassBoostStrength = bStrength

                            android.util.Log.d(
                                "DolbySpatialManager",
                                "Updating parameters: spatial=$vStrength, bass=$bStrength, " +
                                    "reverb=none (audio gain preserved)",
                            )
                            manager.updateEffects()
                        }
                        result.success(true)
                    }

                    "detectAudioRoute" -> {
                        // With no manager the route is reported as "speaker".
                        result.success(activity.dolbyManager?.detectOutputDevice() ?: "speaker")
                    }

                    "initSession" -> {
                        // A missing session id defaults to 0, which takes the hardware-only path
                        // below.
                        val sessionId = call.argument<Int>("sessionId") ?: 0
                        val manager = activity.dolbyManager
                        if (manager != null) {
                            // Session ids of 0 or below attach no effect objects; only the
                            // hardware parameters are refreshed.
                            if (sessionId <= 0) {
                                manager.applyHardwareSettings()
                            } else if (sessionId == manager.sessionId && manager.virtualizer != null) {
                                // Reached only when the id matches the stored one and a
                                // virtualizer is already attached; if an earlier creation failed,
                                // the same id goes to the re-attach path instead.
                                android.util.Log.d(
                                    "DolbySpatialManager",
                                    "AudioSession $sessionId already attached, updating parameters",
                                )
                                manager.updateEffects()
                                manager.applyHardwareSettings()
                            } else {
                                android.util.Log.i(
                                    "DolbySpatialManager",
                                    "Attaching Dolby Spatial 3D AudioFX to AudioSession ID: $sessionId " +
                                        "(Target=${manager.deviceType}, Mode=${manager.mode})",
                                )
                                // The new id is stored before any effect is built, and the old
                                // effects are released first so no earlier instances stay bound to
                                // the previous session.
                                manager.sessionId = sessionId
                                manager.releaseEffects()
                                manager.applyHardwareSettings()

                                val am = manager.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

                                // 1. Create or re-attach Virtualizer to this session
                                try {
                                    // A fresh Virtualizer at priority 0 is bound to the given
                                    // session on every attach; constructor failures are logged and
                                    // leave the virtualizer unset by this block.
                                    val virtualizer = Virtualizer(0, sessionId)
                                    if (virtualizer.strengthSupported) {
                                        // While disabled the effect is created with strength 0, so
                                        // a later enable has to push the stored strength again.
                                        virtualizer.setStrength(
                                            if (manager.enabled) manager.virtualizerStrength else 0,
                                        )
                                    }

                                    // The forced mode is derived from the target and the audio
                                    // manager; if forcing it throws, the code falls back to
                                    // automatic mode, and a failure there is ignored too.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        val mode = DolbySpatialManager.virtualizationMode(manager.deviceType, am)
                                        try {
                                            virtualizer.forceVirtualizationMode(mode)
                                            android.util.Log.d(
                                                "DolbySpatialManager",
                                                "Virtualizer forced mode: $mode for target: ${manager.deviceType}",
                                            )
                                        } catch (e: Exception) {
                                            try {
                                                virtualizer.forceVirtualizationMode(Virtualizer.VIRTUALIZATION_MODE_AUTO)
                                            } catch (ignored: Exception) {
                                            }
                                        }
                                    }
                                    // Enabled state is applied only after strength and mode are
                                    // set, and the object is stored on the manager only once all
                                    // of these calls have passed.
                                    virtualizer.setEnabled(manager.enabled)
                                    manager.virtualizer = virtualizer
                                    android.util.Log.i(
                                        "DolbySpatialManager",
                                        "Virtualizer attached: enabled=${manager.enabled}, " +
                                            "strength=${manager.virtualizerStrength}, " +
                                            "rounded=${virtualizer.roundedStrength}",
                                    )
                                } catch (e: Exception) {
                                    android.util.Log.e("DolbySpatialManager", "Failed to create Virtualizer: ${e.message}")
                                }

                                // 2. Create or re-attach BassBoost to this session
                                try {
                                    // BassBoost follows the same pattern as the virtualizer: fresh
                                    // instance on the session, strength 0 while disabled, then
                                    // enabled state, then stored on the manager.
                                    val bassBoost = BassBoost(0, sessionId)
                                    if (bassBoost.strengthSupported) {
                                        bassBoost.setStrength(
                                            if (manager.enabled) manager.bassBoostStrength else 0,
                                        )
                                    }
                                    bassBoost.setEnabled(manager.enabled)
                                    manager.bassBoost = bassBoost
                                    android.util.Log.i(
                                        "DolbySpatialManager",
                                        "BassBoost attached: enabled=${manager.enabled}, " +
                                            "strength=${manager.bassBoostStrength}, " +
                                            "rounded=${bassBoost.roundedStrength}",
                                    )
                                } catch (e: Exception) {
                                    android.util.Log.e("DolbySpatialManager", "Failed to create BassBoost: ${e.message}")
                                }
                            }
                        }
                        // The reply is true even if one or both effects failed to attach; failures
                        // show only in the log.
                        result.success(true)
                    }

                    else -> result.notImplemented()
                }
            // Utility calls are handled in a separate method to keep this dispatcher shorter.
            UTILITY -> handleUtilityCall(call, result)
            PIP ->
                when (call.method) {
                    "enterPip" -> {
                        // Picture-in-picture APIs exist from API 26; older devices get a
                        // NOT_SUPPORTED error.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                // prepare runs before the params are built and before entering,
                                // and the aspect ratio is fixed at 16:9.
                                PipSupport.prepare()

                                val params =
                                    PipSupport.paramsBuilder()
                                        .setAspectRatio(Rational(16, 9))
                                        .build()
                                PipSupport.enter(activity, params)
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("PIP_ERROR", e.message, null)
                            }
                        } else {
                            result.error("NOT_SUPPORTED", "PiP requires Android 8.0+", null)
                        }
                    }
                    "isPipSupported" -> {
                        // This reports only whether the OS version is high enough, not whether the
                        // device or activity actually allows picture-in-picture.
                        result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    }
                    else -> result.notImplemented()
                }
            else ->
                when (call.method) {
                    "openExternalPlayer" -> {
                        val url = call.argument<String>("url")
                        // A missing title falls back to a fixed label and is passed as a plain
                        // "title" extra, which receiving players may ignore.
                        val title = call.argument<String>("title") ?: "Blockbuster"
                        if (url == null) {
                            result.error("MISSING_URL", "url required", null)
                            return
                        }
                        try {
                            val intent =
                                Intent(Intent.ACTION_VIEW).apply {
                                    setDataAndType(Uri.parse(url), "video/*")
                                    putExtra("title", title)
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                            // Wrapping the intent in a chooser shows the app picker each time,
                            // even if the user set a default player.
                            activity.startActivity(Intent.createChooser(intent, "Play with..."))
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("OPEN_ERROR", e.message, null)
                        }
                    }
                    "getBrightness" -> {
                        // The reply is sent by the posted action once it runs on the UI thread,
                        // not from here.
                        activity.runOnUiThread(DeferredAction(1, activity, result))
                    }
                    "setBrightness" -> {
                        val target = (call.argument<Double>("brightness"))?.toFloat() ?: -1f
                        // As in the share branch, a missing value becomes -1; the UI-thread action
                        // receives it and is responsible for answering the Result.
                        activity.runOnUiThread(SetBrightnessAction(activity, target, result))
                    }
                    "getLocalIp" -> {
                        try {
                            // The cast is unchecked, so a missing service throws and lands in the
                            // loopback fallback below.
                            val wm = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            val ip = wm.connectionInfo.ipAddress
                            val formatted = "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}.${ip shr 24 and 0xFF}"
                            result.success(formatted)
                        } catch (e: Exception) {
                            // Any failure answers with the loopback address rather than an error.
                            result.success("127.0.0.1")
                        }
                    }
                    else -> result.notImplemented()
                }
        }
    }

    /** A brightness fraction from the Dart side as the window takes it. */
    private fun toScreenBrightness(fraction: Float): Float = fraction.coerceIn(0f, 1f)

    /** A strength from the Dart side on its 0-1000 scale. */
    private fun toStrengthScale(strength: Int): Int = strength.coerceIn(0, 1000)

    private fun handleUtilityCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // Every utility method replies directly on the calling thread.
        when (call.method) {
            "isScreenRecording" -> {
                // Refresh screen recording status on-demand (dynamic check)
                activity.refreshScreenRecording()
                // The refresh runs first so the flag read here reflects the current recording
                // state rather than a cached one.
                result.success(activity.isRecording)
            }

            "dismissUpdateNotification" -> {
                try {
                    val notificationManager =
                        activity.getSystemService(Context.NOTIFICATION_SERVICE)
                            as android.app.NotificationManager
                    // cancel removes only a notification this app posted under the same id.
                    notificationManager.cancel(99999)
                    result.success(true)
                } catch (e: Exception) {
                    // A failure is reported as false rather than as a channel error.
                    result.success(false)
                }
            }

            "runSecurityCheck" -> {
                // Root is reported when any listed su path exists, the build tags contain
                // test-keys, or any artefact path exists; a path whose check throws counts as
                // absent.
                val isRooted =
                    run {
                        val paths =
                            arrayOf(
                                "/system/bin/su",
                                "/system/xbin/su",
                                "/sbin/su",
                                "/system/su",
                                "/system/bin/failsafe/su",
                                "/data/local/xbin/su",
                                "/data/local/bin/su",
                                "/data/local/su",
                                "/system/sd/xbin/su",
                                "/system/app/Superuser.apk",
                            )
                        // found can only move from false to true; each loop stops at its first
                        // hit.
                        var found = false
                        for (p in paths) {
                            try {
                                if (File(p).exists()) {
                                    found = true
                                    break
                                }
                            } catch (e: Exception) {
                            }
                        }
                        // 2. test-keys build tag
                        val tags = Build.TAGS
                        // A null TAGS value counts as no match.
                        found = found || (tags != null && tags.contains("test-keys"))
                        // 3. Magisk / KernelSU / APatch artefact paths
                        val magiskPaths =
                            arrayOf(
                                "/sbin/.magisk",
                                "/data/adb/magisk",
                                "/data/adb/ksu",
                                "/data/adb/ap",
                                "/system/addon.d",
                                "/dev/com.topjohnwu.magisk.daemon",
                            )
                        // This loop runs even when an earlier check has already set found, but it
                        // can only keep it true.
                        for (p in magiskPaths) {
                            try {
                                if (File(p).exists()) {
                                    found = true
                                    break
                                }
                            } catch (e: Exception) {
                            }
                        }
                        // The last expression of the run block becomes isRooted.
                        found
                    }

                // The first positive check returns true through return@run and skips the rest;
                // only the socket check's failure path produces false.
                val isHooked =
                    run {
                        try {
                            val mapsFile = File("/proc/self/maps")
                            if (mapsFile.exists()) {
                                val maps = mapsFile.readText()
                                // Any of these substrings anywhere in the process memory map marks
                                // the process as hooked; read errors are ignored and checking
                                // continues.
                                if (maps.contains("frida") ||
                                    maps.contains("gadget") ||
                                    maps.contains("xposed") ||
                                    maps.contains("substrate")
                                ) {
                                    return@run true
                                }
                            }
                        } catch (e: Exception) {
                        }
                        // 2. Check if debugger is attached
                        if (android.os.Debug
                                .isDebuggerConnected()
                        ) {
                            return@run true
                        }
                        // 3. Check for Frida server default port 27042 (dynamic instrumentation)
                        try {
                            // A successful connect to the local port within a 40 ms timeout counts
                            // as hooked; a refusal or timeout throws and yields false.
                            val socket = java.net.Socket()
                            socket.connect(
                                java.net.InetSocketAddress("127.0.0.1", 27042),
                                40,
                            )
                            socket.close()
                            return@run true
                        } catch (e: Exception) {
                            false
                        }
                    }

                // True if a debugger is connected or /proc/self/status shows a non-zero tracer;
                // the status file is read only when the first test is false.
                val isDebuggerAttached =
                    android.os.Debug.isDebuggerConnected() ||
                        run {
                            // Look for a non-zero TracerPid in /proc/self/status
                            try {
                                val statusFile = File("/proc/self/status")
                                // The text after the ten-character "TracerPid:" prefix is trimmed
                                // and parsed: "TracerPid:\t1234" gives 1234 and counts,
                                // "TracerPid:\t0" does not, and unparsable text counts as 0.
                                statusFile.exists() &&
                                    statusFile.readLines().any { line ->
                                        line.startsWith("TracerPid:") &&
                                            (line.substring(10).trim().toIntOrNull() ?: 0) > 0
                                    }
                            } catch (e: Exception) {
                                false
                            }
                        }

                // isTampered compares the runtime package name with one fixed literal, so any
                // other package name reports true.
                val isTampered = activity.packageName != "com.blockbuster.blockbuster"
                val isRecording = activity.isRecording
                // The report also carries the recording flag and ABI, so one call returns all
                // fields together.
                val deviceAbi = MainActivity.deviceAbi()

                result.success(
                    mapOf(
                        "isRooted" to isRooted,
                        "isHooked" to isHooked,
                        "isDebuggerAttached" to isDebuggerAttached,
                        "isTampered" to isTampered,
                        "isRecording" to isRecording,
                        "deviceAbi" to deviceAbi,
                    ),
                )
            }

            "getHardwareDeviceId" -> {
                try {
                    // A null ANDROID_ID is replaced with a fixed placeholder, so the result is
                    // never missing its third part.
                    val androidId =
                        Settings.Secure.getString(
                            activity.contentResolver,
                            Settings.Secure.ANDROID_ID,
                        ) ?: "unknown_id"
                    // Spaces become underscores: manufacturer "Maker", model "Model X" and id
                    // "abc" give "Maker_Model_X_abc".
                    val fingerprint = "${Build.MANUFACTURER}_${Build.MODEL}_$androidId"
                    result.success(
                        fingerprint.replace(" ", "_", ignoreCase = false),
                    )
                } catch (e: Exception) {
                    // If reading the settings value throws, Build.SERIAL takes the id's place in
                    // the same format.
                    val fingerprint = "${Build.MANUFACTURER}_${Build.MODEL}_${Build.SERIAL}"
                    result.success(fingerprint.replace(" ", "_", ignoreCase = false))
                }
            }

            "getAppVersionInfo" -> {
                try {
                    val packageInfo: android.content.pm.PackageInfo
                    // From API 33 the flags come from PackageFlags.forVersionCheck(); older
                    // versions pass 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        packageInfo =
                            activity.packageManager.getPackageInfo(
                                activity.packageName,
                                PackageFlags.forVersionCheck(),
                            )
                    } else {
                        packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                    }

                    val versionCode: Int
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // longVersionCode is narrowed with toInt(), which keeps only its low 32
                        // bits.
                        versionCode = packageInfo.longVersionCode.toInt()
                    } else {
                        versionCode = packageInfo.versionCode
                    }
                    // A null versionName falls back to a fixed string.
                    val versionName = packageInfo.versionName ?: "2.2.4"

                    result.success(
                        mapOf(
                            "versionCode" to versionCode,
                            "versionName" to versionName,
                        ),
                    )
                } catch (e: Exception) {
                    // Any failure answers with fixed literal values rather than an error, so the
                    // Dart side cannot tell a fallback from a real read.
                    result.success(
                        mapOf(
                            "versionCode" to 10000019,
                            "versionName" to "1.0.0.0.19",
                        ),
                    )
                }
            }

            "verifyApkPackage" -> {
                // Each outcome of this method, failures included, is sent as a success map with a
                // valid flag and, when invalid, a reason code.
                val filePath = call.argument<String>("filePath")
                if (filePath == null || filePath.isBlank()) {
                    result.success(
                        mapOf(
                            "valid" to false,
                            "reason" to "MISSING_PATH",
                        ),
                    )
                    return
                }

                val apkFile = File(filePath)
                if (!apkFile.exists()) {
                    result.success(
                        mapOf(
                            "valid" to false,
                            "reason" to "FILE_NOT_FOUND",
                        ),
                    )
                    return
                }

                try {
                    // A null archive info, for example from an unreadable or non-APK file, is
                    // reported as CORRUPTED_PACKAGE.
                    val packageInfo = activity.packageManager.getPackageArchiveInfo(filePath, 0)
                    if (packageInfo == null) {
                        result.success(
                            mapOf(
                                "valid" to false,
                                "reason" to "CORRUPTED_PACKAGE",
                            ),
                        )
                        return
                    }

                    // Both version codes are read the same way for each API level and narrowed
                    // with toInt() from API 28 on, so the comparison below uses like values.
                    val currentInfo =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            activity.packageManager.getPackageInfo(activity.packageName, 0).longVersionCode.toInt()
                        } else {
                            activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
                        }

                    val apkVersion =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            packageInfo.longVersionCode.toInt()
                        } else {
                            packageInfo.versionCode
                        }

                    // isNewer compares the two version codes with >=; the reported packageName is
                    // the archive's, or an empty string when it is null.
                    result.success(
                        mapOf(
                            "valid" to true,
                            "apkVersionCode" to apkVersion,
                            "currentVersionCode" to currentInfo,
                            "isNewer" to (apkVersion >= currentInfo),
                            "packageName" to (packageInfo.packageName ?: ""),
                        ),
                    )
                } catch (e: Exception) {
                    // Exceptions are reported with their message as the reason, or UNKNOWN_ERROR
                    // when the message is null.
                    result.success(
                        mapOf(
                            "valid" to false,
                            "reason" to (e.message ?: "UNKNOWN_ERROR"),
                        ),
                    )
                }
            }

            "getDeviceAbi" -> {
                result.success(MainActivity.deviceAbi())
            }

            "getPlaybackProfile" -> {
                // Each build field is null-guarded, lower-cased with the root locale so results do
                // not depend on device language, and trimmed before matching.
                val manufacturer = Build.MANUFACTURER ?: ""
                val manufacturerLower = manufacturer.lowercase(Locale.ROOT).trim()
                val brandLower = (Build.BRAND ?: "").lowercase(Locale.ROOT).trim()
                val hardwareLower = (Build.HARDWARE ?: "").lowercase(Locale.ROOT).trim()
                val boardLower = (Build.BOARD ?: "").lowercase(Locale.ROOT).trim()
                val modelLower = (Build.MODEL ?: "").lowercase(Locale.ROOT).trim()

                // These are plain substring tests, so any hardware or board name containing "mt"
                // counts as a match.
                val isMediaTek =
                    hardwareLower.contains("mt") ||
                        boardLower.contains("mt") ||
                        hardwareLower.contains("mediatek") ||
                        boardLower.contains("mediatek") ||
                        hardwareLower.contains("dimensity") ||
                        boardLower.contains("dimensity")

                // A match in the manufacturer, brand or model on any of the listed names, or the
                // model string listed last, sets the flag.
                val isXiaomiOrRedmi =
                    manufacturerLower.contains("xiaomi") ||
                        manufacturerLower.contains("redmi") ||
                        manufacturerLower.contains("poco") ||
                        brandLower.contains("xiaomi") ||
                        brandLower.contains("redmi") ||
                        brandLower.contains("poco") ||
                        modelLower.contains("redmi") ||
                        modelLower.contains("poco") ||
                        modelLower.contains("xiaomi") ||
                        modelLower.contains("23090ra98")

                val uiModeManager = activity.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
                // A device counts as a TV if the UI mode is television or either TV-related system
                // feature is present.
                val isAndroidTv =
                    (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) ||
                        activity.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
                        activity.packageManager.hasSystemFeature("android.hardware.type.television")

                // The inner isMediaTek adds nothing because it is already tested first, so the
                // third term only adds devices from the listed makers whose model contains "13" or
                // the listed model string.
                val preferPlatformView =
                    isMediaTek ||
                        isAndroidTv ||
                        (isXiaomiOrRedmi && (isMediaTek || modelLower.contains("13") || modelLower.contains("23090ra98")))

                // The raw model, manufacturer and hardware strings are returned unnormalised next
                // to the derived flags.
                result.success(
                    mapOf(
                        "isMediaTek" to isMediaTek,
                        "isXiaomiOrRedmi" to isXiaomiOrRedmi,
                        "isAndroidTv" to isAndroidTv,
                        "preferPlatformView" to preferPlatformView,
                        "model" to Build.MODEL,
                        "manufacturer" to Build.MANUFACTURER,
                        "hardware" to Build.HARDWARE,
                    ),
                )
            }

            "installApk" -> {
                // A missing or blank path is an error here, unlike verifyApkPackage, which reports
                // failures as success maps.
                val filePath = call.argument<String>("filePath")
                if (filePath == null || filePath.isBlank()) {
                    result.error("MISSING_PATH", "APK filePath is required", null)
                    return
                }

                try {
                    val apkFile = File(filePath)
                    if (!apkFile.exists()) {
                        result.error("FILE_NOT_FOUND", "File not found: $filePath", null)
                        return
                    }

                    // Pre-check unknown app sources permission (Android 8.0+)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From API 26 the app needs per-app permission to request installs;
                        // without it the method opens the settings screen and stops with
                        // PERMISSION_REQUIRED, so the caller must retry after the user allows it.
                        if (!activity.packageManager.canRequestPackageInstalls()) {
                            try {
                                // Launch exact permission settings intent
                                val settingsIntent =
                                    Intent(
                                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                        Uri.parse("package:" + activity.packageName),
                                    ).apply {
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                                activity.startActivity(settingsIntent)
                            } catch (e: Exception) {
                                // Fallback to general security settings
                                val generalSettings =
                                    Intent(Settings.ACTION_SECURITY_SETTINGS).apply {
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                                activity.startActivity(generalSettings)
                            }
                            // The error is sent whether the app-specific settings screen or the
                            // general security screen was opened.
                            result.error(
                                "PERMISSION_REQUIRED",
                                "Permission required to install unknown apps. Please enable " +
                                    "'Allow from this source' for Blockbuster, then tap install again.",
                                null,
                            )
                            return
                        }
                    }

                    // Create shareable content URI via FileProvider
                    val authority = "${activity.applicationContext.packageName}.fileprovider"
                    // The APK is exposed through the same provider authority as file sharing; a
                    // path outside the provider's configured paths throws and is reported as
                    // INSTALL_ERROR.
                    val contentUri =
                        FileProvider.getUriForFile(
                            activity.applicationContext,
                            authority,
                            apkFile,
                        )

                    // NEW_TASK is needed because the installer is launched as a separate task; the
                    // read and write flags grant access to the handler that receives the intent.
                    val intent =
                        Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(contentUri, "application/vnd.android.package-archive")
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // The ClipData copy of the URI lets the grant flags apply to the URI
                            // when the intent is delivered.
                            clipData = ClipData.newRawUri("BlockbusterAPK", contentUri)
                        }

                    // Explicitly grant read permission to all known stock package installers
                    val knownInstallers =
                        arrayOf(
                            "com.google.android.packageinstaller",
                            "com.android.packageinstaller",
                            "com.miui.packageinstaller",
                            "com.samsung.android.packageinstaller",
                            "com.coloros.packageinstaller",
                            "com.oppo.packageinstaller",
                            "com.vivo.abe",
                        )
                    // Each listed installer package gets an explicit read grant; packages that are
                    // not installed make grantUriPermission throw, which is ignored.
                    for (pkg in knownInstallers) {
                        try {
                            activity.grantUriPermission(
                                pkg,
                                contentUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION,
                            )
                        } catch (ignored: Exception) {
                            // Ignore if installer package is not present on the device
                        }
                    }

                    // Also grant read permission to every activity that resolves the intent
                    val resInfo = activity.packageManager.queryIntentActivities(intent, 0)
                    // Every activity that resolves the install intent is granted read access as
                    // well; entries without a package name are skipped.
                    for (info in resInfo) {
                        val agentPkg = info.activityInfo?.packageName
                        if (!agentPkg.isNullOrBlank()) {
                            try {
                                activity.grantUriPermission(
                                    agentPkg,
                                    contentUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION,
                                )
                            } catch (ignored: Exception) {
                            }
                        }
                    }

                    // startActivity is called only after every grant, so whichever installer opens
                    // can already read the URI; success means only that it was launched.
                    activity.startActivity(intent)
                    result.success(true)
                } catch (e: Exception) {
                    result.error("INSTALL_ERROR", e.message, null)
                }
            }

            "canRequestPackageInstalls" -> {
                // Below API 26 there is no per-app install permission to check, so true is
                // returned.
                val canInstall =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.packageManager.canRequestPackageInstalls()
                    } else {
                        true
                    }
                result.success(canInstall)
            }

            else -> result.notImplemented()
        }
    }
}
