package br.com.quadator.genprint.util;

/**
 * A printer of the spinner: id is its position in the list, mac its Bluetooth address. It is
 * stored as JSON in the prefs "config" under "impressora".
 */
public class Impressoras {
    private int id;
    private String nome;
    private String mac;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
