/*
 * Shows one scrolling list of transfer activity. It merges live transfers from the transfer
 * manager, received keys and stored history, each wrapped in a ListItem subclass that the shared
 * CardViewHolder renders through a common set of getters. In onCreate the live transfers are
 * parked as pending items; the runnable registered in setupStateHelper then takes them, appends
 * received keys and history from TransferListViewModel, sorts everything newest first and posts
 * the result to the main thread, where addItems fills the list. After that the list changes only
 * through events: a broadcast adds new keys, the TransferListener adds created transfers and
 * reports errors, and card buttons cancel, receive, share, copy or delete entries. The
 * activeTransfer field links a key row that became a live transfer with the creation event for
 * that same transfer, so it is not listed twice.
 */
package com.lanlazo.sdk.transfer.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlazo.net.task.TransferTask;
import com.lanlazo.sdk.transfer.ExecutorManager;
import com.lanlazo.net.task.ApiTask;
import com.lanlazo.sdk.transfer.R;
import com.lanlazo.sdk.transfer.TransferSdk;
import com.lanlazo.sdk.transfer.command.TransferRequest;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.command.abstraction.FileTransferTask;
import com.lanlazo.sdk.transfer.database.RecentDeviceTable.Device;
import com.lanlazo.sdk.transfer.database.ReceivedKeysTable.ReceivedKey;
import com.lanlazo.sdk.transfer.database.TransferHistory.HistoryItem;
import com.lanlazo.sdk.transfer.files.UriFileUtils;
import com.lanlazo.sdk.transfer.manager.DatabaseManager;
import com.lanlazo.sdk.transfer.manager.DeviceInfoManager;
import com.lanlazo.sdk.transfer.manager.SdkTransferManager;
import com.lanlazo.sdk.transfer.manager.TransferManager;
import com.lanlazo.sdk.transfer.model.TransferState;
import com.lanlazo.sdk.transfer.model22.TransferListData;
import com.lanlazo.sdk.transfer.model22.TransferListViewModel;
import com.lanlazo.sdk.transfer.model2.ModelHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityActivity extends BaseActivity {
    /**
     * Category of a row, which decides the buttons and texts bindState shows. SHARED_LINK is used
     * for transfers in UPLOAD_TO_SERVER mode, and RECEIVED_KEY for incoming keys that have not
     * been accepted.
     */
    private enum ItemType {
        SEND,
        RECEIVE,
        SHARED_LINK,
        RECEIVED_KEY
    }

    /**
     * Loads history and received keys. It is created in setupStateHelper and saved and restored
     * with the instance state, so a recreated activity can tell whether loading already finished.
     */
    private TransferListViewModel stateHelper;
    /**
     * Transfer that has replaced a received-key row. onTransferCreated compares against it to skip
     * adding a duplicate row and clears it once matched.
     */
    private FileTransferTask activeTransfer;
    private ActivityAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Rows in display order, newest first. The adapter reads them, and main-thread callbacks
     * (broadcast, transfer events, dialogs, posted runnables) change them.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * Live transfer rows collected in onCreate and waiting for the loading runnable. They are only
     * touched under the activity lock, through the two methods below.
     */
    private List<ListItem> pendingItems;
    /**
     * Bound to the main looper so that work from listener threads can touch views and items.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private View emptyView, progressBar;

    /**
     * Synchronized with takePendingItems because the loading runnable reads the list from whatever
     * thread the helper runs it on.
     */
    private synchronized void setPendingItems(List<ListItem> items) {
        pendingItems = items;
    }

    /**
     * Hands the pending list over exactly once. The field is cleared, so a second call gets a
     * fresh empty list instead of the same items again; an empty list also comes back when nothing
     * was set.
     */
    private synchronized List<ListItem> takePendingItems() {
        if (pendingItems == null) {
            return new ArrayList<>();
        }
        List<ListItem> temp = pendingItems;
        pendingItems = null;
        return temp;
    }

    /**
     * Listens for the action registered in onCreate for newly inserted received keys and puts the
     * key from the "data" extra at the top as a new row.
     */
    private BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ReceivedKey key = intent.getParcelableExtra("data");
            ReceivedKeyItem v = new ReceivedKeyItem(key);

            items.add(0, v);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Adapter over items that inflates the same card layout for every row type; the type argument
     * is not used.
     */
    private class ActivityAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }
            else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
            return createHolder(p, t);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int p) {
            bindHolder((CardViewHolder) h, p);
        }

        public void bindHolder(CardViewHolder h, int p) {
            // Guards against a position past the end, which can occur when items shrank before a
            // pending bind ran.
            if (items == null || p >= items.size()) {
                return;
            }

            ListItem info = items.get(p);
            h.bind(info);
        }

        public CardViewHolder createHolder(ViewGroup p, int t) {
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.ts_card_activity, p, false);
            return new CardViewHolder(v);
        }
    }

    /**
     * Keeps the "no items" view in step with the item count: shown when the adapter reports zero
     * rows, hidden otherwise. Every overridden change callback routes to the same check, and
     * visibility is only set when it actually changes.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (adapter.getItemCount() == 0) {
                if (emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    /**
     * Finds a row by identity, not equals, and returns null when the item is gone, for example
     * after a delete or a replacement. With duplicates the last matching index wins, because the
     * loop does not stop early.
     */
    private Integer indexOf(ListItem item) {
        Integer index = null;
        for (int i=0; i<items.size(); i++) {
            if (items.get(i) == item) {
                index = i;
            }
        }

        return index;
    }

    /**
     * Maps a holder back to its row. It returns null when the holder has no position or the
     * position lies past the list end, so click handlers must check for null.
     */
    private ListItem getSelectedItem(RecyclerView.ViewHolder h) {
        int pos = h.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION || pos >= items.size()) {
            return null;
        }

        return items.get(pos);
    }

    /**
     * Common view of a row for CardViewHolder. The defaults describe a row with no link, message,
     * transfer or key and an expire time of 0, which isExpired treats as already expired;
     * subclasses override what they actually have.
     */
    private abstract class ListItem {
        public abstract ItemType getType();
        public abstract String getTitle();
        public abstract long getTime();
        public abstract long getSize();
        public abstract int getFileCount();
        public abstract String getPeerName();
        public String getLink() { return ""; }
        public String getMessage() { return ""; }
        public long getExpireTime() { return 0; }

        public boolean isCompleted() {
            return false;
        }

        public boolean isCanceled() {
            return false;
        }

        public boolean isCanceledByPeer() {
            return false;
        }

        public boolean isSucceeded() {
            return false;
        }

        public FileTransferTask getTransfer() {
            return null;
        }

        public ReceivedKey getReceivedKey() {
            return null;
        }

        public boolean requestReceive() {
            return false;
        }

        /**
         * True once the current wall-clock time in milliseconds passes getExpireTime; with the
         * default of 0 this is always true.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() > getExpireTime();
        }
    }

    /**
     * Row backed by a running or finished FileTransferTask. Every value is read live from the
     * task, so the card reflects its current state on each bind.
     */
    private class LiveTransferItem extends ListItem {
        private FileTransferTask transfer;

        /**
         * Optional values taken from a received key that replace the task's own size and file
         * count when set. Only the second constructor sets them: the size goes into overrideTime
         * and the count into overrideCount.
         */
        private Long overrideTime;
        private Integer overrideCount;

        /**
         * Re-binds this row when the task ends. The index is looked up on each event because
         * rows shift as items are inserted at the top, and nothing happens if the row was removed.
         */
        private AbstractTask.TaskListener transferCallback = new AbstractTask.TaskListener() {
            @Override
            public void onTaskEnded(AbstractTask transfer) {
                super.onTaskEnded(transfer);

                Integer p = indexOf(LiveTransferItem.this);
                if (p != null) {
                    adapter.notifyItemChanged(p);
                }
            }
        };

        public LiveTransferItem(FileTransferTask t) {
            transfer = t;
            transfer.addListener(transferCallback);
        }

        /**
         * Used when a received-key row turns into a live transfer; it carries over the key's total
         * size and file count so the card keeps showing them.
         */
        public LiveTransferItem(FileTransferTask t, long fileSize, int count) {
            transfer = t;
            transfer.addListener(transferCallback);

            overrideTime = fileSize;
            overrideCount = count;
        }

        @Override
        public boolean isCompleted() {
            return transfer.isFinished();
        }

        @Override
        public boolean isCanceled() {
            // Canceled only counts once the task is finished, so a cancel request still in
            // progress shows as running.
            return isCompleted() && transfer.isCanceled();
        }

        @Override
        public boolean isCanceledByPeer() {
            return isCanceled() && transfer.isSuccessful();
        }

        @Override
        public boolean isSucceeded() {
            // 257 is the detailed state of a successfully finished transfer
            return isCompleted() && transfer.getDetailedState() == 257;
        }

        @Override
        public ItemType getType() {
            // Upload-to-server is checked first, so such a transfer becomes SHARED_LINK even when
            // its mode also counts as sending.
            if (transfer.getTransferMode() == TransferState.UPLOAD_TO_SERVER) {
                return ItemType.SHARED_LINK;
            }
            else if (transfer.getTransferMode().isSending()) {
                return ItemType.SEND;
            }
            else {
                return ItemType.RECEIVE;
            }
        }

        @Override
        public String getTitle() {
            return transfer.getDescription();
        }

        @Override
        public long getTime() {
            // Finished rows display and sort by deactivation time and running ones by activation
            // time, so a row's time changes when its transfer completes.
            if (isCompleted()) {
                return transfer.getDeactivatedTime();
            }
            else {
                return transfer.getActivatedTime();
            }
        }

        @Override
        public long getSize() {
            if (overrideTime != null) {
                return overrideTime;
            }
            else {
                return transfer.getSizeToTransfer();
            }
        }

        @Override
        public int getFileCount() {
            if (overrideCount != null) {
                return overrideCount;
            }
            else {
                return transfer.getFileCount();
            }
        }

        @Override
        public String getPeerName() {
            return transfer.getOptionKey();
        }

        @Override
        public String getLink() {
            // Sending tasks are expected to be TransferRequest instances, since the cast throws
            // otherwise. Receiving rows fall back to the empty link.
            if (transfer.getTransferMode().isSending()) {
                return ((TransferRequest) transfer).getIdentifier();
            }
            else {
                return super.getLink();
            }
        }

        @Override
        public String getMessage() {
            return transfer.getKey();
        }

        @Override
        public long getExpireTime() {
            return transfer.getExpireMillis();
        }

        @Override
        public FileTransferTask getTransfer() {
            return transfer;
        }
    }

    /**
     * Row for an incoming key that has not been accepted. The requested flag stops repeated taps
     * from starting the same receive twice.
     */
    private class ReceivedKeyItem extends ListItem {
        private ReceivedKey key;
        private boolean requested = false;

        public ReceivedKeyItem(ReceivedKey key) {
            this.key = key;
        }

        @Override
        public ItemType getType() {
            return ItemType.RECEIVED_KEY;
        }

        @Override
        public String getTitle() {
            // The title of a key row is the sender's device id, which the receive button later
            // passes to receiveWithKey.
            return key.getDeviceId();
        }

        @Override
        public long getTime() {
            // The key stores seconds; multiplying by 1000 gives milliseconds comparable with live
            // and history rows during sorting. For example, 1,500 s becomes 1,500,000 ms.
            return key.getSentAt() * 1000L;
        }

        @Override
        public long getSize() {
            return key.getFileSize();
        }

        @Override
        public int getFileCount() {
            return key.getFileCount();
        }

        @Override
        public String getPeerName() {
            return key.getKey();
        }

        @Override
        public long getExpireTime() {
            // Also converted from seconds, so the expiry check in isExpired and bindState compares
            // milliseconds with milliseconds.
            return key.getExpireAt() * 1000L;
        }

        @Override
        public ReceivedKey getReceivedKey() {
            return key;
        }

        /**
         * Starts receiving on the first call only and returns true then. Every later call returns
         * false, so the receive button handler runs receiveWithKey just once per row.
         */
        @Override
        public boolean requestReceive() {
            if (!requested) {
                requested = true;

                // When the receive command finishes, the listener detaches itself. If the key row
                // is still listed, the row is swapped in place for a LiveTransferItem of the
                // resulting transfer, which is remembered in activeTransfer. If that transfer was
                // already recorded there, the field is only cleared and the row stays as it is.
                AbstractTask.TaskListener callback = new AbstractTask.TaskListener() {
                    @Override
                    public void onTaskCreated(AbstractTask transfer, ApiTask currentTask) {
                        if (postedToMainThread(() -> onTaskCreated(transfer, currentTask))) return;
                        super.onTaskCreated(transfer, currentTask);

                        transfer.removeListener(this);

                        Integer index = indexOf(ReceivedKeyItem.this);
                        if (index != null) {
                            FileTransferTask track = (FileTransferTask) transfer;
                            if (track != activeTransfer) {
                                activeTransfer = track;
                                items.set(index, new LiveTransferItem(track, key.getFileSize(), key.getFileCount()));
                                adapter.notifyItemChanged(index);
                            }
                            else {
                                activeTransfer = null;
                            }
                        }
                    }
                };

                TransferManager.getInstance().getTransferManager().receive(key.getKey(), callback, SdkTransferManager.UiMode.UI_MODE_ACTIVITY);
                // The stored key record is removed as soon as receiving starts, so a later reload
                // does not list this key again.
                TransferManager.getInstance().getDatabaseManager().deleteReceivedKey(key.getId());

                return true;
            }

            return false;
        }

    }

    /**
     * Finished transfer from history, paired with its per-item stats for size and count. It is
     * always completed, and its outcome comes from the stored state string.
     */
    private class TransferItem extends ListItem {
        private HistoryItem info;
        private TransferListData.ItemStats stats;

        public TransferItem(HistoryItem i, TransferListData.ItemStats s) {
            info = i;
            stats = s;
        }

        @Override
        public boolean isCompleted() {
            return true;
        }

        @Override
        public boolean isCanceled() {
            String state = info.getDetailedState();
            // A null state counts as neither canceled nor succeeded, which makes bindState show
            // the failed text.
            return state != null && state.equals("FINISHED_CANCEL");
        }

        @Override
        public boolean isCanceledByPeer() {
            return info.isCancelByOpponent();
        }

        @Override
        public boolean isSucceeded() {
            String state = info.getDetailedState();
            return state != null && state.equals("FINISHED_SUCCESS");
        }

        @Override
        public ItemType getType() {
            if (info.getMode() == TransferState.UPLOAD_TO_SERVER) {
                return ItemType.SHARED_LINK;
            }
            else if (info.getMode().isSending()) {
                return ItemType.SEND;
            }
            else {
                return ItemType.RECEIVE;
            }
        }

        @Override
        public String getTitle() {
            return info.getPeerDeviceId();
        }

        @Override
        public long getTime() {
            return info.getFinishTime();
        }

        @Override
        public long getSize() {
            return stats.totalSize;
        }

        @Override
        public int getFileCount() {
            return stats.count;
        }

        @Override
        public String getPeerName() {
            return info.getKey();
        }

        @Override
        public String getLink() {
            String value = info.getLink();
            // History may hold no link; returning an empty string keeps null away from the link
            // view and the share and copy handlers.
            return value != null ? value : "";
        }

        @Override
        public String getMessage() {
            // Returns the transfer id, which onDeleteClicked passes to removeTransfer for send,
            // receive and shared-link rows.
            return info.getTransferId();
        }

        @Override
        public long getExpireTime() {
            return info.getExpireTime();
        }

    }

    /**
     * One card view per row. It tracks the transfer it currently shows in boundTransfer, so
     * progress events from a transfer shown before the holder was recycled can be told apart and
     * unsubscribed.
     */
    private class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private TextView dateText;
        private TextView fileSizeText;
        private TextView fileCountText;
        private TextView profileText;
        private TextView deviceText;
        private TextView messageText;
        private TextView stateText;
        private TextView linkText;
        private ProgressBar progressBar;

        private View cancelButton;
        private View receiveButton;
        private View deleteButton;
        private View shareButton;

        private FileTransferTask.TransferProgressListener progressListener;
        private FileTransferTask boundTransfer;

        /**
         * Reset on every bind so that the first progress event for the newly bound transfer sets
         * the file count and progress scale once.
         */
        private boolean progressInitialized = false;

        /**
         * Fills in profile and device names once the device lookup started in bind completes. The
         * result is posted to the main thread and applied only if the holder still shows a row
         * whose title is that device id.
         */
        private class ReceiveKeyCallback implements DeviceInfoManager.DeviceInfoListener {
            @Override
            public void onDeviceMissing(String deviceId) {
            }

            @Override
            public void onDeviceLoaded(final String deviceId, final Device result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ListItem item = getSelectedItem(CardViewHolder.this);
                        if (item != null && deviceId == item.getTitle()) {
                            bindDevice(result);
                        }
                    }
                });
            }
        }

        private class ProgressListener extends FileTransferTask.TransferProgressListener {
            /**
             * Runs once per bind: the first event sets the file count text and takes the bar
             * maximum from FileTransferTask.getProgressScale().
             */
            private void initProgress(FileTransferTask track) {
                if (!progressInitialized) {
                    setFileCount(track.getFileCount());
                    progressBar.setMax(FileTransferTask.getProgressScale());

                    progressInitialized = true;
                }
            }

            private void updateSize(FileTransferTask track) {
                // Shows bytes transferred and total size as two formatted sizes joined by " / ".
                String msg = String.format("%s / %s", UriFileUtils.formatSize(track.getSizeTransferred()), UriFileUtils.formatSize(track.getSizeToTransfer()));
                fileSizeText.setText(msg);
            }

            @Override
            public void onProgressChanged(FileTransferTask track, int percent, int scale, int index, TransferTask.TransferFile file) {
                if (postedToMainThread(() -> onProgressChanged(track, percent, scale, index, file))) return;
                super.onProgressChanged(track, percent, scale, index, file);
                // An event from a transfer other than the bound one means this listener is still
                // attached to a transfer the holder showed before, so it detaches itself from that
                // transfer.
                if (track == boundTransfer) {
                    initProgress(track);
                    progressBar.setProgress(track.getProgressPercent());
                    updateSize(track);
                }
                else {
                    track.removeProgressListener(this);
                }
            }

            @Override
            public void onTransferStarted(FileTransferTask track) {
                if (postedToMainThread(() -> onTransferStarted(track))) return;
                super.onTransferStarted(track);
                if (track == boundTransfer) {
                    initProgress(track);
                    updateSize(track);
                }
                else {
                    track.removeProgressListener(this);
                }
            }
        }

        public CardViewHolder(View v) {
            super(v);

            // Cancel asks for confirmation first, with a different message for shared links. Only
            // rows that carry a transfer react, so history and key rows ignore the tap.
            cancelButton = v.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ListItem item = getSelectedItem(CardViewHolder.this);
                    if (item == null || item.getTransfer() == null) {
                        return;
                    }

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ActivityActivity.this);

                    int message;
                    if (item.getType() == ItemType.SHARED_LINK) {
                        message = R.string.activity_message_cancel_sharing;
                    } else {
                        message = R.string.activity_message_cancel_transfer;
                    }

                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            item.getTransfer().cancel();
                        }
                    });
                    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface v, int which) {
                        }
                    });
                    builder.show();
                }
            });

            deleteButton = v.findViewById(R.id.delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClicked();
                }
            });

            // For a key row the first tap starts the receive and then runs the trust check for the
            // sending device, whose id is the row title. Later taps do nothing because
            // requestReceive returns false.
            receiveButton = v.findViewById(R.id.receive);
            receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListItem item = getSelectedItem(CardViewHolder.this);
                    if (item != null) {
                        if (item.requestReceive()) {
                            receiveWithKey(item.getTitle());
                        }
                    }
                }
            });

            // Refreshes the card first, so an expiry reached since the last bind is shown, and
            // then shares the link only while it has not expired.
            shareButton = v.findViewById(R.id.share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListItem item = getSelectedItem(CardViewHolder.this);
                    if (item != null) {
                        bindState(item);

                        if (!item.isExpired()) {
                            shareText(item.getLink());
                        }
                    }
                }
            });

            // Tapping the link copies it, again only while the row has not expired;
            // copyToClipboard ignores an empty link.
            linkText = (TextView) v.findViewById(R.id.textLink);
            linkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListItem item = getSelectedItem(CardViewHolder.this);
                    if (item != null && !item.isExpired()) {
                        copyToClipboard(item.getLink());
                    }
                }
            });

            stateText = (TextView) v.findViewById(R.id.textState);
            profileText = (TextView) v.findViewById(R.id.textProfile);
            deviceText = (TextView) v.findViewById(R.id.textDevice);
            timeText = (TextView) v.findViewById(R.id.textTime);
            dateText = (TextView) v.findViewById(R.id.textDate);
            fileSizeText = (TextView) v.findViewById(R.id.textFileSize);
            fileCountText = (TextView) v.findViewById(R.id.textFileCount);
            messageText = (TextView) v.findViewById(R.id.textMessage);
            progressBar = (ProgressBar) v.findViewById(R.id.progress);
        }

        /**
         * Turns remaining seconds into text: 48 hours or more is shown as rounded days, less as
         * hours plus remaining minutes. For example, 200,000 s gives 3,333 min, 55 h and
         * round(55/24) = 2 days; 9,000 s gives 150 min, shown as 2 h and 30 min.
         */
        private String formatExpiry(long seconds) {
            int minutes = (int)(seconds / 60);
            int hours = minutes / 60;
            int days = Math.round((float)(hours) / 24);

            String message;
            if (hours >= 48) {
                message = String.format(getResources().getString(R.string.key_expire_in_days), days);
            }
            else {
                message = String.format(getResources().getString(R.string.key_expire_in_hour_minute), hours, minutes % 60);
            }

            return message;
        }

        /**
         * Prefers the profile name and falls back to the device name when it is null or empty; a
         * null key clears both texts.
         */
        private void bindKeyInfo(ReceivedKey key) {
            if (key != null) {
                if (key.getProfileName() != null && !key.getProfileName().isEmpty()) {
                    profileText.setText(key.getProfileName());
                }
                else {
                    profileText.setText(key.getDeviceName());
                }

                deviceText.setText(key.getDeviceName());
            }
            else {
                profileText.setText("");
                deviceText.setText("");
            }
        }

        private void bindDevice(Device device) {
            if (device != null) {
                if (device.getProfileName() != null && !device.getProfileName().isEmpty()) {
                    profileText.setText(device.getProfileName());
                }
                else {
                    profileText.setText(device.getDeviceName());
                }

                deviceText.setText(device.getDeviceName());
            }
            else {
                profileText.setText("");
                deviceText.setText("");
            }
        }

        /**
         * Sets visibility and texts from the row type and state. Transfer rows differ between
         * finished (delete button, outcome text) and running (progress bar, cancel button, file
         * count); shared links then add the link, the share button and expiry. Key rows offer
         * receive only before they expire.
         */
        private void bindState(ListItem item) {
            switch (item.getType()) {
                case RECEIVE:
                case SEND:
                case SHARED_LINK:
                    if (item.isCompleted()) {
                        progressBar.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.VISIBLE);
                        receiveButton.setVisibility(View.GONE);
                        messageText.setVisibility(View.VISIBLE);
                        fileCountText.setVisibility(View.INVISIBLE);

                        // Checked in order success, canceled, failed, so a row that is completed
                        // but neither succeeded nor canceled shows as failed.
                        if (item.isSucceeded()) {
                            switch (item.getType()) {
                                case SEND:
                                    stateText.setText(R.string.sent);
                                    break;
                                case RECEIVE:
                                    stateText.setText(R.string.received);
                                    break;
                                case SHARED_LINK:
                                    stateText.setText(R.string.link_shared);
                                    break;
                                default:
                                    stateText.setText("");
                                    break;
                            }
                            messageText.setTextColor(resolveAttributeData(R.attr.colorAccent));
                            messageText.setText(R.string.completed);
                        }
                        else if (item.isCanceled()) {
                            messageText.setTextColor(android.support.v4.content.ContextCompat.getColor(ActivityActivity.this, R.color.viewHighlight));
                            if (item.isCanceledByPeer()) {
                                stateText.setText(R.string.other_party_canceled);
                                messageText.setText(R.string.other_party_canceled);
                            }
                            else {
                                stateText.setText(R.string.canceled);
                                messageText.setText(R.string.canceled);
                            }
                        }
                        else {
                            stateText.setText(R.string.failed);
                            messageText.setText(R.string.failed);
                        }
                    }
                    else {
                        progressBar.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.GONE);
                        receiveButton.setVisibility(View.GONE);
                        fileCountText.setVisibility(View.VISIBLE);
                        messageText.setVisibility(View.GONE);
                        messageText.setText("");

                        if (item.getType() == ItemType.SEND || item.getType() == ItemType.SHARED_LINK) {
                            stateText.setText(R.string.sending);
                        }
                        else {
                            stateText.setText(R.string.receiving);
                        }
                    }

                    // For a shared link that was not canceled, the expiry text overwrites the
                    // outcome message set above. A succeeded link, for example, shows its
                    // remaining time instead of the completed text.
                    if (item.getType() == ItemType.SHARED_LINK) {
                        linkText.setVisibility(View.VISIBLE);
                        if (!item.isCanceled()) {
                            messageText.setTextColor(android.support.v4.content.ContextCompat.getColor(ActivityActivity.this, R.color.viewHighlight));
                            // Remaining time in milliseconds; it is divided by 1000 because
                            // formatExpiry expects seconds.
                            long left = item.getExpireTime() - System.currentTimeMillis();
                            if (left > 0) {
                                messageText.setText(formatExpiry(left / 1000));
                            } else {
                                messageText.setText(R.string.expired);
                            }
                        }

                        linkText.setText(item.getLink());
                        profileText.setVisibility(View.INVISIBLE);
                        deviceText.setVisibility(View.INVISIBLE);
                        shareButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        linkText.setVisibility(View.INVISIBLE);
                        profileText.setVisibility(View.VISIBLE);
                        deviceText.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.GONE);
                    }
                    break;

                case RECEIVED_KEY:
                    progressBar.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.GONE);
                    messageText.setVisibility(View.VISIBLE);
                    linkText.setVisibility(View.INVISIBLE);
                    profileText.setVisibility(View.VISIBLE);
                    deviceText.setVisibility(View.VISIBLE);
                    fileCountText.setVisibility(View.INVISIBLE);

                    stateText.setText(R.string.incoming);
                    messageText.setTextColor(android.support.v4.content.ContextCompat.getColor(ActivityActivity.this, R.color.viewHighlight));
                    // The receive button is offered only while the key has time left. Once the
                    // expire time passes, the card shows the expired text instead.
                    long left = item.getExpireTime() - System.currentTimeMillis();
                    if (left > 0) {
                        receiveButton.setVisibility(View.VISIBLE);
                        messageText.setText(formatExpiry(left / 1000));
                    }
                    else {
                        receiveButton.setVisibility(View.GONE);

                        messageText.setText(R.string.expired);
                    }

                    break;
            }
        }

        private void setFileCount(int count) {
            String msg = String.format(getResources().getString(R.string.file_count), count);
            fileCountText.setText(msg);
        }

        /**
         * Asks before deleting, with a stronger warning for shared links that have not expired. On
         * confirm, the confirmed row is removed wherever it now stands and its stored record
         * deleted; a shared link also calls sendText with its peer name value.
         */
        private void onDeleteClicked() {
            final int position = getAdapterPosition();
            // Stops when the row no longer exists; the NO_POSITION case is checked separately
            // below.
            if (items == null || position >= items.size()) return;

            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            final ListItem item = items.get(position);
            // Re-binds the card before the dialog opens so the state on screen matches the row
            // about to be deleted.
            bindState(item);

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ActivityActivity.this);

            int message;
            if (item.getType() == ItemType.SHARED_LINK && !item.isExpired()) {
                message = R.string.sdk_alert_delete_activity_warning;
            } else {
                message = R.string.sdk_alert_delete_activity;
            }

            builder.setMessage(message);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Integer current = indexOf(item);
                    if (current != null) {
                        items.remove(current.intValue());
                        adapter.notifyItemRemoved(current);
                    }

                    switch (item.getType()) {
                        case SEND:
                        case RECEIVE:
                            TransferManager.getInstance().getDatabaseManager().removeTransfer(item.getMessage());
                            break;

                        case SHARED_LINK:
                            TransferManager.getInstance().getDatabaseManager().removeTransfer(item.getMessage());
                            TransferManager.getInstance().getTransferManager().sendText(item.getPeerName());
                            break;

                        case RECEIVED_KEY:
                            // Key rows are stored under the key's transfer id, not under
                            // getMessage, which key rows leave empty.
                            TransferManager.getInstance().getDatabaseManager().deleteReceivedKey(item.getReceivedKey().getId());
                            break;
                    }
                }
            });
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.show();
        }

        /**
         * Binds a row: date and 12-hour time, a progress subscription for unfinished transfers,
         * state through bindState, size text and device names. The order matters because the size
         * text format depends on the fileCountText visibility that bindState sets.
         */
        public void bind(ListItem item) {
            dateText.setText(formatTimestamp(ActivityActivity.this, item.getTime()));

            // "hh:mm a" formats the row time in 12-hour form with an AM/PM marker.
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            timeText.setText(timeFormat.format(item.getTime()));

            progressInitialized = false;
            boundTransfer = item.getTransfer();
            // Only unfinished transfers get progress updates. The listener object is reused across
            // binds; a transfer it was attached to earlier drops it on its next event through the
            // boundTransfer check.
            if (boundTransfer != null && !boundTransfer.isFinished()) {
                if (progressListener == null) {
                    progressListener = new ProgressListener();
                }

                boundTransfer.addProgressListener(progressListener);
            }
            else {
                progressListener = null;
            }

            bindState(item);

            // While a transfer runs, count and size go into separate views. Otherwise they are
            // combined into one text of size, slash, count and the files label, for example "3
            // MB/2 files".
            if (fileCountText.getVisibility() == View.VISIBLE) {
                setFileCount(item.getFileCount());
                fileSizeText.setText(UriFileUtils.formatSize(item.getSize()));
            }
            else {
                fileSizeText.setText(String.format("%1$s/%2$d %3$s", UriFileUtils.formatSize(item.getSize()), item.getFileCount(), getString(R.string.sdk_files)));
            }

            DeviceInfoManager deviceInfo = TransferManager.getInstance().getProfileCache();
            // Key rows carry the names in the key itself. Other rows start blank and are filled in
            // asynchronously by the profile cache, using the title as the device id.
            if (item.getReceivedKey() != null) {
                bindKeyInfo(item.getReceivedKey());
            }
            else {
                bindDevice((Device) null);
                deviceInfo.requestDevice(item.getTitle(), new ReceiveKeyCallback());
            }
        }
    }

    /**
     * Reacts to transfers across the app while the activity lives. New transfers go to the top
     * unless they are the one that already replaced a key row, and finished transfers with an
     * error produce a message.
     */
    SdkTransferManager.TransferListener transferListener = new SdkTransferManager.TransferListener() {
        @Override
        public void onTransferAdded(FileTransferTask transfer) {
            if (postedToMainThread(() -> onTransferAdded(transfer))) return;
            if (transfer == activeTransfer) {
                activeTransfer = null;
                return;
            }

            LiveTransferItem info = new LiveTransferItem(transfer);

            items.add(0, info);
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onTransferUpdated(FileTransferTask transfer) {
            if (transfer == activeTransfer) {
                activeTransfer = null;
            }

            if (transfer.hasError()) {
                int error = transfer.getLastError();
                int id;

                // Known error codes map to specific messages, two as alerts and two as toasts; any
                // other code appears in a generic toast that contains the number.
                switch (error) {
                    case 533:
                        showAlertRes(R.string.sdk_invalid_download_path);
                        break;
                    case 534:
                        showAlertRes(R.string.sdk_storage_full);
                        break;
                    case 532:
                        id = R.string.sdk_message_invalid_key;
                        showToastRes(id);
                        break;
                    case 524:
                        id = R.string.sdk_transfer_error_bypeer;
                        showToastRes(id);
                        break;
                    default:
                        showToast(String.format(getString(R.string.sdk_transfer_error_with_code), transfer.getLastError()));
                        break;
                }

            }
        }
    };

    @Override
    public void applyTheme() {
        setTheme(TransferManager.getInstance().getThemeResId());
    }

    /**
     * Sets up the toolbar with a back icon, creates and possibly restores the view model, and
     * starts loading, also when the restored model reports it finished. It then registers the
     * adapter, the observer, the key receiver and the transfer listener; onDestroy undoes the last
     * three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ts_activity_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(resolveAttributeDrawable(R.attr.sdkImageButtonBack));

        // The helper must be set up before restoreState and isDone are used, since both act on
        // stateHelper.
        setupStateHelper(new TransferListViewModel(this));
        if (savedInstanceState != null) {
            stateHelper.restoreState(savedInstanceState);
        }

        SdkTransferManager transferManager = TransferManager.getInstance().getTransferManager();
        int transferCount = transferManager.getTransferCount();

        emptyView = findViewById(R.id.layoutNoItems);
        progressBar = findViewById(R.id.progressBar);

        // Live transfers are read here on the main thread and parked in pendingItems before
        // loading starts, so the loading runnable can merge them with history into one sorted
        // list. A recreated screen loads again: its restored model reports done, but the rows
        // were not saved with it.
        if (!stateHelper.isDone() || savedInstanceState != null) {
            List<ListItem> temp = new ArrayList<>();
            progressBar.setVisibility(View.VISIBLE);

            // Null entries from getTransfer are skipped.
            for (int i=0; i<transferCount; i++) {
                FileTransferTask task = transferManager.getTransfer(i);
                if (task != null) {
                    temp.add(new LiveTransferItem(task));
                }
            }

            setPendingItems(temp);
            // Starts loading with the database executor from ExecutorManager; the spinner shown
            // above stays until addItems hides it.
            stateHelper.start(ExecutorManager.getInstance().getExecutor(ExecutorManager.ExecutorCategory.Database));
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ActivityAdapter();
        adapter.registerAdapterDataObserver(dataObserver);

        recyclerView.setAdapter(adapter);

        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(keyReceiver, new IntentFilter("action.ACTION_RECEIVED_KEYS_TABLE_INSERTED"));
        TransferManager.getInstance().getTransferManager().addListener(transferListener);
        TransferManager.getInstance().getNotificationManager().clearNotifications();
    }

    /**
     * Besides unregistering, asks the transfer manager to clear completed transfers when the
     * screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        adapter.unregisterAdapterDataObserver(dataObserver);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(keyReceiver);
        TransferManager.getInstance().getTransferManager().removeListener(transferListener);
        for (ListItem item : items) {
            if (item instanceof LiveTransferItem) {
                item.getTransfer().removeListener(((LiveTransferItem) item).transferCallback);
            }
        }
        TransferManager.getInstance().getTransferManager().clearCompleted();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Refreshes notifications again when the activity comes back with a new intent, as
        // onCreate does on first start.
        TransferManager.getInstance().getNotificationManager().clearNotifications();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called on the main thread with the sorted load result. It appends after any rows that events
     * added in the meantime, hides the loading spinner and shows the empty view when nothing is
     * listed.
     */
    private void addItems(List<ListItem> items) {
        this.items.addAll(items);
        adapter.notifyDataSetChanged();

        progressBar.setVisibility(View.GONE);

        if (this.items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stateHelper != null) {
            stateHelper.saveState(outState);
        }
    }

    /**
     * Shows date and weekday, adding the year only when the timestamp falls in a different
     * calendar year than now.
     */
    private static String formatTimestamp(Context context, long timestamp) {
        Calendar nowTime = Calendar.getInstance();

        Calendar msgTime = Calendar.getInstance();
        msgTime.setTimeInMillis(timestamp);

        int flags;
        if (msgTime.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR)) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        }
        else {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR;
        }

        return DateUtils.formatDateTime(context, timestamp, flags);
    }

    /**
     * Registers the share and received-key filters and the loading runnable. The runnable takes
     * the pending live items, adds keys and then history, sorts by time and posts the list to the
     * main thread through handler; it reaches shared state only through takePendingItems.
     */
    private void setupStateHelper(final TransferListViewModel helper) {
        this.stateHelper = helper;

        helper.addFilter(TransferListData.Filter.SHARE);
        helper.addFilter(TransferListData.Filter.RECEIVED_KEY);

        helper.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                final List<ListItem> temp = takePendingItems();

                int receivedKeyCount = helper.getReceivedKeyCount();
                // Both loops stop at the first null entry instead of skipping it, so entries after
                // a null are not listed.
                for (int i = 0; i < receivedKeyCount; i++) {
                    ReceivedKey key = helper.getReceivedKey(i);
                    if (key == null) {
                        break;
                    }

                    temp.add(new ReceivedKeyItem(key));
                }

                int historyCount = helper.getTransferCount();
                for (int i = 0; i < historyCount; i++) {
                    HistoryItem item = helper.getTransfer(i);
                    if (item == null) {
                        break;
                    }

                    TransferListData.ItemStats stats = helper.getSummary(i);
                    if (stats == null) {
                        break;
                    }

                    temp.add(new TransferItem(item, stats));
                }

                // Sorts newest first, because a larger time compares as smaller. For example,
                // times 300, 100, 200 become 300, 200, 100.
                Collections.sort(temp, new Comparator<ListItem>() {
                    public int compare(ListItem o1, ListItem o2) {
                        long t1 = o1.getTime();
                        long t2 = o2.getTime();

                        if (t1 < t2) {
                            return 1;
                        } else if (t1 > t2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addItems(temp);
                    }
                });
            }
        });

        // Results and errors from the view model are ignored; the list is filled only through the
        // runnable above.
        helper.setResultListener(new ModelHolder.ResultListener() {
            @Override
            public void onFinished(boolean success) {

            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Acts only in ASK accept mode, where it looks up the device for the given id and, if that
     * device is not trusted, offers on the main thread to trust it. Other modes return at once.
     */
    private void receiveWithKey(String key) {
        if (TransferManager.getInstance().getSettings().getAcceptMode() != TransferSdk.AcceptMode.ASK) {
            return;
        }

        TransferManager.getInstance().getProfileCache().requestDevice(key, new DeviceInfoManager.DeviceInfoListener() {
            @Override
            public void onDeviceMissing(String s) {

            }

            @Override
            public void onDeviceLoaded(String s, final Device device) {
                if (!device.isTrusted()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showTrustDialog(device);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the profile name unless it is empty. Confirming marks the device trusted, saves it
     * through the database manager and shows a toast; No does nothing.
     */
    private void showTrustDialog(final Device device) {
        final String deviceName;
        if (device.getProfileName().isEmpty()) {
            deviceName = device.getDeviceName();
        }
        else {
            deviceName = device.getProfileName();
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(String.format(getString(R.string.ask_for_trusted_device), deviceName));
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatabaseManager databaseManager = TransferManager.getInstance().getDatabaseManager();

                device.setTrusted(true);
                databaseManager.updateDevice(device);

                String text = String.format(getString(R.string.toast_trusted_device_added), deviceName);
                Toast.makeText(ActivityActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Transfers report on their own threads; the list and its cards change on the main one. Posts
     * the call there and returns true when it comes from another thread.
     */
    private boolean postedToMainThread(Runnable call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        handler.post(call);
        return true;
    }

    /**
     * Opens the system share chooser with the text as plain text; null or empty text is ignored.
     */
    private void shareText(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");

        String title = getResources().getString(R.string.title_link_share);
        startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * Platforms before Honeycomb use the legacy text clipboard and newer ones a ClipData entry;
     * both then show a toast containing the copied text.
     */
    private void copyToClipboard(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
        else{
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }

        String message = String.format(getString(R.string.sdk_copied_to_clipboard), text);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
