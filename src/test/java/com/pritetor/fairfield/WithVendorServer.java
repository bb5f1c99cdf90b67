package com.pritetor.fairfield;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import vendor.VendorServer;

/** Base of the test classes that talk to the stand-in vendor server: a fresh one for each class. */
public abstract class WithVendorServer
{
    static VendorServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = VendorServer.start();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }
}
