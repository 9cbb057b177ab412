package br.com.quadator.genprint.adapter;

import java.io.Serializable;

/**
 * An order of the order server. boleto, nfe and mdfe are "" when the order has none, never null;
 * descricao is null when the order has none, and it is then shown by its client.
 */
public class Pedido implements Serializable {
    private String descricao;
    private String clienteCodigo;
    private String clienteNome;
    private String boleto = "";
    private String nfe = "";
    private String mdfe = "";
    private String activityHistoryHierarchical;

    public String getDescricao() {
        return descricao;
    }

    public String getClienteCodigo() {
        return clienteCodigo;
    }

    public String getClienteNome() {
        return clienteNome;
    }

    public String getBoleto() {
        return boleto;
    }

    public String getNfe() {
        return nfe;
    }

    public String getMdfe() {
        return mdfe;
    }

    public String getActivityHistoryHierarchical() {
        return activityHistoryHierarchical;
    }
}
