/*
 * Builds fixed-layout byte blocks describing cameras, writing each int field through
 * ByteUtils.intToBytes at 4-byte offsets. CameraListInfo packs a 12-byte header followed by the
 * 8-byte block of each CameraListSize it is given, and CameraParam packs ten ints into 40 bytes.
 * Every object fills its buffer once, in its constructor. There are no setters, so the bytes match
 * the fields for the object's lifetime unless a caller writes into the array returned by getData.
 */
package com.brivatia.sunlogin.bean;

import com.brivatia.sunlogin.util.ByteUtils;

import java.util.List;

public class CameraInfoHeader {

    /**
     * The header holds three ints (count and two resolution values), a size entry holds two ints,
     * and a parameter block holds ten ints.
     */
    private static final int CAMERALIST_HEADER_SIZE = 12;
    private static final int CAMERALIST_SIZE_SIZE = 8;
    private static final int CAMERA_PARAM_SIZE = 40;

    public static class CameraListInfo {
        private int cameracount; //摄像头个数
        private int resolution0;
        private int resolution1;
        private List<CameraListSize> list_data;
        private byte[] data;

        public CameraListInfo(int cameracount, int resolution0, int resolution1, List<CameraListSize> list_data) {
            // The buffer is sized from the list before anything is written. For two cameras it is
            // 12 + 8*2 = 28 bytes. A null list throws here.
            data = new byte[CAMERALIST_HEADER_SIZE + CAMERALIST_SIZE_SIZE * list_data.size()];
            this.cameracount = cameracount;
            this.resolution0 = resolution0;
            this.resolution1 = resolution1;
            this.list_data = list_data;
            fillData();
        }
        private void fillData() {
            // Header ints go at offsets 0, 4 and 8. cameracount is written as given and is not
            // checked against the list size.
            ByteUtils.intToBytes(cameracount,data,0);
            ByteUtils.intToBytes(resolution0,data,4);
            ByteUtils.intToBytes(resolution1,data,8);
            int offset = CAMERALIST_HEADER_SIZE;
            for (CameraListSize cameraListSize : list_data) {
                // Each entry copies its full 8-byte block. With two entries they land at bytes
                // 12–19 and 20–27, exactly filling the buffer sized in the constructor.
                System.arraycopy(cameraListSize.getData(), 0, data, offset, cameraListSize.getDataLength());
                offset += cameraListSize.getDataLength();
            }

        }

        public int getDataLength() {
            return data.length;
        }

        /**
         * Returns the internal array itself, not a copy, so writing into it changes what this
         * object reports.
         */
        public byte[] getData() {
            return data;
        }


    }

    public static class CameraListSize {
        private int width; //单个的摄像头尺寸
        private int height;
        private byte[] data;

        public CameraListSize(int width, int height) {
            // Width goes at offset 0 and height at offset 4. For example, 1280x720 fills the 8
            // bytes as two ints.
            data = new byte[CAMERALIST_SIZE_SIZE];
            this.width = width;
            this.height = height;
            fillData();
        }
        private void fillData() {
            ByteUtils.intToBytes(width,data,0);
            ByteUtils.intToBytes(height,data,4);

        }
        public int getDataLength() {
            return data.length;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static class CameraParam {
        private int cameraid;
        private int width;
        private int height;
        private int fps;
        private int orientation;
        private int brightness;
        private int gray;
        private int contrast;
        private int reserved1;
        private int reserved2;
        private byte[] data;

        /**
         * Takes eight values. The two reserved slots are always written as 0, giving ten ints at
         * offsets 0 through 36.
         */
        public CameraParam(int cameraid, int width, int height, int fps, int orientation, int brightness, int gray, int contrast) {
            data = new byte[CAMERA_PARAM_SIZE];
            this.cameraid = cameraid;
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.orientation = orientation;
            this.brightness = brightness;
            this.gray = gray;
            this.contrast = contrast;
            this.reserved1 = 0;
            this.reserved2 = 0;
            fillData();
        }

        private void fillData() {
            ByteUtils.intToBytes(cameraid,data,0);
            ByteUtils.intToBytes(width,data,4);
            ByteUtils.intToBytes(height,data,8);
            ByteUtils.intToBytes(fps,data,12);
            ByteUtils.intToBytes(orientation,data,16);
            ByteUtils.intToBytes(brightness,data,20);
            ByteUtils.intToBytes(gray,data,24);
            ByteUtils.intToBytes(contrast,data,28);
            ByteUtils.intToBytes(reserved1,data,32);
            ByteUtils.intToBytes(reserved2,data,36);

        }
        public int getDataLength() {
            return data.length;
        }

        public byte[] getData() {
            return data;
        }

        /**
         * Prints only the first five values; brightness, gray, contrast and the reserved ints are
         * left out.
         */
        @Override
        public String toString() {
            return "CameraParam{" +
                    "cameraid=" + cameraid +
                    ", width=" + width +
                    ", height=" + height +
                    ", fps=" + fps +
                    ", orientation=" + orientation +
                    '}';
        }


    }
}
