/*
 * Stand-in for the label printer SDK zpSDK, which is not served by any package registry. It has
 * only the members that the app calls: it opens an RFCOMM serial-port socket to the printer's MAC,
 * gathers the texts drawn on a page and sends them as lines when the page is printed.
 */
package zpSDK.zpSDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class zpSDK_2 {
    public static boolean TextPosWinStyle;
    public static String ErrorMessage = "";
    private static BluetoothSocket socket;
    private static StringBuilder page;
    private static int status;

    public static boolean OpenPrinter(String mac) {
        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                    .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            socket.connect();
            return true;
        } catch (IOException | RuntimeException e) {
            ErrorMessage = String.valueOf(e.getMessage());
            return false;
        }
    }

    public static boolean zp_page_create(double width, double height) {
        page = new StringBuilder();
        return socket != null;
    }

    public static void zp_draw_text_ex(double x, double y, String text, String font, double size,
                                       int rotation, boolean bold, boolean underline, boolean reverse) {
        page.append(text).append('\n');
    }

    public static void zp_page_print(boolean rotate) {
        try {
            socket.getOutputStream().write(page.toString().getBytes("UTF-8"));
            status = 0;
        } catch (IOException e) {
            ErrorMessage = "imprimir: " + e.getMessage();
            status = 1;
        }
    }

    public static void zp_printer_status_detect() {
    }

    public static void zp_goto_mark_label(int maxFeed) {
    }

    public static int zp_printer_status_get(int timeout) {
        return status;
    }

    public static void zp_page_free() {
        page = null;
    }

    public static void zp_close() {
        try {
            socket.close();
        } catch (IOException e) {
            ErrorMessage = String.valueOf(e.getMessage());
        }
        socket = null;
    }
}
