package com.telmevia.inspectaed.Utilities.camera;

/**
 * Describes one camera preview frame: its size, its rotation in degrees and the facing of the
 * camera that took it.
 */
public class FrameMetadata {
    private final int _width;
    private final int _height;
    private final int _rotation;
    private final int _cameraFacing;

    public FrameMetadata(int width, int height, int rotation, int cameraFacing) {
        _width = width;
        _height = height;
        _rotation = rotation;
        _cameraFacing = cameraFacing;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public int getRotation() {
        return _rotation;
    }

    public int getCameraFacing() {
        return _cameraFacing;
    }
}
