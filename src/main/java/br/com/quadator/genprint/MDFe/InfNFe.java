package br.com.quadator.genprint.MDFe;

/** An NFe carried by the MDFe, by its access key. */
public class InfNFe {
    public String chNFe;
}
