package vendor;

import com.sun.net.httpserver.HttpsServer;

class CatalogService
{
    void register(HttpsServer server)
    {
    }
}
