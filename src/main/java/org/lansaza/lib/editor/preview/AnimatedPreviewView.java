/*
 * Extends the editor preview with a redraw on every frame and two optional live inputs that write
 * into the editor's screen state: device orientation from the rotation vector sensor, and audio
 * FFT samples. Each input is switched by its own setter, which registers or unregisters this view,
 * and detaching turns both off. Each new value posts a redraw so the preset picks it up.
 */
package org.lansaza.lib.editor.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.KContext;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.visualizer.AudioVisualizerManager;
import org.lansaza.lib.visualizer.FftListener;
import org.lansaza.lib.visualizer.FftSample;

/**
 * A preview that plays the preset's animations frame by frame, and feeds it the device's
 * rotation (gyro) and the audio visualizer when they are turned on.
 */
public class AnimatedPreviewView extends PreviewView implements SensorEventListener, FftListener {

    /**
     * Track what is registered, so a repeated setter call does not register a second time.
     */
    private boolean sensorsEnabled = false;
    private boolean visualizerEnabled = false;
    /**
     * Reused buffers: a 3x3 rotation matrix, and azimuth, pitch and roll in radians.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public AnimatedPreviewView(Context context) {
        this(context, null);
    }

    public AnimatedPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private KContext.ScreenState getScreenState() {
        return EditorInstance.getInstance(getContext()).getScreenState();
    }

    /** Follows the device's rotation sensor while enabled. */
    public void setSensorsEnabled(boolean enabled) {
        if (enabled == sensorsEnabled) {
            return;
        }
        sensorsEnabled = enabled;
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        if (enabled) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (sensor != null) {
                // Without a rotation vector sensor nothing registers and the orientation stays as
                // it was.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        } else {
            // Removes this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }
    }

    /** Follows the audio visualizer while enabled; without the audio permission nothing comes. */
    public void setVisualizerEnabled(boolean enabled) {
        if (enabled == visualizerEnabled) {
            return;
        }
        visualizerEnabled = enabled;
        if (enabled) {
            AudioVisualizerManager.register(getContext(), this);
        } else {
            AudioVisualizerManager.unregister(this);
            // Clears the last sample so the preset does not keep drawing stale visualizer data.
            getScreenState().setVisualizer(null);
        }
    }

    @Override
    public void setDetached(boolean detached) {
        super.setDetached(detached);
        // Detaching switches both inputs off and resets their flags; attaching again does not
        // restore them, so they have to be enabled again.
        if (detached) {
            setSensorsEnabled(false);
            setVisualizerEnabled(false);
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The next frame moves the animations on, unless they are turned off
        if (!isDetached() && !isDisableAnimations() && !EditorInstance.getInstance(getContext()).isAnimationsDisabled()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Turns the sensor's vector into a rotation matrix and then into angles: orientation[0] is
        // azimuth, [1] pitch, [2] roll, in radians until converted.
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        float compass = (float) Math.toDegrees(orientation[0]);
        // The azimuth in degrees fills both compass slots; a redraw is posted only when the screen
        // state reports a change.
        if (getScreenState().setOrientation((float) Math.toDegrees(orientation[1]),
                (float) Math.toDegrees(orientation[2]), compass, compass)) {
            postInvalidate();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onFftSample(@NonNull FftSample data) {
        // postInvalidate queues the redraw and, unlike invalidate, may be called off the main
        // thread.
        getScreenState().setVisualizer(data);
        postInvalidate();
    }
}
