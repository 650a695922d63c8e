/*
 * DeviceManager hands its stored instance to devices when decoding or playback starts.
 */
package com.example.valtalia.network;

/**
 * Receives decoded media.
 */
public interface StreamCallback {
    int OnAudioData(byte[] data, int length, int index);

    int OnImageData(byte[] data, int width, int height, int length, int format);
}
