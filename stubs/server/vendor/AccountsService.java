package vendor;

import com.sun.net.httpserver.HttpsServer;

class AccountsService
{
    void register(HttpsServer server)
    {
    }
}
