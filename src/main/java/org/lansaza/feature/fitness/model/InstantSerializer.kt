/*
 * Turns an Instant into a single string primitive and back, so serializable models can carry
 * timestamps. The descriptor, serialize and deserialize all agree on that one string shape.
 */
package org.lansaza.feature.fitness.model

import java.time.Instant

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Kotlinx-Serialization serializer that writes an [Instant] as its string form
 * and parses it back with [Instant.parse].
 */
object InstantSerializer : KSerializer<Instant> {
    /**
     * Declaring a STRING primitive kind tells each format to expect plain text, which matches what
     * serialize writes.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Instant", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Instant {
        // Instant.parse accepts the ISO-8601 text that Instant.toString produces and throws
        // DateTimeParseException on any other string.
        return Instant.parse(decoder.decodeString())
    }

    override fun serialize(encoder: Encoder, value: Instant) {
        encoder.encodeString(value.toString())
    }
}
