/*
 * Drives PrincipalActivity with orders from the server's data file and checks what reaches the
 * picked printer's socket and the last Toast. Each case starts a fresh activity with the order as
 * an extra, presses one print button through imprimir and asserts on the decoded bytes. Edited
 * orders replace one field of a stored order to cover one-item, missing-document and garbled
 * input, and a closed sink covers a printer that takes nothing.
 */
package br.com.quadator.genprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class ImpressaoTest extends ImpressoraTeste {
    /**
     * Returns the printer bytes for one button press on a new activity holding the order.
     */
    private String imprimirPedido(JsonObject pedido, int botao) throws Exception {
        return imprimir(iniciar(comPedido(pedido)).get(), botao);
    }

    /**
     * Replaces one field of a stored order; the tests use order 0 for the NFe and boletos, 1 for
     * the MDFe and 2 for the collected data.
     */
    private static JsonObject com(int indice, String campo, String valor) throws Exception {
        JsonObject pedido = pedidoDoServidor(indice);
        pedido.addProperty(campo, valor);
        return pedido;
    }

    /**
     * The failure names the missing part together with the whole printout.
     */
    private static void contemTodos(String impresso, String... partes) {
        for (String parte : partes)
            assertTrue(parte + " em " + impresso, impresso.contains(parte));
    }

    @Test
    public void imprimeOsDadosQueOutroAppCompartilhaEFecha() throws Exception {
        // One payload shared three ways: gzipped bytes in EXTRA_TEXT, plain JSON in EXTRA_TEXT and
        // a content URI in EXTRA_STREAM whose stream Robolectric's resolver serves.
        String dados = pedidoDoServidor(2).get("activityHistoryHierarchical").getAsString();
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream saida = new GZIPOutputStream(gzip)) {
            saida.write(dados.getBytes("UTF-8"));
        }
        Uri uri = Uri.parse("content://com.trevisan.umovandroid.provider/dados/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(dados.getBytes("UTF-8")));
        Intent[] compartilhados = {
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, gzip.toByteArray()),
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, dados),
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)};
        for (Intent compartilhado : compartilhados) {
            PrincipalActivity activity = iniciar(compartilhado).get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btnImprimirDados).getVisibility());
            // Each form must show the button, print the same history text and then close the
            // activity.
            assertTrue(imprimir(activity, R.id.btnImprimirDados).contains(HISTORICO));
            assertTrue(activity.isFinishing());
        }
        // Text that is not the collected-data JSON keeps the button hidden.
        PrincipalActivity texto = iniciar(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Bom dia")).get();
        assertEquals(View.GONE, texto.findViewById(R.id.btnImprimirDados).getVisibility());
    }

    @Test
    public void imprimeODanfeDaNFe() throws Exception {
        // The item lines check the comma decimals and the quantity x price = total layout; the
        // 44-digit key is matched whole.
        contemTodos(imprimirPedido(pedidoDoServidor(0), R.id.btnImprimirNFe), "Distribuidora Quadrado Ltda",
                "CNPJ: 12345678000195", "NFe: 1234 Serie: 1", "2026-12-10T09:30:00-03:00",
                "Mercado Boa Vista", "CNPJ: 98765432000110", "Arroz 5kg\n10,00 UN x 25,50 = 255,00",
                "Feijao 1kg\n4,00 PCT x 8,75 = 35,00", "Total: R$ 290,00",
                "35261212345678000195550010000012341000012345", "Protocolo: 135260000123456");
        assertEquals("Nota Fiscal imprimidos com sucesso!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imprimeANFeDeUmItemSo() throws Exception {
        // Dropping the second det leaves a single det object, which the deserializer must still
        // turn into a list.
        String nfe = pedidoDoServidor(0).get("nfe").getAsString().replaceFirst("<det nItem=\"2\">.*?</det>", "");
        String impresso = imprimirPedido(com(0, "nfe", nfe), R.id.btnImprimirNFe);
        assertTrue(impresso.contains("Arroz 5kg") && !impresso.contains("Feijao"));
    }

    @Test
    public void imprimeODamdfeDoMDFe() throws Exception {
        contemTodos(imprimirPedido(pedidoDoServidor(1), R.id.btnImprimirMDFe), "Distribuidora Quadrado Ltda",
                "CNPJ: 12345678000195", "MDFe: 56 Serie: 1", "2026-12-11T07:00:00-03:00", "UF inicio: SP UF fim: PR",
                "Placa: ABC1D23", "Descarga: Curitiba", "NFe: 35261212345678000195550010000012341000012345",
                "NFe: 35261212345678000195550010000012351000012356", "CTe: 35261212345678000195570010000000781000000780",
                "Qtd. NFe: 2 Qtd. CTe: 1", "R$ 1540,80", "35261212345678000195580010000000561000000561",
                "Protocolo: 935260000004567");
        assertEquals("MDFe imprimidos com sucesso!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imprimeOMDFeDeUmaNFeSemCTe() throws Exception {
        // Dropping the CTe and the first NFe leaves one NFe as an object and no infCTe, covering
        // the one-element list and the null list.
        String mdfe = pedidoDoServidor(1).get("mdfe").getAsString()
                .replaceFirst("<infCTe>.*?</infCTe>", "").replaceFirst("<infNFe>.*?</infNFe>", "");
        String impresso = imprimirPedido(com(1, "mdfe", mdfe), R.id.btnImprimirMDFe);
        assertTrue(impresso.contains("NFe: 35261212345678000195550010000012351000012356"));
        // Neither the removed NFe's key tail nor any CTe line may appear.
        assertFalse(impresso.contains("0000012341000012345") || impresso.contains("CTe: 3"));
    }

    @Test
    public void imprimeOsBoletosEmOrdemComOCodigoDeBarras() throws Exception {
        String impresso = imprimirPedido(pedidoDoServidor(0), R.id.btnImprimirBoleto);
        // Both boletos must print, in list order.
        int primeiro = impresso.indexOf("Nosso numero: 00012345"), segundo = impresso.indexOf("Nosso numero: 00012346");
        assertTrue(primeiro >= 0 && segundo > primeiro);
        // Each bar code line is GS k, then 70 shown as F, then the length 44 shown as a comma,
        // then the digits; Valor is printed as the order gives it.
        contemTodos(impresso, "Banco 001", "Cedente: Distribuidora Quadrado Ltda", "Sacado: Mercado Boa Vista",
                "Vencimento: 2026-12-30", "Valor: R$ 150.00", "00190.00009 01234.567004 00000.012341 7 12345000015000",
                "\u001dkF,00197123450000150000000001234567000000001234", "\u001dkF,00193123760000140000000001234567000000001235");
        assertEquals("Boletos imprimidos com sucesso!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textoQueNaoEODocumentoDaErroSemQuebrar() throws Exception {
        // Each row gives an order, the field garbled, the button and the start of the expected
        // Toast; the check is only that an error message shows instead of a crash.
        Object[][] casos = {{0, "nfe", R.id.btnImprimirNFe, "Erro ao imprimir "},
                {1, "mdfe", R.id.btnImprimirMDFe, "Erro ao imprimir "},
                {0, "boleto", R.id.btnImprimirBoleto, "Erro ao imprimir Boleto"},
                {2, "activityHistoryHierarchical", R.id.btnImprimirDados, "Erro ao imprimir Dados"}};
        for (Object[] caso : casos) {
            imprimirPedido(com((Integer) caso[0], (String) caso[1], "texto qualquer"), (Integer) caso[2]);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith((String) caso[3]));
        }
    }

    @Test
    public void impressoraQueNaoRecebeDaMensagem() throws Exception {
        // Closing the sink makes every write to the socket fail, so each print method returns
        // false.
        shadowOf(impressora.createRfcommSocketToServiceRecord(null)).getOutputStreamSink().close();
        int[] botoes = {R.id.btnImprimirNFe, R.id.btnImprimirMDFe, R.id.btnImprimirDados};
        for (int i = 0; i < botoes.length; i++) {
            // NFe, MDFe and data report false and show the connection message; the boleto printer
            // throws IOException, so its error message shows instead.
            imprimirPedido(pedidoDoServidor(i), botoes[i]);
            assertEquals("N\u00e3o foi possivel conectar com a impressora, verifique!", ShadowToast.getTextOfLatestToast());
        }
        imprimirPedido(pedidoDoServidor(0), R.id.btnImprimirBoleto);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro ao imprimir Boleto"));
    }
}
