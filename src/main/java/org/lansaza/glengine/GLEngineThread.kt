package org.lansaza.glengine

import android.os.HandlerThread

/**
 * A HandlerThread for the OpenGL engine.
 */
class GLEngineThread : HandlerThread("KGLEngine")
