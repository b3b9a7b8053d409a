/*
 * Drives one TaskRunnable per test through a TransportScheduler whose registry holds only the
 * "cct" backend, then checks what reached the EventStore and what the completion callback got.
 */
package com.blockbuster.blockbuster

import app.tasks.TaskRunnable
import org.junit.Assert.assertEquals
import org.junit.Test
import scheduling.TransportScheduler
import standard.StandardBackend
import store.EventStore
import transport.TransportEvent
import transport.TransportTarget
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord

class TransportTest {
    /**
     * JUnit 4 builds a new instance for each test, so every test starts with an empty store.
     */
    private val store = EventStore()
    /**
     * The sdk=35 entry here is the one the first test expects to find added to the stored event.
     */
    private val scheduler = TransportScheduler(
        TransportScheduler.BackendRegistry(StandardBackend("cct", mapOf("sdk" to "35"))), store)

    @Test
    fun eventForARegisteredBackendIsPersistedDecoratedAndReported() {
        val target = TransportTarget("cct")
        val outcomes = ArrayList<Exception?>()
        // run() is called on the test thread, so its outcome is recorded before the asserts run.
        TaskRunnable(scheduler, target, { outcomes.add(it) }, TransportEvent("play", mapOf("id" to "1"))).run()
        assertEquals(listOf(target to TransportEvent("play", mapOf("id" to "1", "sdk" to "35"))), store.events)
        assertEquals(listOf<Exception?>(null), outcomes)
    }

    @Test
    fun eventForAnUnknownBackendIsLoggedDroppedAndReported() {
        val warnings = ArrayList<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { if (record.level == Level.WARNING) warnings.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        val outcomes = ArrayList<Exception?>()
        // The handler sits on the shared logger only around run(), and finally removes it even if
        // run() throws.
        TransportScheduler.LOGGER.addHandler(handler)
        try {
            TaskRunnable(scheduler, TransportTarget("fcm"), { outcomes.add(it) }, TransportEvent("play")).run()
        } finally {
            TransportScheduler.LOGGER.removeHandler(handler)
        }
        assertEquals(listOf("Transport backend 'fcm' is not registered"), warnings)
        assertEquals(emptyList<Any>(), store.events)
        // The callback gets the same message as an IllegalArgumentException, so the dropped event
        // is still reported once.
        assertEquals("Transport backend 'fcm' is not registered", (outcomes.single() as IllegalArgumentException).message)
    }
}
