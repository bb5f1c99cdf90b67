package com.pritetor.ctaccountsmanager;

/** SKELETON: to be filled by the accounts work. */
public class CTHoldItem
{
    public String recordId;
    public String title;
}
