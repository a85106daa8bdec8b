/*
 * Zero-argument function whose invoke result depends on kind, with source cast to whatever that
 * kind needs. The kinds dispose a peer connection factory, get or create the view model stored
 * under the SavedStateHandlesVM key, build descriptors, return or fetch lists, release a data
 * channel, drop a file path from a shared map under a lock, or check a preferences file's
 * extension. Kinds that only act return Unit. The secondary constructor wraps a supplier as kind
 * 5. A source of the wrong type for its kind throws ClassCastException.
 */
package app.core

import androidx.lifecycle.k0_2
import androidx.lifecycle.m0_2
import androidx.lifecycle.n0_2
import androidx.lifecycle.o0_2
import androidx.lifecycle.p0_2

import e7.f0_2

import java.io.File
import javax.net.ssl.SSLPeerUnverifiedException

import kotlin.jvm.internal.Lambda

import livekit.org.webrtc.DataChannel
import livekit.org.webrtc.JniCommon

import v0.e0_2

/**
 * Function whose result is chosen by [kind]; each kind works on its own [source].
 */
class ProviderLambda(val kind: Int, val source: Any?) : Lambda<Any?>(0), () -> Any? {

    constructor(supplier: () -> Any?) : this(5, supplier)

    // ---- Function0 ----
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val h1 = source as u7.k_2
                // Flag b guards against a second disposal: a repeat call skips cleanup and logs a
                // warning only when the threshold t7.k_2.a is at or below WARN.
                if (h1.b) {
                    val level = t7.m_2.WARN
                    if (level.compareTo(t7.k_2.a) >= 0) {
                        t7.j.n(level, null, "Calling dispose multiple times on PeerConnectionFactory?")
                    }
                } else {
                    // The first disposal must run on a thread whose name starts with
                    // LK_RTC_THREAD; otherwise check throws before b is set, so a later call from
                    // the right thread can still dispose.
                    check(Thread.currentThread().name.startsWith("LK_RTC_THREAD", false)) { "PeerConnectionFactory must be disposed on the RTC thread!" }
                    h1.b = true
                    h1.a.i()
                }
                Unit
            }
            1 -> {
                val owner = source as p0_2
                val initializerList = ArrayList<e1.c_2>()
                // Only one initializer is registered, for k0_2, and the loop below constructs a
                // new k0_2 when it finds that initializer.
                initializerList.add(e1.c_2(k0_2::class.java))
                val initializerArray = initializerList.toTypedArray()
                val initializers = initializerArray.copyOf()
                val store: o0_2 = owner.e()
                val extras: d3.a_2 = if (owner is androidx.lifecycle.h) owner.c() else e1.a_2.f
                val viewModels = store.a
                var viewModel = viewModels["androidx.lifecycle.internal.SavedStateHandlesVM"] as m0_2?
                if (!k0_2::class.java.isInstance(viewModel)) {
                    val map = LinkedHashMap<Any?, Any?>()
                    map.putAll(extras.a as LinkedHashMap<*, *>)
                    map[n0_2.b] = "androidx.lifecycle.internal.SavedStateHandlesVM"
                    val created = try {
                        var found: k0_2? = null
                        for (initializer in initializers) {
                            if (initializer.a == k0_2::class.java) {
                                found = k0_2()
                            }
                        }
                        found ?: throw IllegalArgumentException("No initializer set for given class " + k0_2::class.java.name)
                    } catch (e: AbstractMethodError) {
                        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
                    }
                    val previous = viewModels.put("androidx.lifecycle.internal.SavedStateHandlesVM", created) as m0_2?
                    previous?.a()
                    viewModel = created
                }
                viewModel as k0_2
            }
            2 -> {
                val h1 = source as app.serial.BuiltDescriptor
                e9.m0_2.d(h1, h1.typeParameterDescriptors)
            }
            3 -> {
                (source as f0_2).a.l()
                Unit
            }
            4 -> source as List<*>
            5 -> {
                try {
                    (source as () -> Any?).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    emptyList<Any?>()
                }
            }
            // Returns an array of nulls the same size as the source, so 3 source elements give
            // [null, null, null].
            6 -> arrayOfNulls<x7.g>((source as Array<u8.e_2>).size)
            7 -> {
                val channel: DataChannel = (source as u7.h).a
                channel.i()
                channel.c()
                channel.b()
                // Releases the native reference and then zeroes handle a.
                JniCommon.nativeReleaseRef(channel.a)
                channel.a = 0L
                Unit
            }
            8 -> {
                val lock = e0_2.e
                val h1 = source as File
                // The path is removed while holding e0_2.e, so a concurrent access that also holds
                // e0_2.e is never interleaved with the removal.
                synchronized(lock) {
                    e0_2.d.remove(h1.absolutePath)
                }
                Unit
            }
            else -> {
                val h1 = source as e7.g
                val file = (h1.a() as File)
                // "settings.preferences_pb" passes; a name without a dot yields "" and fails, and
                // "a.preferences_pb.bak" fails because only the text after the last dot counts.
                file.name.let {
                    val extension = "preferences_pb"
                    // IllegalStateException is thrown unless the file name's extension (after its
                    // last '.') equals preferences_pb.
                    check(it.substringAfterLast('.', "") == extension) {
                        "File extension for file: ${file} does not match required extension for Preferences file: $extension"
                    }
                }
                file.absoluteFile
            }
        }
    }
}
