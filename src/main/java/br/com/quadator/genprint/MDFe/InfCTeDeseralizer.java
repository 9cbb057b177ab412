package br.com.quadator.genprint.MDFe;

/** Reads List&lt;infCTe&gt; from one object or an array, as InfNFeDeserializer does. */
public class InfCTeDeseralizer extends InfNFeDeserializer {
}
