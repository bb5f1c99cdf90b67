/*
 * Builds list rows for checkout, hold and bill items, choosing which fields to fill by each item's
 * runtime type. The layout given to the constructor is inflated into a new LinearLayout for each
 * fresh row, and recycled rows are reused as they are. One adapter therefore uses one layout,
 * whose ids must match the type of item it holds.
 */
package com.pritetor.fairfield;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTBillItem;
import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;

import java.util.List;

/**
 * Rows of a patron's checkouts (cell_checkout), holds (cell_hold) or bills (cell_bills); each cell
 * has the LinearLayout mainLayout that the screen colours on selection.
 */
public class CTAccountItemsAdapter extends ArrayAdapter<Object>
{
    /**
     * The single cell layout inflated for every new row, whatever the item type.
     */
    int resource;

    public CTAccountItemsAdapter(Context context, int resource, List<Object> items)
    {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        Object item = getItem(position);

        LinearLayout itemView;
        // A new row wraps the inflated cell in an extra LinearLayout; a recycled view is assumed
        // to be such a wrapper and is cast back.
        if (view == null)
        {
            itemView = new LinearLayout(getContext());
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, itemView, true);
        }
        else
            itemView = (LinearLayout) view;

        // Items must be one of the three types: anything that is neither a checkout nor a hold is
        // cast to CTBillItem.
        if (item instanceof CTCheckoutItem)
        {
            CTCheckoutItem checkout = (CTCheckoutItem) item;
            setText(itemView, R.id.lblTitle, checkout.title);
            setText(itemView, R.id.lblAuthor, checkout.author);
            setText(itemView, R.id.lblDueDate, "Due: " + checkout.dueDate);
        }
        else if (item instanceof CTHoldItem)
        {
            CTHoldItem hold = (CTHoldItem) item;
            setText(itemView, R.id.lblTitle, hold.title);
            setText(itemView, R.id.lblAuthor, hold.author);
            setText(itemView, R.id.lblStatus, hold.status);
            setText(itemView, R.id.lblPickup, "Pickup: " + hold.pickupLocation);
        }
        else
        {
            CTBillItem bill = (CTBillItem) item;
            setText(itemView, R.id.lblTitle, bill.title);
            setText(itemView, R.id.lblReason, bill.reason);
            // The amount gets two decimals, so 3.5 shows as "$3.50".
            setText(itemView, R.id.lblAmount, "$" + String.format("%.2f", bill.amount));
        }

        return itemView;
    }

    /**
     * The row must contain a TextView with this id, since the result of findViewById is cast and
     * used directly.
     */
    private static void setText(View row, int id, String text)
    {
        ((TextView) row.findViewById(id)).setText(text);
    }
}
