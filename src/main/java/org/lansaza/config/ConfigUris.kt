package org.lansaza.config

/** The content URIs of spaces under the name some callers use: the same object as [SpaceContentUris]. */
typealias ConfigUris = SpaceContentUris
