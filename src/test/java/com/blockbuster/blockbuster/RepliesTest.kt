/*
 * Checks how results reach Dart: an ImageRequest answers once through the main thread and drops
 * later answers, DeferredAction answers wrapped results at once, TaskResultListener turns a task
 * outcome into a reply, and FragmentContainerException builds its message from its kind.
 * runMainThread runs whatever was queued so that queued replies can be read.
 */
package com.blockbuster.blockbuster

import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.audio.DeferredAction
import app.fragment.FragmentContainerException
import app.pip.TaskResultListener
import app.tasks.ResultReplier
import callbacks.ResultWrapper
import com.blockbuster.blockbuster.DartSide.Error
import com.google.android.gms.tasks.Tasks
import compress.ImageRequest
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import senders.ListResultSender

@RunWith(RobolectricTestRunner::class)
class RepliesTest {
    /**
     * Runs every task queued on the main looper, which is where the replier's answers are
     * delivered.
     */
    private fun runMainThread() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aReplierAnswersOnceOnly() {
        val first = DartSide.Reply()
        val success = ImageRequest(MethodCall("compressWithList", null), first)
        // The later success and error on the same replier must be dropped, leaving only "done".
        success.replySuccess("done")
        success.replySuccess("again")
        ResultReplier.replyError(success, "late", null)
        val second = DartSide.Reply()
        val failure = ImageRequest(MethodCall("compressWithList", null), second)
        // An error given first wins the same way; the success after it must be dropped.
        ResultReplier.replyError(failure, "failed", "why")
        failure.replySuccess("late")
        // Nothing arrives before the main thread runs, so the replies are queued rather than sent
        // at once.
        assertEquals(emptyList<Any?>(), first.answers)
        runMainThread()
        assertEquals(listOf("done"), first.answers)
        assertEquals(listOf(Error("failed", "why")), second.answers)
    }

    @Test
    fun wrappedResultsDeliverTheirValue() {
        val wrapped = DartSide.Reply()
        // Kind 4 answers the wrapped result with the value as is, with no main-thread run needed.
        DeferredAction(4, ResultWrapper(wrapped), 42).run()
        val listed = DartSide.Reply()
        // Kind 5 answers with the list itself.
        DeferredAction(5, ListResultSender(listed), arrayListOf("a", "b")).run()
        assertEquals(listOf(42), wrapped.answers)
        assertEquals(listOf(listOf("a", "b")), listed.answers)
    }

    @Test
    fun taskOutcomeReachesTheResult() {
        // Each pair is a finished task and a listener kind: the boolean kind is expected to map
        // success to true and failure to false, and kind 0 to answer null.
        val answers = listOf(
            Tasks.forResult<Any?>("ok") to TaskResultListener.KIND_BOOLEAN,
            Tasks.forException<Any?>(IllegalStateException()) to TaskResultListener.KIND_BOOLEAN,
            Tasks.forResult<Any?>("ok") to 0
        ).map { (task, kind) -> DartSide.Reply().also { task.addOnCompleteListener(TaskResultListener(it, kind)) } }
        // Completion listeners added without an executor run on the main thread, so it must be run
        // before the answers are read.
        runMainThread()
        assertEquals(listOf(true, false, null), answers.map { it.value })
    }

    @Test
    fun containerErrorsSayWhatWentWrong() {
        val fragment = Fragment()
        val container = FrameLayout(RuntimeEnvironment.getApplication())
        // Kind 1 names a container that is not a FragmentContainerView; kind 0 names a <fragment>
        // tag.
        assertEquals("Attempting to add fragment $fragment to container $container which is not a FragmentContainerView",
            FragmentContainerException(fragment, container, 1).message)
        assertEquals("Attempting to use <fragment> tag to add fragment $fragment to container $container",
            FragmentContainerException(fragment, container, 0).message)
    }
}
