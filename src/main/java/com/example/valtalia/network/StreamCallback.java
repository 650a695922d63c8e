package com.example.valtalia.network;

/**
 * Receives decoded media; offset and length delimit the valid bytes in data.
 */
public interface StreamCallback {
    int OnAudioData(byte[] data, int offset, int length);

    int OnImageData(byte[] data, int offset, int length, int width, int height);
}
