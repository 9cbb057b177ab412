package br.com.quadator.genprint.boleto;

import java.util.List;

/** The order's boleto field: {"listaBoletos":[...]}. */
public class ListaBoletos {
    private List<Boleto> listaBoletos;

    public List<Boleto> getListaBoletos() {
        return listaBoletos;
    }
}
