/*
 * Stand-in for androidx.lifecycle:lifecycle-viewmodel-ktx (not served): the viewModelScope that
 * the app's requests run in. It lives in androidx.lifecycle to reach ViewModel's tag store, which
 * closes the scope, and so cancels its work, when the ViewModel is cleared.
 */
package androidx.lifecycle

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

private const val SCOPE_KEY = "androidx.lifecycle.viewModelScope"

val ViewModel.viewModelScope: CoroutineScope
    get() {
        val scope: CoroutineScope? = getTag(SCOPE_KEY)
        return scope ?: setTagIfAbsent(SCOPE_KEY, ClosingScope(SupervisorJob() + Dispatchers.Main.immediate))
    }

private class ClosingScope(override val coroutineContext: CoroutineContext) : CoroutineScope, Closeable {
    override fun close() {
        coroutineContext.cancel()
    }
}
