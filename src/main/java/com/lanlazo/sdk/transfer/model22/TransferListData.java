/*
 * Loads, for a history screen, the unread received keys and the transfer history rows that match
 * the chosen filters, plus a file count and byte total for each transfer. Filters build up in a
 * set and are turned into transfer states when process runs. Results are kept in lists read by
 * position, and the transfers and summaries lists share indices.
 */
package com.lanlazo.sdk.transfer.model22;

import android.content.Context;

import com.lanlazo.sdk.transfer.database.FileHistoryTable;
import com.lanlazo.sdk.transfer.database.ReceivedKeysTable;
import com.lanlazo.sdk.transfer.database.TransferHistory;
import com.lanlazo.sdk.transfer.manager.TransferManager;
import com.lanlazo.sdk.transfer.manager.DatabaseManager;
import com.lanlazo.sdk.transfer.model.TransferState;
import com.lanlazo.sdk.transfer.model2.ContentModel;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class TransferListData extends ContentModel
{
    public enum Filter
    {
        RECEIVED_KEY,
        SHARE,
        SEND,
        RECEIVE,
    }

    public static class ItemStats
    {
        public final int count;
        public final long totalSize;

        public ItemStats(int count, long totalSize)
        {
            this.count = count;
            this.totalSize = totalSize;
        }
    }

    /**
     * Filters accumulate across calls to addFilter and are read each time process runs.
     */
    private EnumSet<Filter> filters = EnumSet.noneOf(Filter.class);
    /**
     * The database manager is fetched once, when this model is constructed.
     */
    private DatabaseManager manager = TransferManager.getInstance().getDatabaseManager();

    private List<ReceivedKeysTable.ReceivedKey> receivedKeys;
    private List<TransferHistory.HistoryItem> transfers;
    private List<ItemStats> summaries;

    public int getReceivedKeyCount()
    {
        return receivedKeys != null ? receivedKeys.size() : 0;
    }

    public ReceivedKeysTable.ReceivedKey getReceivedKey(int position)
    {
        // Positions at or past the end give null instead of throwing; position is expected to be
        // zero or more.
        return receivedKeys != null && receivedKeys.size() > position ? receivedKeys.get(position) : null;
    }

    @Override
    protected void process(Context context)
    {
        // Without the RECEIVED_KEY filter, the key list is an empty list rather than null, so its
        // count reads zero.
        List<ReceivedKeysTable.ReceivedKey> receivedKeys = filters.contains(Filter.RECEIVED_KEY) ? manager.getReceivedKeysTable().getUnreadKeys() : new ArrayList<>();

        TransferHistory history = manager.getTransferHistory();

        EnumSet<TransferState> modes = EnumSet.noneOf(TransferState.class);

        if (filters.contains(Filter.RECEIVE)) {
            modes.add(TransferState.RECEIVE);
        }

        // One SEND filter covers two transfer states: sending directly and uploading to a device.
        if (filters.contains(Filter.SEND)) {
            modes.add(TransferState.SEND_DIRECTLY);
            modes.add(TransferState.UPLOAD_TO_DEVICE);
        }

        if (filters.contains(Filter.SHARE)) {
            modes.add(TransferState.UPLOAD_TO_SERVER);
        }

        List<TransferHistory.HistoryItem> transfers = history.queryByModes(modes, true);
        List<ItemStats> summaries = null;

        // When the query returns null, summaries stays null and getSummary returns null for every
        // position.
        if (transfers != null) {
            summaries = new ArrayList<>(transfers.size());
            FileHistoryTable fileHistoryTable = manager.getFileHistoryTable();

            // One entry per transfer: its file count and the sum of the file lengths.
            for (TransferHistory.HistoryItem historyItem : transfers) {
                List<FileHistoryTable.FileHistoryItem> fhItems = fileHistoryTable.queryByTransferId(historyItem.getTransferId());

                if (fhItems != null) {
                    long size = 0;

                    for (FileHistoryTable.FileHistoryItem fhItem : fhItems) {
                        // File lengths of 1,000 and 2,500 give ItemStats(2, 3500).
                        size += fhItem.getFileLengthAlias();
                    }

                    summaries.add(new ItemStats(fhItems.size(), size));
                } else {
                    // Zero stats stand in for a missing file list, so summary i still lines up
                    // with transfer i.
                    summaries.add(new ItemStats(0, 0));
                }
            }
        }

        // Fields are assigned together at the end, so the three lists always come from the same
        // run.
        this.receivedKeys = receivedKeys;
        this.transfers = transfers;
        this.summaries = summaries;
    }

    public void addFilter(Filter filter)
    {
        filters.add(filter);
    }

    public int getTransferCount()
    {
        return transfers != null ? transfers.size() : 0;
    }

    public TransferHistory.HistoryItem getTransfer(int position)
    {
        return transfers != null && transfers.size() > position ? transfers.get(position) : null;
    }

    public ItemStats getSummary(int position)
    {
        return summaries != null && summaries.size() > position ? summaries.get(position) : null;
    }
}
