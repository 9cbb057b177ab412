package br.com.quadator.genprint.MDFe;

/** A CTe carried by the MDFe, by its access key. */
public class infCTe {
    public String chCTe;
}
