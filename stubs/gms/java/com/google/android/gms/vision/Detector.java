/*
 * Stand-in for com.google.android.gms.vision.Detector of the Mobile Vision API
 * (play-services-vision), which is never operational without Google Play services on the device.
 * A detector finds items in each frame its CameraSource gives it and hands them to its processor.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class Detector<T> {

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }

    private Processor<T> processor;

    /** The items found in one frame, keyed by their number in it. */
    protected abstract SparseArray<T> detect(Bitmap frame);

    public synchronized void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Called by CameraSource, on its own thread, for each frame. */
    synchronized void receiveFrame(Bitmap frame) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(frame)));
        }
    }
}
