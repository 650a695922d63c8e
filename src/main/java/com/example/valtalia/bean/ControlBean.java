/*
 * Declares the single method a sender calls to obtain the outgoing control packet bytes.
 */
package com.example.valtalia.bean;

import com.example.valtalia.network.BufferOut;

public interface ControlBean {

    /**
     * 需要发送的数据包
     *
     * @return
     */
    BufferOut getSendByte();
}
