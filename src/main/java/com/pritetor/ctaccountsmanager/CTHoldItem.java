package com.pritetor.ctaccountsmanager;

/** A hold the patron has placed; status is "Active" or "Frozen". */
public class CTHoldItem
{
    public String recordId;
    public String title;
    public String author;
    public String status;
    public String pickupLocation;
}
