/*
 * Builds a simplified DANFE as one text (issuer, note number, receiver, two lines per item, total,
 * access key and protocol) and writes it with a single printText call whose result it returns.
 */
package br.com.quadator.genprint.impressao;

import br.com.quadator.genprint.NFe.NotaFiscal;
import br.com.quadator.genprint.util.BluetoothPrinter;

import java.util.Locale;

public class ImprimirNotaFiscal {
    /**
     * Shared by every amount so decimals print with a comma, e.g. 290.0 as 290,00.
     */
    private static final Locale BRASIL = new Locale("pt", "BR");

    /**
     * Prints a simplified DANFE from the note read by Gson; the xml and the torrense flag are not
     * needed for it. False when the printer can't be written to.
     */
    public boolean imprimirNotaFiscal(NotaFiscal notaFiscal, String xml, BluetoothPrinter printer, boolean torrense) {
        NotaFiscal.InfNFe nota = notaFiscal.nfeProc.NFe.infNFe;
        NotaFiscal.InfProt protocolo = notaFiscal.nfeProc.protNFe.infProt;
        StringBuilder texto = new StringBuilder("DANFE SIMPLIFICADO\n");
        texto.append(nota.emit.xNome).append("\nCNPJ: ").append(nota.emit.CNPJ)
                .append("\nNFe: ").append(nota.ide.nNF).append(" Serie: ").append(nota.ide.serie)
                .append("\nEmissao: ").append(nota.ide.dhEmi)
                .append("\nDestinatario: ").append(nota.dest.xNome)
                .append(nota.dest.CNPJ != null ? "\nCNPJ: " + nota.dest.CNPJ : "\nCPF: " + nota.dest.CPF)
                .append("\n--------------------------------");
        // A note of one item still comes as a one-element list through the deserializer.
        for (NotaFiscal.Det det : nota.det) {
            NotaFiscal.Prod prod = det.prod;
            // Name on one line, then quantity, unit, unit price and vProd as stated, not
            // recomputed: 10 UN at 25.5 prints 10,00 UN x 25,50 = 255,00.
            texto.append('\n').append(prod.xProd).append('\n').append(String.format(BRASIL,
                    "%.2f %s x %.2f = %.2f", prod.qCom, prod.uCom, prod.vUnCom, prod.vProd));
        }
        texto.append("\n--------------------------------")
                .append(String.format(BRASIL, "\nTotal: R$ %.2f", nota.total.ICMSTot.vNF))
                .append("\nChave de acesso:\n").append(protocolo.chNFe)
                .append("\nProtocolo: ").append(protocolo.nProt).append("\n\n\n");
        return printer.printText(texto.toString());
    }
}
