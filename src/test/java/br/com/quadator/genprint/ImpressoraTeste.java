/*
 * Base of the printing tests: before each test two bonded devices are registered with
 * Robolectric's Bluetooth adapter and the first is saved as the chosen printer in the prefs the
 * app reads. Helpers load orders from the server's data file, start PrincipalActivity with an
 * intent and capture printer output. imprimir drains the chosen device's socket sink while running
 * the main looper until a Toast shows, so the captured text is what was written before the app
 * reported its result.
 */
package br.com.quadator.genprint;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import br.com.quadator.genprint.adapter.Pedido;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import servidor.ServidorPedidos;

/**
 * Two paired printers, "Impressora A" picked; the bytes that the app sends them are read from
 * Robolectric's Bluetooth socket.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ImpressoraTeste {
    /**
     * The printout expected from order 2's collected data: each item's description, then its
     * description: value lines.
     */
    protected static final String HISTORICO = "Entrega\nRecebedor: Maria\nVolumes: 3\nColeta\nDocumento: NF 1234\n";
    protected BluetoothDevice impressora, impressoraDatecs;

    @Before
    public void parearImpressoras() {
        impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impressora).setName("Impressora A");
        impressoraDatecs = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(impressoraDatecs).setName("DPP-250");
        // LinkedHashSet keeps the devices in the order they are added.
        Set<BluetoothDevice> pareados = new LinkedHashSet<>();
        pareados.add(impressora);
        pareados.add(impressoraDatecs);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(pareados);
        // The id is a spinner position, as Impressoras keeps it; the device picked here is the one
        // whose sink imprimir reads.
        escolherImpressora(1, "Impressora A", "00:11:22:33:44:55");
    }

    protected void escolherImpressora(int id, String nome, String mac) {
        // commit writes at once, so an activity started right after reads this printer.
        config().edit().putString("impressora",
                "{\"id\":" + id + ",\"nome\":\"" + nome + "\",\"mac\":\"" + mac + "\"}").commit();
    }

    protected static android.content.SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** An order of the order server's data file. */
    protected static JsonObject pedidoDoServidor(int indice) throws Exception {
        // The file is read again on each call, so a test may edit the returned object without
        // touching other tests.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/pedidos.json")), "UTF-8"))
                .getAsJsonArray().get(indice).getAsJsonObject();
    }

    /** The order server's stand-in, on the port of the app's setting. */
    protected static HttpServer iniciarServidorDePedidos() throws Exception {
        int porta = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url_pedidos)).getPort();
        return ServidorPedidos.iniciar(porta, new File("stubs/pedidos.json"));
    }

    protected static ActivityController<PrincipalActivity> iniciar(Intent intent) {
        return Robolectric.buildActivity(PrincipalActivity.class, intent).setup();
    }

    protected static Intent comPedido(JsonObject pedido) {
        // Gson turns the order into a Pedido, the same Serializable extra ListaPedido sends.
        return new Intent().putExtra("pedido", new Gson().fromJson(pedido, Pedido.class));
    }

    protected static void esperar(BooleanSupplier condicao) throws InterruptedException {
        // Fails after ten seconds; each pass runs pending main-looper work and sleeps 10 ms, so
        // background tasks can post their results.
        long limite = System.currentTimeMillis() + 10000;
        while (!condicao.getAsBoolean()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < limite);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Presses the button and returns what the printer got by the time the message shows. The
     * message is posted after the last write, so the drain before each look at it takes it all.
     */
    protected String imprimir(Activity activity, int botao) throws Exception {
        // The sink is taken before the click, so every byte the app writes during this print is
        // read from it.
        PipedInputStream sink = shadowOf(impressora.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
        ByteArrayOutputStream impresso = new ByteArrayOutputStream();
        // Reset so the wait below stops on this press's message, not an earlier one.
        ShadowToast.reset();
        activity.findViewById(botao).performClick();
        esperar(() -> {
            // Reading under the sink's lock and then calling notifyAll wakes a writer waiting on a
            // full pipe, so long printouts keep flowing.
            synchronized (sink) {
                try {
                    while (sink.available() > 0)
                        impresso.write(sink.read());
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
                sink.notifyAll();
            }
            return ShadowToast.getLatestToast() != null;
        });
        // ISO-8859-1 maps each byte to one char, raw command bytes included, matching how the text
        // was encoded.
        return impresso.toString("ISO-8859-1");
    }
}
