/*
 * Drives the order list screen against the local order server, which is started before each test
 * and stopped after it. `listar` stores the seller code and the by-client flag in the app's
 * settings, builds the screen, and waits until it has a list or a message. The tests cover a
 * seller's orders and opening one on the main screen, the by-client listing, and the messages for
 * an empty result and for a server that does not answer.
 */
package br.com.quadator.genprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.quadator.genprint.telas.ListaPedido;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ListaPedidoTest extends ImpressoraTeste {
    private HttpServer servidor;
    private ListaPedido tela;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = iniciarServidorDePedidos();
    }

    @After
    public void pararServidor() {
        servidor.stop(0);
    }

    private ListView listar(String vendedor, boolean porCliente) throws Exception {
        // `commit` writes the settings synchronously, so they are in place before the screen reads
        // them during `setup`.
        config().edit().putString("vendedor", vendedor).putBoolean("consultaPorCliente", porCliente).commit();
        // Without this reset, the second call in the last test would see the earlier "Nenhum
        // pedido encontrado" toast and stop waiting at once.
        ShadowToast.reset();
        tela = Robolectric.buildActivity(ListaPedido.class).setup().get();
        ListView lista = tela.findViewById(R.id.listaPedidos);
        esperar(() -> lista.getAdapter() != null || ShadowToast.getLatestToast() != null);
        return lista;
    }

    @Test
    public void listaOsPedidosDoVendedorEAbreOEscolhidoNaTelaPrincipal() throws Exception {
        ListView lista = listar("1", false);
        assertEquals(2, lista.getCount());
        assertEquals("Pedido 1001", lista.getItemAtPosition(0));
        assertEquals("Pedido 1002", lista.getItemAtPosition(1));

        shadowOf(lista).performItemClick(0);
        assertTrue(tela.isFinishing());
        // The screen the click started is the main screen, opened for order 1001; its buttons show
        // only the NFe and Boleto prints.
        PrincipalActivity principal = iniciar(shadowOf(tela).getNextStartedActivity()).get();
        assertEquals("Pedido 1001", ((TextView) principal.findViewById(R.id.lblCliente)).getText().toString());
        assertEquals(View.VISIBLE, principal.findViewById(R.id.btnImprimirNFe).getVisibility());
        assertEquals(View.VISIBLE, principal.findViewById(R.id.btnImprimirBoleto).getVisibility());
        assertEquals(View.GONE, principal.findViewById(R.id.btnImprimirMDFe).getVisibility());
        assertEquals(View.GONE, principal.findViewById(R.id.btnImprimirDados).getVisibility());
    }

    @Test
    public void porClienteListaOsPedidosPeloCliente() throws Exception {
        ListView lista = listar("1", true);
        assertEquals("15 Padaria Central", lista.getItemAtPosition(0));
        assertEquals("20 Mercado Boa Vista", lista.getItemAtPosition(1));
    }

    @Test
    public void avisaQuandoNaoHaPedidosOuOServidorNaoResponde() throws Exception {
        listar("99", false);
        assertEquals("Nenhum pedido encontrado", ShadowToast.getTextOfLatestToast());
        // With the server stopped, the next listing has no server to answer it, so it must end in
        // the error message.
        servidor.stop(0);
        listar("1", false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro ao buscar pedidos"));
    }
}
