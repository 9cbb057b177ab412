/*
 * Builds a simplified DAMDFE as one text and sends it with a single printText call, whose result
 * is the method's result. It walks the Gson-read manifest from mdfeProc down to infMDFe and its
 * protocol, and prints the NFe and CTe keys of the one unloading town that InfMDFe holds.
 */
package br.com.quadator.genprint.impressao;

import br.com.quadator.genprint.MDFe.InfNFe;
import br.com.quadator.genprint.MDFe.MDFe;
import br.com.quadator.genprint.MDFe.infCTe;
import br.com.quadator.genprint.util.BluetoothPrinter;

import java.util.Locale;

public class ImprimirMDFe {

    /**
     * Prints a simplified DAMDFE from the manifest read by Gson; the xml is not needed for it.
     * False when the printer can't be written to.
     */
    public boolean imprimirMDFe(MDFe mdFe, String xml, BluetoothPrinter printer) {
        MDFe.InfMDFe manifesto = mdFe.mdfeProc.MDFe.infMDFe;
        MDFe.InfProt protocolo = mdFe.mdfeProc.protMDFe.infProt;
        // infMunDescarga is a single object here, so only that town's name and documents are
        // printed.
        MDFe.InfMunDescarga descarga = manifesto.infDoc.infMunDescarga;
        StringBuilder texto = new StringBuilder("DAMDFE SIMPLIFICADO\n");
        texto.append(manifesto.emit.xNome).append("\nCNPJ: ").append(manifesto.emit.CNPJ)
                .append("\nMDFe: ").append(manifesto.ide.nMDF).append(" Serie: ").append(manifesto.ide.serie)
                .append("\nEmissao: ").append(manifesto.ide.dhEmi)
                .append("\nUF inicio: ").append(manifesto.ide.UFIni).append(" UF fim: ").append(manifesto.ide.UFFim)
                .append("\nPlaca: ").append(manifesto.infModal.rodo.veicTracao.placa)
                .append("\nDescarga: ").append(descarga.xMunDescarga);
        // Each list is null when the town has none of that kind and is then skipped; one key still
        // arrives as a one-element list through the deserializer. An MDFe with two NFe keys and
        // one CTe prints two NFe lines and one CTe line.
        if (descarga.infNFe != null)
            for (InfNFe nfe : descarga.infNFe)
                texto.append("\nNFe: ").append(nfe.chNFe);
        if (descarga.infCTe != null)
            for (infCTe cte : descarga.infCTe)
                texto.append("\nCTe: ").append(cte.chCTe);
        // Counts come from tot as stated, not from the lists; vCarga uses the Brazilian locale
        // without grouping, so 1540.8 prints as 1540,80.
        texto.append("\nQtd. NFe: ").append(manifesto.tot.qNFe).append(" Qtd. CTe: ").append(manifesto.tot.qCTe)
                .append(String.format(new Locale("pt", "BR"), "\nValor da carga: R$ %.2f", manifesto.tot.vCarga))
                .append("\nChave de acesso:\n").append(protocolo.chMDFe)
                .append("\nProtocolo: ").append(protocolo.nProt).append("\n\n\n");
        return printer.printText(texto.toString());
    }
}
