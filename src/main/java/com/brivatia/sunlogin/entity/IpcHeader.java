/*
 * Builds a fixed-size IPC header in a byte array. setData records the command, type and payload
 * length, then calls fillData to write them at fixed offsets, after which getData hands out the
 * buffer. setData must run first; until then data is null.
 */
package com.brivatia.sunlogin.entity;

import com.brivatia.sunlogin.util.ByteUtils;

public class IpcHeader {

    /**
     * Layout inside the 536 bytes: magic at 0, type at 1, command from 2 to 131 (130 bytes),
     * length from 132 to 135, and the extension area from 136 to the end, which this class leaves
     * zero.
     */
    public static final int IPC_HEADER_SIZE = 536;
    /**
     * 第0个字节为magic，固定值为0xfd
     */
    public static final int IPC_HEADER_OFFSET_MARGIC = 0;
    /**
     * 第1个字节为 报文的类型 type
     */
    public static final int IPC_HEADER_OFFSET_TYPE = 1;   //类型
    /**
     * command 从第2个字节开始，不足部分末尾补0
     */
    public static final int IPC_HEADER_OFFSET_CMD = 2;   // cmd 2
    /**
     * 第132个字节开始为data的长度
     */
    public static final int IPC_HEADER_OFFSET_LEN = 132;
    /**
     * 扩展字段从第136个字节开始
     */
    public static final int IPC_HEADER_OFFSET_EXT = 136;
    public static final int HEADER_MAGIC = 0xfd;
    private int dataLength;
    private byte[] data;
    private String command;
    private byte type;

    public void setData(String command, byte type, int dataLength) {
        // A fresh zero-filled array on every call gives the zero padding after the command and in
        // the extension area.
        data = new byte[IpcHeader.IPC_HEADER_SIZE];
        this.command = command;
        this.type = type;
        this.dataLength = dataLength;
        fillData();
    }

    private void fillData() {
        data[IpcHeader.IPC_HEADER_OFFSET_MARGIC] = (byte) (IpcHeader.HEADER_MAGIC & 0xff);
        data[IpcHeader.IPC_HEADER_OFFSET_TYPE] = type;
        // getBytes() uses the platform default charset. The encoded command has to fit in the 130
        // bytes between offsets 2 and 132.
        byte[] cmdBytes = command.getBytes();
        System.arraycopy(cmdBytes, 0, data, IpcHeader.IPC_HEADER_OFFSET_CMD, cmdBytes.length);
        ByteUtils.intToBytes(dataLength, data, IpcHeader.IPC_HEADER_OFFSET_LEN);
    }

    public int getDataLength() {
        // Returns the buffer's size, which is IPC_HEADER_SIZE once setData has run.
        return data.length;
    }

    public byte[] getData() {
        // Hands out the internal array itself, so caller writes change this header.
        return data;
    }
}
