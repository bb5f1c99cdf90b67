package com.pritetor.ctaccountsmanager;

/** A patron account stored on the device: what the server gave for its barcode and PIN. */
public class CTPatronAccount
{
    public String barcode;
    public String pin;
    public String name;
    public String expirationDate;
    public double totalFines;
}
