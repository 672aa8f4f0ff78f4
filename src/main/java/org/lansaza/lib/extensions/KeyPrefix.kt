package org.lansaza.lib.extensions

/**
 * The prefix that setting keys of a section with this prefix start with: "text" gives "text_";
 * null for an empty prefix, whose keys are not checked.
 */
fun String.toKeyPrefix(): String? = if (isEmpty()) null else "${this}_"
