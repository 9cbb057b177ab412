/*
 * Lists the orders of the seller saved in the prefs, fetched from the order server off the main
 * thread. BuscarPedidos fills the pedidos array in doInBackground, and onPostExecute either shows
 * a message or builds the rows from that same array, so a row position indexes pedidos directly.
 * Picking a row sends that Serializable Pedido to PrincipalActivity and closes this screen.
 */
package br.com.quadator.genprint.telas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.quadator.genprint.PrincipalActivity;
import br.com.quadator.genprint.R;
import br.com.quadator.genprint.adapter.Pedido;
import br.com.quadator.genprint.util.MensagemUtil;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved seller's orders, from the order server. Picking one reopens the main screen with it
 * as the "pedido" extra.
 */
public class ListaPedido extends AppCompatActivity {
    private ListView listaPedidos;
    /**
     * Written on the background thread; rows exist only after onPostExecute sets the adapter, so
     * clicks read it once filled.
     */
    private Pedido[] pedidos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_pedido);
        listaPedidos = findViewById(R.id.listaPedidos);
        listaPedidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent it = new Intent(ListaPedido.this, PrincipalActivity.class);
                // Row i matches pedidos[i] because the labels are added in array order.
                it.putExtra("pedido", pedidos[i]);
                startActivity(it);
                // Finishing keeps this list off the back stack, so Back from the main screen does
                // not come here.
                finish();
            }
        });
        SharedPreferences prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        // When nothing is saved the seller is empty and the by-client flag false; the flag is sent
        // as the text true or false.
        new BuscarPedidos().execute(prefs.getString("vendedor", ""),
                String.valueOf(prefs.getBoolean("consultaPorCliente", false)));
    }

    private class BuscarPedidos extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The seller is URL-encoded because it goes into the query string; the flag is
                // already plain text.
                URL url = new URL(getString(R.string.url_pedidos) + "?vendedor="
                        + URLEncoder.encode(params[0], "UTF-8") + "&porCliente=" + params[1]);
                HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
                try (InputStreamReader resposta = new InputStreamReader(conexao.getInputStream(), "UTF-8")) {
                    // Gson reads the whole array; a body that is not such an array throws and
                    // becomes the error message below.
                    pedidos = new Gson().fromJson(resposta, Pedido[].class);
                }
                // Null means success; any text is shown as a Toast instead of the list.
                return pedidos.length == 0 ? "Nenhum pedido encontrado" : null;
            } catch (Exception e) {
                return "Erro ao buscar pedidos: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String mensagem) {
            if (mensagem != null) {
                MensagemUtil.addMsg(ListaPedido.this, mensagem);
                // After a message the list stays without rows.
                return;
            }
            // Each order is shown as the main screen shows it: its description, else its client.
            List<String> rotulos = new ArrayList<>();
            for (Pedido pedido : pedidos)
                rotulos.add(pedido.getDescricao() == null
                        ? pedido.getClienteCodigo() + " " + pedido.getClienteNome() : pedido.getDescricao());
            listaPedidos.setAdapter(new ArrayAdapter<>(ListaPedido.this,
                    android.R.layout.simple_list_item_1, rotulos));
        }
    }
}
