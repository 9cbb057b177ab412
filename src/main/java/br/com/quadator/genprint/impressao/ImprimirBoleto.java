package br.com.quadator.genprint.impressao;

import android.content.Context;

import br.com.quadator.genprint.boleto.Boleto;
import br.com.quadator.genprint.util.BluetoothPrinter;

import java.io.IOException;

public class ImprimirBoleto {

    /**
     * Prints the boleto's fields and its bar code; the context is not needed for it. Throws when
     * the printer can't be written to.
     */
    public void Imprimir(Context context, Boleto boleto, BluetoothPrinter printer) throws IOException {
        String texto = "BOLETO - Banco " + boleto.banco
                + "\nCedente: " + boleto.cedente
                + "\nSacado: " + boleto.sacado
                + "\nVencimento: " + boleto.vencimento
                + "\nValor: R$ " + boleto.valor
                + "\nNosso numero: " + boleto.nossoNumero
                + "\n" + boleto.linhaDigitavel + "\n";
        if (!printer.printText(texto) || !printer.imprimirCodigoBarras(boleto.codigoBarras)
                || !printer.printText("\n\n"))
            throw new IOException("impressora nao responde");
    }
}
