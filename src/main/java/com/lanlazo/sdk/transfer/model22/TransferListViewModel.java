/*
 * Wraps a TransferListData in a ModelHolder and forwards its filters and per-position reads to it.
 * Filters added here apply on the model's next processing run. The count and item getters read the
 * results of the last run.
 */
package com.lanlazo.sdk.transfer.model22;

import android.content.Context;

import com.lanlazo.sdk.transfer.database.ReceivedKeysTable;
import com.lanlazo.sdk.transfer.database.TransferHistory;
import com.lanlazo.sdk.transfer.model2.ModelHolder;

public class TransferListViewModel extends ModelHolder<TransferListData>
{
    public TransferListViewModel(Context context)
    {
        super(context, new TransferListData());
    }

    public int getReceivedKeyCount()
    {
        return getModel().getReceivedKeyCount();
    }

    public ReceivedKeysTable.ReceivedKey getReceivedKey(int position)
    {
        return getModel().getReceivedKey(position);
    }

    /**
     * Filters go into a set, so adding the same filter twice has no further effect.
     */
    public void addFilter(TransferListData.Filter filter)
    {
        getModel().addFilter(filter);
    }

    public int getTransferCount()
    {
        return getModel().getTransferCount();
    }

    public TransferHistory.HistoryItem getTransfer(int position)
    {
        // Positions at or past the transfer count return null instead of throwing.
        return getModel().getTransfer(position);
    }

    public TransferListData.ItemStats getSummary(int position)
    {
        // The summary at a position describes the transfer that getTransfer returns for that same
        // position.
        return getModel().getSummary(position);
    }
}
