/*
 * Declares an empty final class with no members at all.
 */
package org.lansaza.lib.editor.expression.samples;

public final class SampleUtils {}
