/*
 * Checks the share, utility, pip and player channels end to end through DartSide. Replies are read
 * as values or DartSide.Error codes, and side effects are read from the Robolectric shadows:
 * started intents, window attributes, displays, package manager state and calls sent back to Dart.
 * Shadow state such as archive info or install permission is changed between calls to move one
 * method from one outcome to the next.
 */
package com.blockbuster.blockbuster

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.provider.Settings
import com.blockbuster.blockbuster.DartSide.Error
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class PlatformChannelsTest {
    private val dart = DartSide.start()
    private val activity = dart.activity

    /**
     * Takes the next started intent from the shadow's queue, so each call consumes one start in
     * the order they happened.
     */
    private fun nextStarted(): Intent = shadowOf(activity).nextStartedActivity

    /**
     * Share and external-player calls are expected to wrap their intent in a chooser; this checks
     * that and returns the wrapped intent.
     */
    private fun chosen(chooser: Intent): Intent {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /**
     * Writes placeholder text so the file exists; its content is never a real file of that type.
     */
    private fun appFile(name: String) = File(activity.filesDir, name).apply { writeText("not really $name") }

    @Test
    fun shareFileStartsAChooserWithTheContentUri() {
        val file = appFile("movie.mp4")
        assertEquals(true, dart.call("share", "shareFile", mapOf("filePath" to file.path, "title" to "Movie")).value)
        @Suppress("DEPRECATION")
        val stream = chosen(nextStarted()).getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        // The file sits in filesDir, so it is expected under the "files" root of the app's file
        // provider authority.
        assertEquals("content://com.blockbuster.blockbuster.fileprovider/files/movie.mp4", stream.toString())

        // With no filePath the call fails as MISSING_PATH; a path to a file never written gives
        // FILE_NOT_FOUND.
        assertEquals("MISSING_PATH", (dart.call("share", "shareFile", mapOf<String, Any>()).value as Error).code)
        val missing = mapOf("filePath" to File(activity.filesDir, "gone.mp4").path)
        assertEquals("FILE_NOT_FOUND", (dart.call("share", "shareFile", missing).value as Error).code)
    }

    @Test
    fun brightnessSetIsReadBackAndMinusOneIsAutomatic() {
        // Brightness set on the share channel is read back on the player channel, so both channels
        // reach the same window attribute.
        assertEquals(true, dart.call("share", "setBrightness", mapOf("brightness" to 0.3)).value)
        assertEquals(0.3, dart.call("player", "getBrightness").value as Double, 1e-6)
        assertEquals(true, dart.call("player", "setBrightness", mapOf("brightness" to 0.8)).value)
        assertEquals(0.8, dart.call("player", "getBrightness").value as Double, 1e-6)
        // A negative value is stored as -1, handing brightness to the system, and getBrightness
        // then reports 0.5 rather than -1.
        dart.call("player", "setBrightness", mapOf("brightness" to -1.0))
        assertEquals(-1f, activity.window.attributes.screenBrightness)
        assertEquals(0.5, dart.call("player", "getBrightness").value)
    }

    @Test
    fun screenRecordingIsDetectedAndDartIsTold() {
        // No second display exists and the recording flag starts false, so nothing changes and
        // nothing is sent to Dart.
        assertEquals(false, dart.call("utility", "isScreenRecording").value)
        assertTrue(dart.messenger.sentToDart.isEmpty())
        // The added display is not the default one, so the next check flips the flag and Dart is
        // told exactly once.
        ShadowDisplayManager.addDisplay("w720dp-h1280dp")
        assertEquals(true, dart.call("utility", "isScreenRecording").value)
        val (channel, call) = dart.messenger.sentToDart.single()
        assertEquals(MainActivity.UTILITY_CHANNEL, channel)
        assertEquals("onScreenRecordingChanged", call.method)
        assertEquals(mapOf("isRecording" to true), call.arguments)
    }

    @Test
    fun securityCheckReportsEachFinding() {
        val report = dart.call("utility", "runSecurityCheck").value as Map<*, *>
        // The report must have exactly these six keys, no more.
        assertEquals(setOf("isRooted", "isHooked", "isDebuggerAttached", "isTampered", "isRecording", "deviceAbi"), report.keys)
        assertEquals(false, report["isTampered"])
        assertEquals(false, report["isRecording"])
        // deviceAbi is the first supported ABI, or "unknown" when none is listed.
        assertEquals(MainActivity.deviceAbi(), report["deviceAbi"])
    }

    @Test
    fun deviceAndAppInfo() {
        // 20204 and "2.2.4" are the version this build is expected to report; the APK check below
        // compares against the same code.
        assertEquals(mapOf("versionCode" to 20204, "versionName" to "2.2.4"), dart.call("utility", "getAppVersionInfo").value)
        assertTrue((dart.call("utility", "getHardwareDeviceId").value as String).startsWith(android.os.Build.MANUFACTURER))
        assertEquals(android.os.Build.MODEL, (dart.call("utility", "getPlaybackProfile").value as Map<*, *>)["model"])
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(byteArrayOf(10, 0, 2, 15)))
        shadowOf(activity.applicationContext.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
        assertEquals("10.0.2.15", dart.call("player", "getLocalIp").value)
    }

    @Test
    fun apkIsVerifiedAndInstalledOncePermitted() {
        fun verify(path: String?) = dart.call("utility", "verifyApkPackage", mapOf("filePath" to path)).value as Map<*, *>
        // A path of only a space counts as missing.
        assertEquals("MISSING_PATH", verify(" ")["reason"])
        assertEquals("FILE_NOT_FOUND", verify(File(activity.filesDir, "gone.apk").path)["reason"])
        val apk = appFile("update.apk")
        // The file exists but the package manager has no archive info for it, so it is reported as
        // corrupted.
        assertEquals("CORRUPTED_PACKAGE", verify(apk.path)["reason"])
        // Registering archive info with code 20300, above the installed 20204, makes the same file
        // valid and newer.
        val update = PackageInfo().apply { packageName = activity.packageName; longVersionCode = 20300 }
        shadowOf(activity.packageManager).setPackageArchiveInfo(apk.path, update)
        assertEquals(mapOf("valid" to true, "apkVersionCode" to 20300, "currentVersionCode" to 20204,
            "isNewer" to true, "packageName" to activity.packageName), verify(apk.path))

        val install = mapOf("filePath" to apk.path)
        // Install permission starts off, so installApk fails and opens the settings screen for
        // unknown sources instead.
        assertEquals(false, dart.call("utility", "canRequestPackageInstalls").value)
        assertEquals("PERMISSION_REQUIRED", (dart.call("utility", "installApk", install).value as Error).code)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted().action)
        // Once the shadow grants permission the same call succeeds and starts a view of the APK by
        // content URI with the package-archive MIME type.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        assertEquals(true, dart.call("utility", "installApk", install).value)
        val view = nextStarted()
        assertEquals("content://com.blockbuster.blockbuster.fileprovider/files/update.apk", view.data.toString())
        assertEquals("application/vnd.android.package-archive", view.type)
        assertEquals(true, dart.call("utility", "dismissUpdateNotification").value)
    }

    @Test
    fun pipPutsTheActivityInPictureInPicture() {
        assertEquals(true, dart.call("pip", "enterPip").value)
        // A true reply alone is not enough; the activity itself must report picture-in-picture
        // mode.
        assertTrue(activity.isInPictureInPictureMode)
    }

    @Test
    fun externalPlayerGetsAChooserForTheUrl() {
        val url = "https://example.com/movie.m3u8"
        // The view intent is expected to carry the URL as its data and "Blockbuster" as its title
        // extra.
        assertEquals(true, dart.call("player", "openExternalPlayer", mapOf("url" to url)).value)
        val view = chosen(nextStarted())
        assertEquals(Uri.parse(url), view.data)
        assertEquals("Blockbuster", view.getStringExtra("title"))
        assertEquals("MISSING_URL", (dart.call("player", "openExternalPlayer", mapOf<String, Any>()).value as Error).code)
    }
}
