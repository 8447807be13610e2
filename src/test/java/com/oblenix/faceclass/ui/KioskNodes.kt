/*
 * Test helpers that find the Compose root among MainActivity's views and read or drive its
 * semantics tree. Every read and action idles the main looper first or afterwards, so pending
 * recomposition has run before the next lookup.
 */
package com.oblenix.faceclass.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The Compose screen MainActivity shows, read and driven through its semantics tree. */
internal fun <T : Any> View.find(type: Class<T>): T? {
    // Depth-first search that returns the first match in child order.
    if (type.isInstance(this)) return type.cast(this)
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type)?.let { return it }
    return null
}

internal fun ComponentActivity.nodes(): List<SemanticsNode> {
    shadowOf(Looper.getMainLooper()).idle()
    // This throws if no view in the window is a RootForTest. Passing true reads the merged tree,
    // so a button's label is found on the clickable node itself.
    return window.decorView.find(RootForTest::class.java)!!.semanticsOwner.getAllSemanticsNodes(true)
}

/**
 * A node without a Text property yields an empty list.
 */
internal fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

internal fun ComponentActivity.texts() = nodes().flatMap { it.texts() }

internal fun ComponentActivity.click(node: SemanticsNode) {
    // This throws if the node has no OnClick action.
    node.config[SemanticsActions.OnClick].action!!()
    shadowOf(Looper.getMainLooper()).idle()
}

internal fun ComponentActivity.click(text: String) =
    click(nodes().first { text in it.texts() && SemanticsActions.OnClick in it.config })

/** Types into the index-th text field on screen. */
internal fun ComponentActivity.type(text: String, index: Int = 0) {
    // index counts only nodes with SetText, in tree order. Setting the text fires the field's
    // change handler directly, with no confirm step.
    nodes().filter { SemanticsActions.SetText in it.config }[index]
        .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
    shadowOf(Looper.getMainLooper()).idle()
}

/** Waits for work off the main thread (network) to show [text]. */
internal fun ComponentActivity.await(text: String) {
    // This polls up to 400 times, 50 ms apart (about 20 s), before failing with every text on
    // screen.
    repeat(400) { if (text in texts()) return; Thread.sleep(50) }
    fail("never shown: $text in ${texts()}")
}
