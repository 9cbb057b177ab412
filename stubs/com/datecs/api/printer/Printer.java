/*
 * Stand-in for the Datecs printer SDK's Printer, which is not served by any package registry. It
 * has only the members that the app calls, and writes what it is asked to print to the stream it
 * was given: text as ISO-8859-1 bytes, an image as an ESC/POS raster, a bar code as ESC/POS GS k.
 */
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {
    public static final int BARCODE_ITF = 70;
    private final OutputStream out;

    public Printer(InputStream in, OutputStream out) {
        this.out = out;
    }

    public void printText(String text) throws IOException {
        out.write(text.getBytes("ISO-8859-1"));
    }

    /** A dark opaque pixel prints as a dot. */
    public void printImage(int[] argb, int width, int height) throws IOException {
        int rowBytes = (width + 7) / 8;
        byte[] raster = new byte[rowBytes * height];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            boolean dark = (p >>> 24) > 127 && ((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF) < 384;
            if (dark)
                raster[(i / width) * rowBytes + (i % width) / 8] |= 0x80 >> (i % width % 8);
        }
        out.write(new byte[]{0x1D, 'v', '0', 0, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)});
        out.write(raster);
    }

    public void printBarcode(int type, String data) throws IOException {
        out.write(new byte[]{0x1D, 'k', (byte) type, (byte) data.length()});
        out.write(data.getBytes("ISO-8859-1"));
        out.write('\n');
    }

    public void flush() throws IOException {
        out.flush();
    }
}
