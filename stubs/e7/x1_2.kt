// Stands for the LiveKit SDK's compiled connect block (R8-renamed): Room.connect(url, token, options) as a suspend lambda.
package e7

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import x6.a_2

class x1_2(
    private val room: b2_2,
    private val options: a_2,
    private val url: String,
    private val token: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        room.connect(url, token, options)
    }
}
