package br.com.quadator.genprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import br.com.quadator.genprint.telas.ListaPedido;
import br.com.quadator.genprint.util.Impressoras;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PrincipalActivityTest extends ImpressoraTeste {

    @Test
    public void listaAsImpressorasPareadasEGuardaAEscolhida() throws Exception {
        config().edit().remove("impressora").putString("vendedor", "7").putBoolean("consultaPorCliente", true)
                .putString("ambiente", "Torrense").commit();
        PrincipalActivity activity = iniciar(new Intent()).get();
        Spinner impressoras = activity.findViewById(R.id.spinnerImpressora);
        assertEquals(3, impressoras.getCount());
        assertEquals("NAO SELECIONADO", ((Impressoras) impressoras.getItemAtPosition(0)).getNome());
        assertEquals("Impressora A", ((Impressoras) impressoras.getItemAtPosition(1)).getNome());
        assertEquals("DPP-250", ((Impressoras) impressoras.getItemAtPosition(2)).getNome());
        assertEquals("7", ((EditText) activity.findViewById(R.id.edtCodigoVendedor)).getText().toString());
        assertTrue(((Switch) activity.findViewById(R.id.swtConsultaPorCliente)).isChecked());
        assertEquals("Torrense", ((Spinner) activity.findViewById(R.id.spinnerAmbiente)).getSelectedItem());

        impressoras.setSelection(2);
        esperar(() -> config().getString("impressora", "").contains("00:11:22:33:44:66"));
        Spinner novaTela = iniciar(new Intent()).get().findViewById(R.id.spinnerImpressora);
        assertEquals(2, novaTela.getSelectedItemPosition());
    }

    @Test
    public void pedeAsPermissoesEAvisaQuandoUmaENegada() {
        PrincipalActivity activity = iniciar(new Intent()).get();
        ShadowActivity tela = shadowOf(activity);
        tela.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, tela.getNextStartedActivity().getAction());
        String[] pedidas = tela.getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), Arrays.asList(pedidas));
        activity.onRequestPermissionsResult(100, pedidas,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Favor Revisar as permiss\u00f5es do APP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consultarPedeOCodigoDoVendedorEAbreAListaDePedidos() {
        PrincipalActivity activity = iniciar(new Intent()).get();
        EditText codigo = activity.findViewById(R.id.edtCodigoVendedor);
        codigo.setText("  ");
        activity.findViewById(R.id.btnConsultarCliente).performClick();
        assertEquals("Codigo do vendedor nao inserido, verifique!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        codigo.setText("12");
        activity.findViewById(R.id.btnConsultarCliente).performClick();
        assertEquals("12", config().getString("vendedor", ""));
        assertEquals(ListaPedido.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imprimeOCabecalhoTorrenseNaImpressoraEFechaAConexao() throws Exception {
        config().edit().putString("ambiente", "Torrense").commit();
        ActivityController<PrincipalActivity> tela = iniciar(comPedido(pedidoDoServidor(2)));
        String impresso = imprimir(tela.get(), R.id.btnImprimirDados);
        assertTrue(impresso.startsWith("\u001dv0\u0000\u000f\u0000\u0028\u0000"));
        assertTrue(impresso.indexOf("\n\n" + HISTORICO) > 0);
        assertEquals("Dados imprimidos com sucesso!", ShadowToast.getTextOfLatestToast());
        tela.destroy();
        assertFalse(impressora.createRfcommSocketToServiceRecord(null).isConnected());
    }

    @Test
    public void semImpressoraEscolhidaAvisaEmVezDeConectar() throws Exception {
        escolherImpressora(0, "NAO SELECIONADO", "");
        iniciar(comPedido(pedidoDoServidor(2))).get().findViewById(R.id.btnImprimirDados).performClick();
        assertEquals("Impressora nao selecionada, verifique!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void umaImpressoraDPPImprimePelaApiDatecs() throws Exception {
        escolherImpressora(2, "DPP-250", "00:11:22:33:44:66");
        String impresso = imprimir(iniciar(comPedido(pedidoDoServidor(2))).get(), R.id.btnImprimirDados);
        assertTrue(impresso.contains(HISTORICO));
    }
}
