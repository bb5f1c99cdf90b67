package com.pritetor.ctaccountsmanager;

/** A checked-out item, or a past one in the reading history. */
public class CTCheckoutItem
{
    public String recordId;
    public String title;
    public String author;
    public String dueDate;
}
