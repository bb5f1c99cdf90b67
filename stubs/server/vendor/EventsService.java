// Stand-in for the vendor's events service: the events in stubs/data/events.json, filtered.
package vendor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsServer;

import java.util.Map;

/**
 * /v1/events/: the events whose title or summary holds every query word (any case) and whose
 * library, ages and category equal the fields sent.
 */
class EventsService
{
    void register(HttpsServer server)
    {
        server.createContext("/v1/events/", exchange -> {
            Map<String, String> params = VendorServer.params(exchange);
            JsonArray matching = new JsonArray();
            for (JsonElement event : JsonParser.parseString(VendorServer.readData("events.json")).getAsJsonArray())
                if (matches(event.getAsJsonObject(), params))
                    matching.add(event);
            VendorServer.sendJson(exchange, matching);
        });
    }

    /** Empty or missing fields match any event. */
    private static boolean matches(JsonObject event, Map<String, String> params)
    {
        String text = (event.get("title").getAsString() + " " + event.get("summary").getAsString()).toLowerCase();
        for (String word : params.getOrDefault("query", "").toLowerCase().split("\\s+"))
            if (!text.contains(word))
                return false;
        for (String key : new String[] {"library", "ages", "category"})
        {
            String wanted = params.getOrDefault(key, "");
            if (!wanted.isEmpty() && !wanted.equals(event.get(key).getAsString()))
                return false;
        }
        return true;
    }
}
