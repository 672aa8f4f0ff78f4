/*
 * Base type for visualizer samples, stamped with creation time in milliseconds unless given.
 */
package org.lansaza.lib.visualizer

abstract class VisualizerSample(val timestamp: Long = System.currentTimeMillis())
