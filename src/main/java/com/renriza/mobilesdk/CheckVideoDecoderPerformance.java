/*
 * Measures how fast the H.264 decoder runs by decoding two raw resources of recorded frames, then
 * reports an estimated maximum frame rate for each to a listener. run decodes the "_720p" resource
 * and then the "vga" one, in order on the calling thread, and calls the listener once with both
 * results. Each resource starts with width and height as little-endian ints. These are followed by
 * records of an I-frame flag, a data size and that many bytes of frame data.
 */
package com.renriza.mobilesdk;

import android.content.Context;

import com.renriza.im.MediaWrapper;
import com.renriza.util.MyStaticObject;

import java.io.IOException;
import java.io.InputStream;

public class CheckVideoDecoderPerformance implements Runnable {

    private Context context = null;
    private CheckVideoDecoderPerformanceListener listener = null;

    public CheckVideoDecoderPerformance(Context context, CheckVideoDecoderPerformanceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Assembles four bytes low byte first; each mask strips sign extension, so {0x00, 0x05, 0x00,
     * 0x00} gives 0x0500 = 1280.
     */
    static int readLittleEndianInt(byte[] arr) {
        return  (arr[0] & 0xff)
                | (arr[1] << 8 & 0xff00)
                | (arr[2] << 16 & 0xff0000)
                | (arr[3] << 24 & 0xff000000);
    }

    /**
     * Returns 0 if an IOException is thrown before the estimate is computed.
     */
    private int measureFpsFromResource(String resourceName) {
        int fps = 0;

        try {
            InputStream is = context.getResources().openRawResource(MyStaticObject.getResourceId(context, resourceName, "raw"));

            byte[] buf = new byte[4];
            boolean firstIFrameFound = false;
            int pFramesCount = 0;
            double pFramesTotalDecodeTime = 0;
            int iFramesCount = 0;
            double iFramesTotalDecodeTime = 0;

            is.read(buf);   // width
            int width = readLittleEndianInt(buf);
            is.read(buf);   // height
            int height = readLittleEndianInt(buf);

            MediaWrapper decoder = new MediaWrapper(width, height);
            decoder.OpenVideoDecoder(Device.Codec.H264.getValue());
            // YUV 4:2:0 output needs width*height luma bytes plus half that again for chroma, so
            // 1280x720 needs 1,382,400 bytes.
            byte[] outputYUVBuf = new byte[width * height * 3 / 2];

            // Stops at end of stream, on a short read, or on a non-positive size, so a truncated
            // last record is skipped.
            while (is.read(buf) == buf.length) {
                int isIFrame = readLittleEndianInt(buf);    // isIFrame
                if (is.read(buf) != buf.length) {   // data size
                    break;
                }
                int dataSize = readLittleEndianInt(buf);
                if (dataSize <= 0) {
                    break;
                }
                byte[] videoData = new byte[dataSize];
                if (is.read(videoData) != videoData.length) {
                    break;
                }

                long decodeStartTime = System.currentTimeMillis();
                decoder.decodeH264OutYUV(videoData, 0, videoData.length, outputYUVBuf);
                long decodeEndTime = System.currentTimeMillis();
                if (isIFrame == 1) {    // I Frame
                    iFramesCount++;
                    if (!firstIFrameFound && iFramesCount == 2) {
                        firstIFrameFound = true;
                        iFramesCount = 1;
                    }
                    if (firstIFrameFound) {
                        iFramesTotalDecodeTime += (decodeEndTime - decodeStartTime);
                    }
                } else {    // P Frame
                    if (firstIFrameFound) {
                        pFramesCount++;
                        pFramesTotalDecodeTime += (decodeEndTime - decodeStartTime);
                    }
                }
            }
            // Subtracts the mean I-frame decode time from 500 ms, then scales by how many P-frames
            // decode per millisecond. For example, a 20 ms I-frame average with 60 P-frames taking
            // 300 ms gives 480*60/300 = 96.
            double timeDecodeP = 1000.0 * 0.5 - (iFramesTotalDecodeTime / iFramesCount);
            fps = (int) (timeDecodeP * pFramesCount / pFramesTotalDecodeTime);
            decoder.destroy();

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fps;
    }

    @Override
    public void run() {

        final int maxFps720p = measureFpsFromResource("_720p");
        final int maxFpsVGA = measureFpsFromResource("vga");

        // The listener is optional; without one, the measurements still run but are discarded.
        if (listener != null) {
            listener.OnVideoDecoderMaxFPS(maxFps720p, maxFpsVGA);
        }
    }
}
