/*
 * Shows folders in a RecyclerView, one row per entry of the list it was given, and sends row taps
 * and taps on the more button to a FolderClickListener. The adapter keeps the caller's list by
 * reference, so the caller changes that list and then notifies the adapter. Each ViewHolder binds
 * its views through ButterKnife. In bind it fills them from folders.get(position) and picks the
 * avatar icon by asking the database whether the folder is excluded.
 */
package com.obralix.music.ui.folder.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.ThrottledClickListener;
import com.utility.UtilsLib;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<Folder> folders;
    private FolderClickListener listener;

    public FolderAdapter(Context context, List<Folder> folders, FolderClickListener listener) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the layout params from item_folder take effect.
        View view = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
        return new FolderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder reads the shared list at this position, so the list must not have shrunk
        // since the last notify.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly, so that list must never be null.
        return folders.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.tv_item_folder_path)
        TextView tvItemFolderPath;
        @BindView(R.id.tv_item_folder_created)
        TextView tvItemFolderCreated;
        @BindView(R.id.ib_item_folder_more)
        ImageButton ibItemFolderMore;
        @BindView(R.id.rl_folder)
        RelativeLayout rlFolder;

        public ViewHolder(View itemView) {
            super(itemView);
            // The @BindView fields above stay null until this call fills them through the
            // generated binding class.
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void clear() {
            // Only the text is reset; the avatar and both click listeners stay until the next bind
            // replaces them.
            tvItemFolderTitle.setText("");
            tvItemFolderPath.setText("");
            tvItemFolderCreated.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            final Folder folder = folders.get(position);
            tvItemFolderTitle.setText(folder.getName());
            tvItemFolderPath.setText(folder.getPath());
            tvItemFolderCreated.setText(UtilsLib.getDateTime(folder.getCreated(), "dd/MM/yyyy"));

            // The exclusion check runs on every bind, on the thread that binds the row. An
            // excluded folder gets the blacklist icon, and any other folder gets the plain folder
            // icon.
            boolean isBlackListFolder = DatabaseManager.getInstance().getDaoHelper().isExcludeFolder(folder.getId());

            if (isBlackListFolder) {
                MusicUtils.loadImage(context, R.drawable.folder_blacklist, R.drawable.folder_blacklist, ivItemFolderAvatar);
            } else {
                MusicUtils.loadImage(context, R.drawable.ic_folder, R.drawable.ic_folder, ivItemFolderAvatar);
            }

            // Listeners are set again on each bind so they capture this row's folder and the
            // position it had at bind time.
            ibItemFolderMore.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMoreClick(v, folder, position);
                }
            });

            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // A null listener leaves row taps without effect.
                    if (listener != null) {
                        listener.onFolderClick(folder);
                    }
                }
            });
        }
    }
}
