package br.com.quadator.genprint.impressao;

import android.content.Context;
import android.net.Uri;

import br.com.quadator.genprint.util.BluetoothPrinter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ImprimirDadosColetados {

    /**
     * Prints collected data: each item's description and a "description: value" line for each of
     * its fields. dados is the JSON itself or a content:// or file:// URI of it. The caller prints
     * the TORRENSE header itself, so the flag adds nothing here. False when the printer can't be
     * written to; data that is not this JSON throws.
     */
    public boolean imprimir(String dados, BluetoothPrinter printer, Context context, boolean torrense) throws Exception {
        if (dados.startsWith("content://") || dados.startsWith("file://")) {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    context.getContentResolver().openInputStream(Uri.parse(dados)), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
            dados = text.toString();
        }
        JSONArray itens = new JSONObject(dados).getJSONArray("activityHistoryItems");
        StringBuilder texto = new StringBuilder();
        for (int i = 0; i < itens.length(); i++) {
            JSONObject item = itens.getJSONObject(i);
            texto.append(item.getString("description")).append('\n');
            JSONArray campos = item.getJSONArray("fields");
            for (int j = 0; j < campos.length(); j++) {
                JSONObject campo = campos.getJSONObject(j);
                texto.append(campo.getString("description")).append(": ").append(campo.getString("value")).append('\n');
            }
        }
        return printer.printText(texto.append("\n\n").toString());
    }
}
