/*
 * Stand-in for com.google.android.gms.vision.CameraSource of the Mobile Vision API
 * (play-services-vision), which is never operational without Google Play services on the device.
 * The camera here is a picture file: while started, it reads the image file named by the system
 * property busnavi.camera.image five times a second and gives each frame to its detector on its
 * own thread. With the property unset, or no readable image there, it gives no frames. Nothing is
 * drawn on the preview surface.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;

    static final String IMAGE_PROPERTY = "busnavi.camera.image";
    private static final long FRAME_INTERVAL_MS = 200;

    /** A picture file has no facing or focus: those settings are taken and have no effect. */
    public static class Builder {

        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }

    private final Detector<?> detector;
    private Thread frames;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (frames != null) {
            return this;
        }
        frames = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                String path = System.getProperty(IMAGE_PROPERTY);
                Bitmap frame = path != null ? BitmapFactory.decodeFile(path) : null;
                if (frame != null) {
                    detector.receiveFrame(frame);
                }
                try {
                    Thread.sleep(FRAME_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "CameraSource frames");
        frames.start();
        return this;
    }

    /** Stops the frames; a frame being detected is finished first. */
    public void stop() {
        Thread running;
        synchronized (this) {
            running = frames;
            frames = null;
        }
        if (running != null) {
            running.interrupt();
            try {
                running.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void release() {
        stop();
    }
}
