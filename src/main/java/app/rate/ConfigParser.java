/*
 * Turns a JSON object read from a stream into a flat string-to-string map. parse wraps the stream
 * in a buffered reader using the platform default charset, builds a new mapper on every call with
 * a custom deserializer registered for the private map type, and reads that type. The deserializer
 * converts each member value to a string. parse does not close the stream, so the caller owns it
 * and must close it.
 */
package app.rate;

import app.json.DeserializationContext;
import app.json.JsonDeserializer;
import app.json.JsonMapper;
import app.json.JsonMapperBuilder;
import app.json.JsonNode;
import app.json.JsonObjectNode;
import app.jsonstream.JsonStreamReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class ConfigParser {
    private JsonMapper buildGson() {
        JsonMapperBuilder builder = new JsonMapperBuilder();
        builder.registerDeserializer(ConfigMap.class, new MapDeserializer());
        return builder.create();
    }

    public Map<String, String> parse(InputStream input) {
        Reader reader = new BufferedReader(new InputStreamReader(input));
        final JsonMapper gson = buildGson();
        final JsonStreamReader jsonReader = new JsonStreamReader(reader);
        return gson.readValue(jsonReader, ConfigMap.class);
    }

    private static class MapDeserializer implements JsonDeserializer<ConfigMap> {
        @Override
        public ConfigMap deserialize(JsonNode json, Type type, DeserializationContext context) {
            ConfigMap map = new ConfigMap();
            // A null or non-object root, or a member whose conversion throws a null pointer or
            // class cast error, ends the loop; entries added before that stay, so the result can
            // be partial or empty instead of an exception.
            try {
                /* get the jsonObject from the object */
                JsonObjectNode jo = (JsonObjectNode) json;
                /* get all entries from the jsonObject */
                Set<Map.Entry<String, JsonNode>> entrySet = jo.entrySet();
                /* append each key-value pair to a map */
                for (Map.Entry<String, JsonNode> entry : entrySet) {
                    map.put(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (NullPointerException | ClassCastException ignored) {
            }
            return map;
        }
    }

    private static class ConfigMap extends HashMap<String, String> {
        ConfigMap() {
            super();
        }
    }
}
