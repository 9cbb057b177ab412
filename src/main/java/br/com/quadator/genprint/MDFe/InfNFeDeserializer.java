package br.com.quadator.genprint.MDFe;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * org.json turns one repeated element into an object and several into an array. This reads either
 * as a list of the element type that the list is declared with (List&lt;InfNFe&gt; here).
 */
public class InfNFeDeserializer implements JsonDeserializer<List<?>> {

    @Override
    public List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        Type tipoItem = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
        List<Object> lista = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray())
                lista.add(context.deserialize(item, tipoItem));
        } else {
            lista.add(context.deserialize(json, tipoItem));
        }
        return lista;
    }
}
