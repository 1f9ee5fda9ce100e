@file:JvmName("SavedStateKt")
@file:JvmMultifileClass

package androidx.savedstate

import android.os.Bundle
import androidx.savedstate.serialization.SavedStateConfiguration
import androidx.savedstate.serialization.decodeFromSavedStateNullable
import androidx.savedstate.serialization.encodeToSavedStateNullable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

/**
 * Reads must use the same serializer and configuration that the matching put used, or the decoded
 * value will not match.
 */
fun <T> Bundle.getKotlinSerializable(deserializer: KSerializer<T>, key: String, configuration: SavedStateConfiguration = SavedStateConfiguration.DEFAULT): T {
    val state = SavedStateReader(this).getSavedState(key)
    return decodeFromSavedStateNullable(deserializer, state, configuration)
}
/**
 * The serializer is resolved from the reified type, so T must have a kotlinx serializer or
 * serializer<T>() throws.
 */
inline fun <reified T> Bundle.getKotlinSerializable(key: String, configuration: SavedStateConfiguration = SavedStateConfiguration.DEFAULT): T {
    return getKotlinSerializable(serializer<T>(), key, configuration)
}
inline fun <reified T> Bundle.putKotlinSerializable(key: String, value: T, configuration: SavedStateConfiguration = SavedStateConfiguration.DEFAULT) {
    putKotlinSerializable(serializer<T>(), key, value, configuration)
}
fun <T> Bundle.putKotlinSerializable(serializer: KSerializer<T>, key: String, value: T, configuration: SavedStateConfiguration = SavedStateConfiguration.DEFAULT) {
    val encoded = encodeToSavedStateNullable(serializer, value, configuration)
    SavedStateWriter(this).putSavedState(key, encoded)
}
/**
 * Inline, so the block can return from the caller. The reader works on this same Bundle.
 */
inline fun <T> Bundle.read(block: kotlin.jvm.functions.Function1<SavedStateReader, T>): T {
    val reader = SavedStateReader(this)
    return block(reader)
}
/**
 * Writes made through the writer land in this Bundle.
 */
inline fun <T> Bundle.write(block: kotlin.jvm.functions.Function1<SavedStateWriter, T>): T {
    val writer = SavedStateWriter(this)
    return block(writer)
}
