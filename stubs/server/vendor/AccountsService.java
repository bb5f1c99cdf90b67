// Stands in for the vendor's patron account service, working on stubs/data/patrons.json (and catalog.json for titles).
package vendor;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * /v1/account/<call>/ for login, checkouts, holds, bills, history, manage and request. Every call
 * names the patron by barcode and PIN: a login with a wrong pair is refused in its answer, any
 * other call with 403. Answers are JSON with success and message.
 */
class AccountsService
{
    private static final DateTimeFormatter DUE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    /** A patron of patrons.json. */
    static class Patron
    {
        String barcode, pin, name, expirationDate;
        double totalFines;
        List<Item> checkouts, holds, bills, history;
    }

    /** A checkout, hold, bill or history entry: each uses the fields it has. */
    static class Item
    {
        String recordId, title, author, dueDate, status, pickupLocation, volume, reason;
        Double amount;
    }

    private List<Patron> patrons;
    private List<Item> catalog;

    void register(HttpsServer server) throws IOException
    {
        patrons = VendorServer.GSON.fromJson(VendorServer.readData("patrons.json"), new TypeToken<List<Patron>>() {}.getType());
        catalog = VendorServer.GSON.fromJson(VendorServer.readData("catalog.json"), new TypeToken<List<Item>>() {}.getType());
        server.createContext("/v1/account/", exchange -> {
            Map<String, String> fields = VendorServer.params(exchange);
            String call = exchange.getRequestURI().getPath().replaceAll("^/v1/account/|/$", "");
            Patron patron = null;
            for (Patron p : patrons)
                if (p.barcode.equals(fields.get("barcode")) && p.pin.equals(fields.get("pin")))
                    patron = p;
            if (patron == null)
                VendorServer.send(exchange, call.equals("login") ? 200 : 403, "application/json",
                        VendorServer.GSON.toJson(result(false, "The barcode or PIN is not valid.")));
            else
                VendorServer.sendJson(exchange, answer(call, patron, fields));
        });
    }

    /** The answer to one call of a known patron. */
    private Map<String, Object> answer(String call, Patron patron, Map<String, String> fields)
    {
        Map<String, Object> answer = result(true, "");
        answer.put("totalFines", patron.totalFines);
        switch (call)
        {
            case "login":
                answer.put("message", "Welcome, " + patron.name + ".");
                answer.put("name", patron.name);
                answer.put("expirationDate", patron.expirationDate);
                return answer;
            case "checkouts":
                answer.put("items", patron.checkouts);
                return answer;
            case "holds":
                answer.put("items", patron.holds);
                return answer;
            case "bills":
                answer.put("items", patron.bills);
                return answer;
            case "history":
                answer.put("items", patron.history);
                return answer;
            case "manage":
                return manage(patron, fields.get("action"), Arrays.asList(fields.get("recordIds").split(",")));
            case "request":
                return request(patron, fields.get("recordId"), fields.get("pickupLocation"), fields.get("volumeId"));
            default:
                return result(false, "Unknown call.");
        }
    }

    /** renew moves the due dates on 14 days, cancel drops the holds, freeze/unfreeze set their status. */
    private Map<String, Object> manage(Patron patron, String action, List<String> recordIds)
    {
        List<Item> items = action.equals("renew") ? patron.checkouts : patron.holds;
        int changed = 0;
        for (Item item : new ArrayList<>(items))
        {
            if (!recordIds.contains(item.recordId))
                continue;
            changed++;
            if (action.equals("renew"))
                item.dueDate = LocalDate.parse(item.dueDate, DUE).plusDays(14).format(DUE);
            else if (action.equals("cancel"))
                items.remove(item);
            else
                item.status = action.equals("freeze") ? "Frozen" : "Active";
        }
        return result(changed > 0, changed > 0 ? "The " + action + " of " + changed + " item(s) went through." : "No matching items.");
    }

    /** Adds an Active hold for a catalog record the patron does not hold yet. */
    private Map<String, Object> request(Patron patron, String recordId, String pickupLocation, String volume)
    {
        for (Item hold : patron.holds)
            if (hold.recordId.equals(recordId))
                return result(false, "You already have a hold on this item.");
        for (Item record : catalog)
            if (record.recordId.equals(recordId))
            {
                Item hold = new Item();
                hold.recordId = recordId;
                hold.title = record.title;
                hold.author = record.author;
                hold.status = "Active";
                hold.pickupLocation = pickupLocation;
                hold.volume = volume;
                patron.holds.add(hold);
                return result(true, "Your hold on " + record.title + " has been placed.");
            }
        return result(false, "This item cannot be requested.");
    }

    private static Map<String, Object> result(boolean success, String message)
    {
        Map<String, Object> result = new HashMap<>();
        result.put("success", success);
        result.put("message", message);
        return result;
    }
}
