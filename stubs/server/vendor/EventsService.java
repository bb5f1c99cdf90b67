package vendor;

import com.sun.net.httpserver.HttpsServer;

class EventsService
{
    void register(HttpsServer server)
    {
    }
}
