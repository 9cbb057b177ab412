/*
 * Wraps one bonded device: connectPrinter must report success before any print, since the ESC/POS
 * path writes straight to the socket it opens. Each print method uses the Datecs printer when one
 * has been set and raw bytes otherwise, and turns an IOException into false so callers check only
 * a boolean. The Datecs printer is supplied by the caller, which can reach the socket through
 * getSocket; finish closes the socket.
 */
package br.com.quadator.genprint.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.datecs.api.printer.Printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A paired printer reached through an RFCOMM socket of the serial port profile. Without a Datecs
 * printer it writes ESC/POS commands to the socket; once one is set, it prints through it.
 * Every print method returns false when the printer can't be written to.
 */
public class BluetoothPrinter {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothDevice printer;
    private BluetoothSocket btSocket;
    /**
     * Null until setDatecPrinter; while null every print goes to the raw socket.
     */
    private Printer datecPrinter;

    public interface PrinterConnectListener {
        void onConnected();

        void onFailed();
    }

    public BluetoothPrinter(BluetoothDevice printer) {
        this.printer = printer;
    }

    /**
     * Connects off the main thread and calls the listener back on the main thread.
     */
    public void connectPrinter(final PrinterConnectListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    btSocket = printer.createRfcommSocketToServiceRecord(SPP_UUID);
                    // connect blocks until the link is up or fails, which is why it runs in
                    // doInBackground; a SecurityException, as when Bluetooth permission is
                    // missing, counts as failure too.
                    btSocket.connect();
                    return true;
                } catch (IOException | SecurityException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean conectado) {
                // onPostExecute runs on the main thread, so the listener may touch views.
                if (conectado)
                    listener.onConnected();
                else
                    listener.onFailed();
            }
        }.execute();
    }

    public BluetoothSocket getSocket() {
        return btSocket;
    }

    public void setDatecPrinter(Printer datecPrinter) {
        this.datecPrinter = datecPrinter;
    }

    public boolean printText(String text) {
        try {
            if (datecPrinter != null) {
                datecPrinter.printText(text);
                datecPrinter.flush();
            } else {
                // ISO-8859-1 gives one byte per character, so accented Latin letters fit the
                // printer's single-byte text.
                btSocket.getOutputStream().write(text.getBytes("ISO-8859-1"));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A pixel prints black when it is opaque and dark. ESC/POS gets it as a raster (GS v 0).
     */
    public boolean imprimirImagem(Bitmap imagem) {
        int largura = imagem.getWidth(), altura = imagem.getHeight();
        int[] argb = new int[largura * altura];
        imagem.getPixels(argb, 0, largura, 0, 0, largura, altura);
        try {
            if (datecPrinter != null) {
                datecPrinter.printImage(argb, largura, altura);
                datecPrinter.flush();
                return true;
            }
            // Each raster row packs 8 pixels per byte, rounded up: a width of 20 gives 3 bytes,
            // the last holding 4 pixels and 4 blank bits.
            int bytesLinha = (largura + 7) / 8;
            ByteArrayOutputStream raster = new ByteArrayOutputStream();
            // GS v 0 with mode 0, then the row width in bytes and the height in dots, each low
            // byte first; a height of 300 goes out as 44, 1.
            raster.write(new byte[]{0x1D, 'v', '0', 0, (byte) bytesLinha, (byte) (bytesLinha >> 8),
                    (byte) altura, (byte) (altura >> 8)});
            for (int y = 0; y < altura; y++) {
                for (int b = 0; b < bytesLinha; b++) {
                    int pontos = 0;
                    // The edge guard leaves the padding bits of a row's last byte white.
                    for (int bit = 0; bit < 8 && b * 8 + bit < largura; bit++) {
                        int cor = argb[y * largura + b * 8 + bit];
                        // Dark means a channel sum below 384, half of 765; opaque means alpha
                        // above 127. The leftmost pixel of a byte sets its top bit.
                        if (Color.alpha(cor) > 127 && Color.red(cor) + Color.green(cor) + Color.blue(cor) < 384)
                            pontos |= 0x80 >> bit;
                    }
                    raster.write(pontos);
                }
            }
            btSocket.getOutputStream().write(raster.toByteArray());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * An Interleaved 2 of 5 bar code, as boletos carry it (ESC/POS: GS k 70 n d1...dn).
     */
    public boolean imprimirCodigoBarras(String codigo) {
        try {
            if (datecPrinter != null) {
                datecPrinter.printBarcode(Printer.BARCODE_ITF, codigo);
                datecPrinter.flush();
            } else {
                ByteArrayOutputStream comando = new ByteArrayOutputStream();
                // The count byte is the number of characters; a 44-digit boleto code is sent as 44
                // followed by its digits.
                comando.write(new byte[]{0x1D, 'k', 70, (byte) codigo.length()});
                comando.write(codigo.getBytes("ISO-8859-1"));
                comando.write('\n');
                btSocket.getOutputStream().write(comando.toByteArray());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void finish() {
        try {
            // No socket exists when connectPrinter never ran; a close error is only logged.
            if (btSocket != null)
                btSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
