package com.blockbuster.blockbuster

import android.content.Intent
import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplayManager
import java.io.File

/**
 * The start: Robolectric hosts MainActivity and this launcher plays the Dart side. Each line of standard
 * input is `CHANNEL METHOD [JSON arguments]`; in the arguments "@PATH" stands for that file's bytes and
 * $FILES for the app's files folder. `!copy SRC NAME` copies a file there; `!display` adds a second
 * display, as a screen recording does. It prints each reply, each call sent to Dart and each activity started.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceAudioManager::class])
class Launch {
    @Test
    fun start() {
        val dart = DartSide.start()
        val activity = dart.activity
        println("started ${activity.packageName}; channels: ${dart.messenger.handlers.keys.sorted()}")
        // Reads lines until standard input ends.
        for (raw in generateSequence(::readLine)) {
            // $FILES is replaced before splitting, so it works in any field.
            val line = raw.replace("\$FILES", activity.filesDir.path).trim()
            // A limit of 3 keeps the JSON arguments whole even when they contain spaces.
            val parts = line.split(Regex("\\s+"), 3)
            when {
                // Blank lines and lines starting with # are skipped.
                line.isEmpty() || line.startsWith("#") -> continue
                parts[0] == "!display" -> println("added display ${ShadowDisplayManager.addDisplay("w720dp-h1280dp")}")
                parts[0] == "!copy" && parts.size == 3 -> {
                    val target = File(activity.filesDir, parts[2])
                    File(parts[1]).copyTo(target, overwrite = true)
                    println("copied to ${target.path}")
                }
                // A channel with no method is rejected without sending anything.
                parts.size < 2 -> println("? expected: CHANNEL METHOD [JSON]")
                else -> {
                    // With no third field, the arguments are null.
                    val arguments = parts.getOrNull(2)?.let { fromJson(JSONTokener(it).nextValue()) }
                    val reply = dart.call(parts[0], parts[1], arguments)
                    for (answer in reply.answers) println("reply: ${show(answer)}")
                    for ((channel, call) in dart.messenger.sentToDart) println("to Dart: $channel ${call.method} ${show(call.arguments)}")
                    // Cleared so that each call prints only the messages it caused.
                    dart.messenger.sentToDart.clear()
                    // Prints every activity started since the last call; a null from
                    // nextStartedActivity ends the loop.
                    while (true) println("started activity: ${show(shadowOf(activity).nextStartedActivity ?: break)}")
                }
            }
        }
    }

    /**
     * Turns parsed JSON into the maps, lists and byte arrays that handlers receive.
     */
    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        is String -> if (value.startsWith("@")) File(value.substring(1)).readBytes() else value
        // JSON null becomes Kotlin null, so handlers see a missing value.
        JSONObject.NULL -> null
        else -> value
    }

    /**
     * Byte arrays are written to a temporary file, not printed.
     */
    private fun show(value: Any?): String = when (value) {
        is ByteArray -> File.createTempFile("reply-", ".bin").apply { writeBytes(value) }.let { "${value.size} bytes, saved to ${it.path}" }
        is Intent -> "${value.action} data=${value.data} type=${value.type} extras=${show(value.extras)}"
        is Bundle -> value.keySet().associateWith { @Suppress("DEPRECATION") show(value.get(it)) }.toString()
        is Map<*, *>, is List<*> -> JSONObject.wrap(value).toString()
        is String -> JSONObject.quote(value)
        else -> value.toString()
    }
}
