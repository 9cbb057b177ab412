/*
 * Stand-in for the company's order server, which can't be had here. It answers
 * GET /pedidos?vendedor=X[&porCliente=true] with the seller's orders as a JSON array, read at each
 * request from a data file (a JSON array of orders, each with its "vendedor"). With porCliente=true
 * the orders come by client code and without their descricao. It listens on localhost only.
 * Alone: java ... servidor.ServidorPedidos <port> <data file>
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServidorPedidos {

    public static HttpServer iniciar(int porta, File dados) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/pedidos", troca -> {
            Map<String, String> parametros = new HashMap<>();
            String query = troca.getRequestURI().getRawQuery();
            for (String par : query == null ? new String[0] : query.split("&")) {
                String[] chaveValor = par.split("=", 2);
                parametros.put(chaveValor[0], chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], StandardCharsets.UTF_8) : "");
            }
            List<JsonObject> pedidos = new ArrayList<>();
            for (JsonElement pedido : JsonParser.parseString(Files.readString(dados.toPath())).getAsJsonArray())
                if (pedido.getAsJsonObject().get("vendedor").getAsString().equals(parametros.get("vendedor")))
                    pedidos.add(pedido.getAsJsonObject());
            if ("true".equals(parametros.get("porCliente"))) {
                pedidos.sort(Comparator.comparing(pedido -> pedido.get("clienteCodigo").getAsString()));
                pedidos.forEach(pedido -> pedido.remove("descricao"));
            }
            JsonArray resposta = new JsonArray();
            pedidos.forEach(resposta::add);
            byte[] corpo = resposta.toString().getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            troca.sendResponseHeaders(200, corpo.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        });
        servidor.start();
        return servidor;
    }

    public static void main(String[] args) throws IOException {
        iniciar(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Servidor de pedidos em http://localhost:" + args[0] + "/pedidos");
    }
}
