/*
 * Tags set on frames; StreamPlayer and H264Assembler single out TYPE_IDR.
 */
package com.example.valtalia.other;

public enum FrameType {
    TYPE_NULL,
    TYPE_PSET,
    TYPE_IDR,
    TYPE_4X,
    TYPE_2X,
    TYPE_0X
}
