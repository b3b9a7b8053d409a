package app.pip

import android.content.pm.PackageManager

object PackageFlags {
    /** The flags for reading the app's own versions (Android 13+). */
    fun forVersionCheck(): PackageManager.PackageInfoFlags = PackageManager.PackageInfoFlags.of(0)
}
