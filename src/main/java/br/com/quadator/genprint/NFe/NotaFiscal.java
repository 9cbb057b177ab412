/*
 * Maps the JSON form of an authorised NFe onto nested public fields that Gson fills by name, so
 * each field keeps the exact element name, case included (NFe, CNPJ, ICMSTot). ImprimirNotaFiscal
 * walks nfeProc down to infNFe and infProt to print it. The item list goes through
 * InfNFeDeserializer, which takes Det as the element type from the declared list.
 */
package br.com.quadator.genprint.NFe;

import br.com.quadator.genprint.MDFe.InfNFeDeserializer;

import com.google.gson.annotations.JsonAdapter;

import java.util.List;

/**
 * An authorised NFe (nfeProc) as org.json turns its XML into JSON, with the members that
 * ImprimirNotaFiscal prints.
 */
public class NotaFiscal {
    public NfeProc nfeProc;

    public static class NfeProc {
        public Nota NFe;
        public ProtNFe protNFe;
    }

    public static class Nota {
        public InfNFe infNFe;
    }

    public static class InfNFe {
        public Ide ide;
        public Pessoa emit;
        /**
         * Pessoa serves both parties; the printer shows the receiver's CPF only when its CNPJ is
         * null.
         */
        public Pessoa dest;
        /** One item comes as an object, several as an array. */
        @JsonAdapter(InfNFeDeserializer.class)
        public List<Det> det;
        public Total total;
    }

    public static class Ide {
        public String nNF;
        public String serie;
        public String dhEmi;
    }

    public static class Pessoa {
        public String CNPJ;
        public String CPF;
        public String xNome;
    }

    public static class Det {
        public Prod prod;
    }

    public static class Prod {
        public String xProd;
        public String uCom;
        /**
         * Read as doubles so the printer can format them with two decimals, e.g. 10 as 10,00.
         */
        public double qCom;
        public double vUnCom;
        public double vProd;
    }

    public static class Total {
        public ICMSTot ICMSTot;
    }

    public static class ICMSTot {
        public double vNF;
    }

    public static class ProtNFe {
        public InfProt infProt;
    }

    public static class InfProt {
        public String chNFe;
        public String nProt;
    }
}
