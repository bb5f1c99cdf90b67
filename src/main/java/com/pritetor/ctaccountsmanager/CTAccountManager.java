package com.pritetor.ctaccountsmanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** SKELETON: to be filled by the accounts work. */
public class CTAccountManager
{
    public enum AccountItemAction
    {
        kAccountItemActionRenew,
        kAccountItemActionCancel,
        kAccountItemActionFreeze,
        kAccountItemActionUnfreeze
    }

    public interface CTAccountItemsListener
    {
        void didReceiveCheckouts(List<CTCheckoutItem> items, CTPatronAccount patron);
        void didReceiveHolds(List<CTHoldItem> holds, CTPatronAccount patron);
        void didReceiveBills(List<CTBillItem> items, CTPatronAccount patron);
        void didReceiveReadingHistory(List<CTCheckoutItem> items, CTPatronAccount patron);
        void itemActionSuccessful(boolean success, String message, AccountItemAction action);
        void didFailWithError(String message, int errorCode);
    }

    public interface CTAccountRequestListener
    {
        void didFailWithError(String message, int errorCode);
        void itemRequestSuccessful(boolean success, String message, CTPatronAccount patron);
    }

    public CTAccountItemsListener accountItemsListener;
    public CTAccountRequestListener itemRequestListener;

    public CTAccountManager(Context context)
    {
    }

    public void setAPIVersion(String apiVersion, String libraryCode)
    {
    }

    public ArrayList<CTPatronAccount> getAllStoredAccounts()
    {
        return new ArrayList<>();
    }

    public int numberOfAccounts()
    {
        return getAllStoredAccounts().size();
    }

    public void addAccount(String barcode, String pin)
    {
    }

    public void getCheckouts(CTPatronAccount patron)
    {
    }

    public void getHolds(CTPatronAccount patron)
    {
    }

    public void getBills(CTPatronAccount patron)
    {
    }

    public void getReadingHistory(CTPatronAccount patron)
    {
    }

    public void manageItems(ArrayList<String> recordIds, CTPatronAccount patron, AccountItemAction action)
    {
    }

    public void requestItem(String recordId, CTPatronAccount patron, String pickupLocationCode, String volumeId)
    {
    }
}
