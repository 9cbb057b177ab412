/*
 * Runs the app's main screen in Robolectric as an interactive console and prints the screen's
 * state after each command read from standard input. A command changes a widget or clicks a button
 * on the current screen (`tela`). For the command "vendedor", the order list screen that the click
 * opens is built, and its list is kept in `pedidos`. The command "pedido" clicks an entry in that
 * list and makes the screen it opens the new `tela`. The loop ends when input runs out or the
 * shown screen finishes.
 */
package br.com.quadator.genprint;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import br.com.quadator.genprint.telas.ListaPedido;
import br.com.quadator.genprint.util.Impressoras;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app in its host, Robolectric, as the launcher does (or as another app's share of the
 * file named by -Darquivo=...), with the order server's stand-in and the paired printers
 * "Impressora A" and "DPP-250", and shows the screen. Then it takes a user's commands, one a line:
 * vendedor CODE, porcliente, pedido N, impressora N, ambiente N, imprimir Dados|NFe|MDFe|Boleto.
 * Not a test: the README's start command runs it.
 */
public class Iniciar extends ImpressoraTeste {
    private PrincipalActivity tela;
    private ListView pedidos;

    @Test
    public void abrir() throws Exception {
        iniciarServidorDePedidos();
        String arquivo = System.getProperty("arquivo", "");
        tela = iniciar(arquivo.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, Files.readAllBytes(Paths.get(arquivo)))).get();
        mostrar();
        BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
        for (String linha; (linha = entrada.readLine()) != null; ) {
            // The appended space makes `split` always yield two parts, so `comando[1]` exists even
            // with no argument: "porcliente" gives ["porcliente", ""], and an empty line gives
            // ["", ""], which falls to the help text.
            String[] comando = (linha.trim() + " ").split(" ", 2);
            String argumento = comando[1].trim();
            // Clearing toasts here means only a message raised by this command is printed below.
            ShadowToast.reset();
            switch (comando[0]) {
                case "vendedor":
                    ((EditText) tela.findViewById(R.id.edtCodigoVendedor)).setText(argumento);
                    tela.findViewById(R.id.btnConsultarCliente).performClick();
                    // This is null when the click started no screen, for example when the seller
                    // code is blank and the screen only shows a message.
                    Intent lista = shadowOf(tela).getNextStartedActivity();
                    if (lista != null && lista.getComponent().getClassName().equals(ListaPedido.class.getName())) {
                        pedidos = Robolectric.buildActivity(ListaPedido.class, lista).setup().get().findViewById(R.id.listaPedidos);
                        // Waits until the list screen has either filled its list or shown a
                        // message, such as when no orders are found.
                        esperar(() -> pedidos.getAdapter() != null || ShadowToast.getLatestToast() != null);
                        for (int i = 0; i < pedidos.getCount(); i++)
                            System.out.println("pedido " + (i + 1) + ": " + pedidos.getItemAtPosition(i));
                    }
                    break;
                case "porcliente":
                    ((Switch) tela.findViewById(R.id.swtConsultaPorCliente)).toggle();
                    break;
                case "pedido":
                    // The user counts orders from 1, as printed above, so "pedido 1" clicks
                    // position 0.
                    shadowOf(pedidos).performItemClick(Integer.parseInt(argumento) - 1);
                    // The list screen starts the main screen for the chosen order, and that new
                    // screen replaces `tela` for the commands that follow.
                    tela = iniciar(shadowOf((android.app.Activity) pedidos.getContext()).getNextStartedActivity()).get();
                    break;
                case "impressora":
                case "ambiente":
                    ((Spinner) tela.findViewById(comando[0].equals("ambiente") ? R.id.spinnerAmbiente : R.id.spinnerImpressora))
                            .setSelection(Integer.parseInt(argumento));
                    break;
                case "imprimir":
                    // `getIdentifier` returns 0 for a name with no matching id, so an unknown word
                    // prints nothing, and so does a button hidden for this order.
                    int botao = tela.getResources().getIdentifier("btnImprimir" + argumento, "id", tela.getPackageName());
                    if (botao != 0 && tela.findViewById(botao).getVisibility() == View.VISIBLE)
                        System.out.println("--- impressora ---\n" + legivel(imprimir(tela, botao)) + "\n------------------");
                    break;
                default:
                    System.out.println("comandos: vendedor CODIGO, porcliente, pedido N, impressora N, ambiente N, imprimir Dados|NFe|MDFe|Boleto");
            }
            esperar(() -> true);
            if (ShadowToast.getLatestToast() != null)
                System.out.println("mensagem: " + ShadowToast.getTextOfLatestToast());
            // After "vendedor" the main screen finishes because the list replaced it, so that case
            // does not end the loop; any other command that leaves the screen finishing stops the
            // console.
            if (!tela.isFinishing()) {
                mostrar();
            } else if (!comando[0].equals("vendedor")) {
                System.out.println("o app fechou");
                return;
            }
        }
    }

    private void mostrar() {
        System.out.println("cliente: " + ((TextView) tela.findViewById(R.id.lblCliente)).getText()
                + " | vendedor: " + ((EditText) tela.findViewById(R.id.edtCodigoVendedor)).getText()
                + " | consulta por cliente: " + ((Switch) tela.findViewById(R.id.swtConsultaPorCliente)).isChecked());
        for (int id : new int[]{R.id.spinnerAmbiente, R.id.spinnerImpressora}) {
            Spinner spinner = tela.findViewById(id);
            // Each line is labelled with the spinner's resource name, for example "spinnerAmbiente
            // (escolhido 0):".
            StringBuilder itens = new StringBuilder(tela.getResources().getResourceEntryName(id) + " (escolhido "
                    + spinner.getSelectedItemPosition() + "):");
            for (int i = 0; i < spinner.getCount(); i++)
                itens.append(" ").append(i).append(" ").append(spinner.getItemAtPosition(i) instanceof Impressoras
                        ? ((Impressoras) spinner.getItemAtPosition(i)).getNome() : spinner.getItemAtPosition(i));
            System.out.println(itens);
        }
        StringBuilder botoes = new StringBuilder("botoes:");
        // Buttons are looked up among the siblings of the consult button. `Switch` is itself a
        // `Button` subclass, so it is left out by the check below.
        ViewGroup grupo = (ViewGroup) tela.findViewById(R.id.btnConsultarCliente).getParent();
        for (int i = 0; i < grupo.getChildCount(); i++)
            if (grupo.getChildAt(i) instanceof Button && !(grupo.getChildAt(i) instanceof Switch) && grupo.getChildAt(i).getVisibility() == View.VISIBLE)
                botoes.append(" [").append(((Button) grupo.getChildAt(i)).getText()).append(']');
        System.out.println(botoes);
    }

    /** The printed bytes, with an image and a bar code command shown by name. */
    private static String legivel(String impresso) {
        StringBuilder texto = new StringBuilder();
        for (int i = 0; i < impresso.length(); i++) {
            // A raster header is GS 'v' '0', a mode byte, then the bytes per row and the height,
            // each as two little-endian chars.
            if (impresso.startsWith("\u001dv0", i)) {
                int bytesLinha = impresso.charAt(i + 4) | impresso.charAt(i + 5) << 8;
                int altura = impresso.charAt(i + 6) | impresso.charAt(i + 7) << 8;
                texto.append("[imagem ").append(bytesLinha * 8).append('x').append(altura).append(']');
                // For example, with 2 bytes per row and a height of 3, this adds 7 + 6 = 13, and
                // the loop's ++ makes 14, which skips the 8-char header and the 6 raster bytes.
                i += 7 + bytesLinha * altura;
            } else if (impresso.startsWith("\u001dk", i)) {
                texto.append("[codigo de barras ITF] ");
                // This skips GS, 'k', the type byte and the length byte (4 chars counting the
                // loop's ++). The bar code data and its newline that follow then print as plain
                // text.
                i += 3;
            } else {
                texto.append(impresso.charAt(i));
            }
        }
        return texto.toString();
    }
}
