package com.pritetor.ctaccountsmanager;

/** A fine or fee on the patron's account. */
public class CTBillItem
{
    public String title;
    public String reason;
    public double amount;
}
