// Stands for the LiveKit SDK's LiveKit entry point (R8-renamed): a() makes a Room.
package x6

import android.content.Context
import e7.b2_2

object b_2 {
    fun a(appContext: Context): b2_2 = b2_2(appContext)
}
