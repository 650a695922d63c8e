/*
 * Holds the eight bytes of a flight control packet and writes them in fixed order: header,
 * left-right, front-back, accelerator, rotation, flag, check byte, tail. Setters change one axis
 * or a pair of axes. The check byte is recomputed as the XOR of the five middle bytes each time
 * getCheckByte runs, so getSendByte always writes a checksum that matches the current values. By
 * default the three direction axes sit at 0x80, while accelerator and flag start at zero.
 */
package com.example.valtalia.bean;

import com.example.valtalia.network.BufferOut;

public class PlaneControlBean implements ControlBean {

    /**
     * 方向 平衡
     */
    public static final byte BYTE5_BALANCE =  (byte) (1 << 7);
    /**
     * 方向 自左向右横滚
     */
    public static final byte BYTE5_ROLL = (byte) (1 << 3);
    /**
     * 方向 正常
     */
    public static final byte BYTE5_NORMAL = (byte) 0;


    /**
     * Start marker 0x66 and tailor 0x99 frame the packet, and neither is included in the check
     * byte.
     */
    private byte header = (byte) 0x66;
    /**
     * 方向左右 0x7F偏左  0x80平衡 0x81偏右
     */
    private byte direction_lr = (byte) 0x80;
    /**
     * 方向前后 0x7F偏前  0x80平衡 0x81偏后
     */
    private byte direction_fb = (byte) 0x80;
    /**
     * 加速度 0x80偏后  0x00平衡 0x7F偏前
     */
    private byte accelerator = (byte) 0x00;
    /**
     * 旋转方向 0x7F偏左  0x80平衡 0x81偏右
     */
    private byte rotate_lr = (byte) 0x80;
    /**
     * 功能 flag，默认值为 0x00
     */
    private byte flag = (byte) 0x00;
    /**
     * 数据校验位 = direction_lr ^ direction_fb ^ accelerator ^ rotate_lr ^ flag
     */
    private byte checkByte = (byte) 0x00;
    /**
     * 包尾
     */
    private byte tailor = (byte) 0x99;

    /**
     * 设置参数
     *
     * @param direction_lr
     * @param direction_fb
     * @param rotate_lr
     * @param accelerator
     */
    public void setData(byte direction_lr, byte direction_fb, byte rotate_lr, byte accelerator) {
        // The parameter order here is lr, fb, rotate, accelerator, while the packet puts
        // accelerator before rotate, so callers must pass arguments by this signature.
        this.direction_lr = direction_lr;
        this.direction_fb = direction_fb;
        this.accelerator = accelerator;
        this.rotate_lr = rotate_lr;
    }

    /**
     * 设置力量，rotate_lr 及 accelerator
     *
     * @param rotate_lr
     * @param accelerator
     */
    public void setDataPower(byte rotate_lr, byte accelerator) {
        this.accelerator = accelerator;
        this.rotate_lr = rotate_lr;
    }

    /**
     * 设置左右，前后
     *
     * @param direction_lr
     * @param direction_fb
     */
    public void setDataOrient(byte direction_lr, byte direction_fb) {
        this.direction_lr = direction_lr;
        this.direction_fb = direction_fb;
    }

    @Override
    public String toString() {
        return "PlaneControlBean{" +
                "header=" + header +
                ", direction_lr=" + direction_lr +
                ", direction_fb=" + direction_fb +
                ", accelerator=" + accelerator +
                ", rotate_lr=" + rotate_lr +
                ", flag=" + flag +
                ", checkByte=" + checkByte +
                ", tailor=" + tailor +
                '}';
    }

    @Override
    public BufferOut getSendByte() {
        // Capacity 8 matches the eight single-byte writes below, and the call order defines the
        // packet layout, so reordering these calls changes the bytes sent.
        BufferOut buffer = new BufferOut(8);
        buffer.SetbyteToByteBuffer(getHeader());
        buffer.SetbyteToByteBuffer(getDirection_lr());
        buffer.SetbyteToByteBuffer(getDirection_fb());
        buffer.SetbyteToByteBuffer(getAccelerator());
        buffer.SetbyteToByteBuffer(getRotate_lr());
        buffer.SetbyteToByteBuffer(getFlag());
        // getCheckByte recomputes from the current fields, so the written checksum always covers
        // exactly bytes 1 to 5 as they were just written.
        buffer.SetbyteToByteBuffer(getCheckByte());
        buffer.SetbyteToByteBuffer(getTailor());
        return buffer;
    }

    public byte getHeader() {
        return header;
    }

    public void setHeader(byte header) {
        this.header = header;
    }

    public byte getDirection_lr() {
        return direction_lr;
    }

    public void setDirection_lr(byte direction_lr) {
        this.direction_lr = direction_lr;
    }

    public byte getDirection_fb() {
        return direction_fb;
    }

    public void setDirection_fb(byte direction_fb) {
        this.direction_fb = direction_fb;
    }

    public byte getAccelerator() {
        return accelerator;
    }

    public void setAccelerator(byte accelerator) {
        this.accelerator = accelerator;
    }

    public byte getRotate_lr() {
        return rotate_lr;
    }

    public void setRotate_lr(byte rotate_lr) {
        this.rotate_lr = rotate_lr;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public byte getCheckByte() {
        // With the defaults: 0x80 ^ 0x80 ^ 0x00 ^ 0x80 ^ 0x00 = 0x80.
        checkByte = (byte) (getDirection_lr() ^ getDirection_fb() ^ getAccelerator() ^ getRotate_lr() ^ getFlag());
        return checkByte;
    }

    public void setCheckByte(byte checkByte) {
        // A value stored here is overwritten by the next getCheckByte call, including the one made
        // inside getSendByte.
        this.checkByte = checkByte;
    }

    public byte getTailor() {
        return tailor;
    }

    public void setTailor(byte tailor) {
        this.tailor = tailor;
    }
}
