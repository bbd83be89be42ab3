/*
 * Shows folders as checkable rows and tracks which ones the user has selected. Tapping a row
 * toggles that folder in a selection list shared by all rows. The show button adds the folder to
 * the selection and reports it to the listener, and the info button only reports it. The folder
 * list passed to the constructor is stored as is, not copied, so the caller can refill it and then
 * notify the adapter. The exclude-mode flag picks each row's icons once, when its holder is built.
 */
package com.obralix.music.ui.exclude.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderSelectAdapter
        extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<Folder> folders;
    private FolderActionListener listener;
    /**
     * List.contains and remove compare with equals, so membership depends on how Folder defines
     * equality. Only clearSelection empties it.
     */
    private List<Folder> selectedFolders = new ArrayList<>();
    private boolean excludeMode = false;

    public FolderSelectAdapter(Context context, List<Folder> folders, boolean excludeMode, FolderActionListener listener) {
        this.context = context;
        this.folders = folders;
        this.excludeMode = excludeMode;
        this.listener = listener;
    }

    /**
     * Returns the live list rather than a copy, so later taps and clearSelection change what a
     * caller holds.
     */
    public List<Folder> getSelectedFolders() {
        return selectedFolders;
    }

    /**
     * Rebinds every row so that all checkboxes turn off along with the emptied selection.
     */
    public void clearSelection() {
        selectedFolders.clear();
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_folder_select, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }


    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.cbItemFolderSelected) CheckBox cbItemFolderSelected;
        @BindView(R.id.iv_item_folder_avatar) ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title) TextView tvItemFolderTitle;
        @BindView(R.id.tv_item_folder_path) TextView tvItemFolderPath;
        @BindView(R.id.rl_folder) RelativeLayout rlFolder;
        @BindView(R.id.btn_show) ImageButton btnShow;
        @BindView(R.id.btn_info) ImageButton btnInfo;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // excludeMode is fixed at construction, so these icons are set once per holder and not
            // again on each bind.
            if (excludeMode) {
                btnShow.setImageResource(R.drawable.ic_show);
                Integer parentFolderIcon = R.drawable.folder_blacklist;
                MusicUtils.loadImage(itemView.getContext(), parentFolderIcon, parentFolderIcon, ivItemFolderAvatar);
            } else {
                btnShow.setImageResource(R.drawable.ic_hide);
                Integer parentFolderIcon = R.drawable.ic_folder;
                MusicUtils.loadImage(itemView.getContext(), parentFolderIcon, parentFolderIcon, ivItemFolderAvatar);
            }

        }

        @Override
        protected void clear() {
            tvItemFolderTitle.setText("");
            tvItemFolderPath.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            Folder folder = folders.get(position);

            tvItemFolderTitle.setText(folder.getName());
            tvItemFolderPath.setText(folder.getPath());

            // Holders are reused, so the checkbox is set on every bind. Without the else branch, a
            // recycled row would keep another folder's tick.
            if (selectedFolders.contains(folder)) cbItemFolderSelected.setChecked(true);
            else cbItemFolderSelected.setChecked(false);

            // Replaced on each bind and captures this position's folder. A second tap removes the
            // folder and unticks the box.
            itemView.setOnClickListener(view -> {
                if (selectedFolders.contains(folder)) {
                    selectedFolders.remove(folder);
                    cbItemFolderSelected.setChecked(false);
                } else {
                    selectedFolders.add(folder);
                    cbItemFolderSelected.setChecked(true);
                }
            });

            // Adds to the selection so onFoldersShown can name this folder, ticks the checkbox to
            // match, and never adds the same folder twice.
            btnShow.setOnClickListener(view -> {
                if (!selectedFolders.contains(folder)) selectedFolders.add(folder);
                cbItemFolderSelected.setChecked(true);
                // The position passed is the one captured at bind time.
                listener.onFolderShow(position, folder);
            });

            // Leaves the selection untouched.
            btnInfo.setOnClickListener(view -> {
                listener.onFolderInfo(position, folder);
            });

        }
    }
}
