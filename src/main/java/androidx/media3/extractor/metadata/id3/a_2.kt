package androidx.media3.extractor.metadata.id3

import android.os.Bundle

import androidx.media3.extractor.mp3.Mp3Extractor
import androidx.media3.extractor.mp4.Mp4Extractor
import androidx.media3.extractor.mp4.Track
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.CuesWithTimingSubtitle
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.SavedStateReader
import androidx.savedstate.SavedStateWriter
import androidx.savedstate.keyOrValueNotFoundError

import com.alibaba.fastjson.asm.MethodWriter
import com.alibaba.fastjson.parser.JSONLexerBase
import com.alibaba.fastjson.parser.JSONScanner
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.q5
import com.hh.hhlib.util.bindingadapter.BrvahLayoutManager

import kotlin.KotlinNothingValueException
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.ReflectionFactory

import transform.WrappingFunction

// Selects which callback body this instance runs
class a_2(@JvmField val a: Int) : Id3Decoder.FramePredicate, WrappingFunction,
    BrvahLayoutManager.LayoutManagerFactory {
    /**
     * Kind 0 uses the Id3Decoder predicate; every other kind uses the Mp3Extractor one.
     */
    override fun evaluate(
        majorVersion: Int,
        id0: Int,
        id1: Int,
        id2: Int,
        id3: Int
    ): Boolean {
        when (a) {
            0 -> {
                return Id3Decoder.a(majorVersion, id0, id1, id2, id3)
            }
            else -> {
                return Mp3Extractor.b(majorVersion, id0, id1, id2, id3)
            }
        }
    }

    /**
     * Kind and the instance are not consulted.
     */
    override fun create(recyclerView: RecyclerView): RecyclerView.LayoutManager {
        return BrvahLayoutManager.a(recyclerView)
    }

    /**
     * Kind 2 maps a Track through Mp4Extractor; every other kind expects a CuesWithTiming.
     */
    override fun apply(input: Any?): Any? {
        when (a) {
            2 -> {
                return Mp4Extractor.a(input as Track)
            }
            else -> {
                return CuesWithTimingSubtitle.a(input as CuesWithTiming)
            }
        }
    }

    // Small shared code sequences used from several call sites
    companion object {
        /**
         * Reads at the sum of the three offsets, e.g. 10, 2 and 1 read index 13. Int overflow
         * wraps without error.
         */
        @JvmStatic
        fun a(first: Int, second: Int, third: Int, lexer: JSONLexerBase): Char {
            return lexer.charAt(first + second + third)
        }

        @JvmStatic
        fun b(first: Int, second: Int, third: Int, scanner: JSONScanner): Char {
            return scanner.charAt(first + second + third)
        }

        /**
         * Adds two offsets to q5.g(value). Overflow wraps.
         */
        @JvmStatic
        fun c(value: Int, first: Int, second: Int): Int {
            return q5.g(value) + first + second
        }

        @JvmStatic
        fun d(value: Int, first: Int, second: Int, third: Int): Int {
            return q5.g(value) + first + second + third
        }

        /**
         * Both Intrinsics.f calls run, value first and then key, before source is wrapped by the
         * writer.
         */
        @JvmStatic
        fun e(value: Bundle?, valueName: String?, key: String?, keyName: String?, source: Bundle?): Bundle {
            Intrinsics.f(value, valueName)
            Intrinsics.f(key, keyName)
            return SavedStateWriter.constructor_impl(source)
        }

        /**
         * Returns the builder's existing text followed by the view's exceptionLabel.
         */
        @JvmStatic
        fun f(view: RecyclerView, builder: StringBuilder): String {
            builder.append(view.exceptionLabel())
            return builder.toString()
        }

        /**
         * The returned StringBuilder is new and empty, and has no link to writer.
         */
        @JvmStatic
        fun g(writer: MethodWriter, opcode: Int, owner: String?, name: String?, descriptor: String?): StringBuilder {
            writer.visitMethodInsn(opcode, owner, name, descriptor)
            return StringBuilder()
        }

        // Raises the missing-key error; the returned exception is never reached
        @JvmStatic
        fun h(key: String): KotlinNothingValueException {
            keyOrValueNotFoundError(key)
            return KotlinNothingValueException()
        }

        /**
         * The property reference is routed through the given factory rather than returned
         * directly.
         */
        @JvmStatic
        fun i(owner: Class<*>, name: String, signature: String, flags: Int, factory: ReflectionFactory) =
            factory.property1(PropertyReference1Impl(owner, name, signature, flags))

        /**
         * Same checks as e, but source is wrapped by the reader.
         */
        @JvmStatic
        fun j(value: Bundle?, valueName: String?, key: String?, keyName: String?, source: Bundle?): Bundle {
            Intrinsics.f(value, valueName)
            Intrinsics.f(key, keyName)
            return SavedStateReader.constructor_impl(source)
        }
    }

}
