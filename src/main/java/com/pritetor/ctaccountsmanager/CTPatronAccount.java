package com.pritetor.ctaccountsmanager;

/** SKELETON: to be filled by the accounts work. */
public class CTPatronAccount
{
    public String barcode;
    public String pin;
    public String name;
    public String expirationDate;
    public double totalFines;
}
