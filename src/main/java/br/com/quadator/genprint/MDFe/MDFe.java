package br.com.quadator.genprint.MDFe;

import java.util.List;

/**
 * An authorised MDFe (mdfeProc) as org.json turns its XML into JSON, with the members that
 * ImprimirMDFe prints. The document lists are read by InfNFeDeserializer and InfCTeDeseralizer;
 * a list is null when the town carries no document of that kind.
 */
public class MDFe {
    public MdfeProc mdfeProc;

    public static class MdfeProc {
        public Manifesto MDFe;
        public ProtMDFe protMDFe;
    }

    public static class Manifesto {
        public InfMDFe infMDFe;
    }

    public static class InfMDFe {
        public Ide ide;
        public Emit emit;
        public InfModal infModal;
        public InfDoc infDoc;
        public Tot tot;
    }

    public static class Ide {
        public String nMDF;
        public String serie;
        public String dhEmi;
        public String UFIni;
        public String UFFim;
    }

    public static class Emit {
        public String CNPJ;
        public String xNome;
    }

    public static class InfModal {
        public Rodo rodo;
    }

    public static class Rodo {
        public VeicTracao veicTracao;
    }

    public static class VeicTracao {
        public String placa;
    }

    public static class InfDoc {
        public InfMunDescarga infMunDescarga;
    }

    public static class InfMunDescarga {
        public String xMunDescarga;
        public List<InfNFe> infNFe;
        public List<infCTe> infCTe;
    }

    public static class Tot {
        public String qCTe;
        public String qNFe;
        public double vCarga;
    }

    public static class ProtMDFe {
        public InfProt infProt;
    }

    public static class InfProt {
        public String chMDFe;
        public String nProt;
    }
}
