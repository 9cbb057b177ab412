package br.com.quadator.genprint.boleto;

/** A boleto of the order, as ImprimirBoleto prints it. */
public class Boleto {
    public String banco;
    public String cedente;
    public String sacado;
    public String vencimento;
    public String valor;
    public String nossoNumero;
    public String linhaDigitavel;
    public String codigoBarras;
}
