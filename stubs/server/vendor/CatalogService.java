// Stand-in for the vendor's catalog services (search, item details, covers), working on stubs/data/catalog.json.
package vendor;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Searches the catalog data, answers an item's details HTML and serves the cover images. */
class CatalogService
{
    private List<Map<String, Object>> catalog;

    void register(HttpsServer server) throws IOException
    {
        catalog = VendorServer.GSON.fromJson(VendorServer.readData("catalog.json"),
                new TypeToken<List<Map<String, Object>>>() {}.getType());

        server.createContext("/v1/search/", exchange -> {
            Map<String, String> params = VendorServer.params(exchange);
            VendorServer.sendJson(exchange, search(params.getOrDefault("query", ""), params.getOrDefault("material", "")));
        });
        server.createContext("/v1/itemdetails/", exchange -> {
            Map<String, Object> item = find(VendorServer.params(exchange).get("recordId"));
            if (item == null)
                VendorServer.send(exchange, 404, "text/plain", "Unknown record");
            else
                VendorServer.send(exchange, 200, "text/html", (String) item.get("details"));
        });
        server.createContext("/covers/", exchange -> {
            Path file = Paths.get(VendorServer.DATA + exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file))
                VendorServer.send(exchange, 200, "image/png", Files.readAllBytes(file));
            else
                VendorServer.send(exchange, 404, "text/plain", "No such cover");
        });
    }

    /**
     * Items whose title or author holds every word of the query (a "LIMITAVAIL" prefix keeps only
     * available items) and whose material or audience equals each "|"-separated part of material.
     */
    private List<Map<String, Object>> search(String query, String material)
    {
        boolean availableOnly = query.startsWith("LIMITAVAIL");
        String[] words = query.replaceFirst("^LIMITAVAIL", "").toLowerCase().trim().split("\\s+");
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> item : catalog)
        {
            String text = (item.get("title") + " " + item.get("author")).toLowerCase();
            boolean matches = !availableOnly || (Boolean) item.get("available");
            for (String word : words)
                matches &= text.contains(word);
            for (String part : material.isEmpty() ? new String[0] : material.split("\\|"))
                matches &= part.equals(item.get("material")) || part.equals(item.get("audience"));
            if (!matches)
                continue;
            Map<String, Object> result = new LinkedHashMap<>(item);
            result.keySet().removeAll(Arrays.asList("audience", "available", "cover", "details"));
            if (item.containsKey("cover"))
                result.put("coverImage", "https://webservices.vendor.example/covers/" + item.get("cover"));
            results.add(result);
        }
        return results;
    }

    private Map<String, Object> find(String recordId)
    {
        for (Map<String, Object> item : catalog)
            if (item.get("recordId").equals(recordId))
                return item;
        return null;
    }
}
