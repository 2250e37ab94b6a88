/*
 * Shows local song entities as RecyclerView rows with a cover image, a name, a singer, and a
 * checkbox, and highlights the current search text in the name and singer. search() does not
 * remove items from the list. It sets each entity's isVisible flag, and rows whose entity is
 * hidden are bound as GONE. The entities' isVisible and isChecked flags are the state that
 * binding, search, refreshState, getCheckedList and setAllChecked all read or write. A row tap
 * either toggles selection and posts an aggregate checked-state event on EventBus, or, when
 * fileCount is 1, posts the chosen song and finishes the hosting Activity.
 */
package com.bribemex.kisslive.ui.adapter;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.db.entity.AllSongsEntity;
import com.bribemex.kisslive.eventbus.EventChooseLocalSong;
import com.bribemex.kisslive.eventbus.EventSongsLocalStateRefresh;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SongsLocalListAdapter extends BaseRecyAdapter<AllSongsEntity, SongsLocalListAdapter.SongsViewHolder> {

    /**
     * Current filter text; null or empty means every entity is visible and nothing is highlighted.
     */
    private String searchContent = null;
    /**
     * A value of exactly 1 puts row taps in single-choice mode; any other value, including 0,
     * means taps toggle multi-selection.
     */
    private int fileCount = 0;

    public SongsLocalListAdapter(Context context, List<AllSongsEntity> songs, int fileCount) {
        super(context, songs);
        this.fileCount = fileCount;
    }

    @Override
    protected SongsViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches item views itself.
        View view = this.layoutInflater.inflate(R.layout.item_songs_local, parent, false);
        return new SongsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongsViewHolder holder, int position) {
        final AllSongsEntity entity = getItem(position);
        // Hidden entities still hold an adapter position, so their row is collapsed with GONE and
        // binding stops before text, image or click listener are set.
        if (entity.isVisible) {
            holder.mItemRoot.setVisibility(View.VISIBLE);
        } else {
            holder.mItemRoot.setVisibility(View.GONE);
            return;
        }
        // Holders are recycled, so the checkbox is reset from the entity on every bind rather than
        // trusted from the previous item.
        holder.mCb.setChecked(entity.isChecked);

        if (!TextUtils.isEmpty(entity.getAlbumImage())) {
            try {
                // Loads with a 60000 ms timeout and rounded corners (radius 5, margin 0); the
                // catch only sees exceptions thrown while building the request, since Glide loads
                // asynchronously.
                Glide.with(holder.mIvSongCover)
                        .load(entity.getAlbumImage())
                        .timeout(60000)
                        .transform(new RoundedCornersTransformation(5, 0))
                        .into(holder.mIvSongCover);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Clearing cancels any earlier load on this recycled view so another song's cover
            // cannot arrive later, then the default icon is set as the background.
            Glide.with(holder.mIvSongCover).clear(holder.mIvSongCover);
            holder.mIvSongCover.setBackgroundResource(R.mipmap.ic_song_normal);
        }
        String songName = TextUtils.isEmpty(entity.getName()) ? "未知" : entity.getName();
        String songSinger = TextUtils.isEmpty(entity.getSinger()) ? "未知" : entity.getSinger();
        // Only the first occurrence is coloured, because indexOf returns the first match; e.g.
        // name "Love Love" with search "Love" colours characters 0 to 4 only. The match is
        // case-sensitive.
        if (!TextUtils.isEmpty(searchContent) && !TextUtils.isEmpty(songName) && songName.contains(searchContent)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(songName);
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#577EEA"));
            builder.setSpan(greenSpan, songName.indexOf(searchContent), songName.indexOf(searchContent) + searchContent.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.mTvSongName.setText(builder);
        } else {
            holder.mTvSongName.setText(songName);
        }
        if (!TextUtils.isEmpty(searchContent) && !TextUtils.isEmpty(songSinger) && songSinger.contains(searchContent)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(songSinger);
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#577EEA"));
            builder.setSpan(greenSpan, songSinger.indexOf(searchContent), songSinger.indexOf(searchContent) + searchContent.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.mTvSongSinger.setText(builder);
        } else {
            holder.mTvSongSinger.setText(songSinger);
        }
        // The listener is reassigned on every bind, so it always refers to the entity currently in
        // this holder.
        holder.mItemRoot.setOnClickListener(v -> {
            if (fileCount != 1) {
                // The checkbox and the entity flag are flipped together so a later rebind shows
                // the same state, then the aggregate state is recomputed.
                boolean isChecked = holder.mCb.isChecked();
                holder.mCb.setChecked(!isChecked);
                entity.isChecked = !isChecked;
                refreshState();
            } else {
                chooseThis(entity);
            }
        });
    }

    /**
     * Posts the chosen entity before finishing; mContext must be an Activity or the cast throws.
     */
    private void chooseThis(AllSongsEntity entity) {
        EventChooseLocalSong event = new EventChooseLocalSong();
        event.entity = entity;
        EventBus.getDefault().post(event);
        ((Activity) mContext).finish();
    }

    /**
     * Scans visible entities and stops once both a checked and an unchecked one have been seen; a
     * null Boolean means not seen yet. Example: visible [checked, unchecked] sets checked on the
     * first entity and uncheck on the second, giving (false, true).
     */
    private void refreshState() {
        Boolean checked = null, uncheck = null;
        for (AllSongsEntity localDBSoundBoardEntity : getList()) {
            if (null == checked) {
                if (localDBSoundBoardEntity.isVisible && localDBSoundBoardEntity.isChecked) {
                    checked = true;
                    continue;
                }
            }
            if (null == uncheck) {
                if (localDBSoundBoardEntity.isVisible && !localDBSoundBoardEntity.isChecked) {
                    uncheck = true;
                    continue;
                }
            }
            if (null != checked && null != uncheck) {
                break;
            }
        }
        // All visible entities checked gives (true, true), a mix gives (false, true), and no
        // checked visible entity, or none visible at all, gives (false, false).
        boolean isAllChecked = false, isAllCancel = false;
        if (null != checked && null == uncheck) {
            isAllChecked = true;
            isAllCancel = true;
        } else if (null != checked && null != uncheck) {
            isAllCancel = true;
        }
        EventBus.getDefault().post(new EventSongsLocalStateRefresh(isAllChecked, isAllCancel));
    }

    /**
     * Returns a new list; entities that are checked but hidden by the current search are left out.
     */
    public List<AllSongsEntity> getCheckedList() {
        List<AllSongsEntity> temp = new ArrayList<>();
        for (AllSongsEntity localDBSoundBoardEntity : getList()) {
            if (localDBSoundBoardEntity.isVisible && localDBSoundBoardEntity.isChecked) {
                temp.add(localDBSoundBoardEntity);
            }
        }
        return temp;
    }

    /**
     * Visibility is recomputed before refreshState so that the posted state reflects only the
     * entities matching the new filter.
     */
    public void search(String search) {
        this.searchContent = search;
        if (null != getList()) {
            for (AllSongsEntity entity : getList()) {
                String songName = entity.getName();
                // The singer falls back to the placeholder before matching, so filter text found
                // in the placeholder matches songs with no singer; the name is matched raw, so an
                // empty name never matches.
                String songSinger = TextUtils.isEmpty(entity.getSinger()) ? "未知" : entity.getSinger();
                // Since && binds tighter than ||, this reads as: empty filter, or name contains
                // it, or singer contains it.
                entity.isVisible = TextUtils.isEmpty(searchContent) || !TextUtils.isEmpty(songName) && songName.contains(searchContent) || !TextUtils.isEmpty(songSinger) && songSinger.contains(searchContent);
            }
            notifyDataSetChanged();
        }
        refreshState();
    }

    /**
     * Sets every entity, including hidden ones, and does not call refreshState, so no state event
     * is posted.
     */
    public void setAllChecked(boolean isAllChecked) {
        for (AllSongsEntity localDBSoundBoardEntity : getList()) {
            localDBSoundBoardEntity.isChecked = isAllChecked;
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row views once per holder so that binding does not repeat the findViewById
     * calls.
     */
    static class SongsViewHolder extends RecyclerView.ViewHolder {

        ImageView mIvSongCover;
        TextView mTvSongName;
        TextView mTvSongSinger;
        ConstraintLayout mItemRoot;
        CheckBox mCb;

        SongsViewHolder(View view) {
            super(view);
            mIvSongCover = view.findViewById(R.id.iv_song_cover);
            mTvSongName = view.findViewById(R.id.tv_song_name);
            mTvSongSinger = view.findViewById(R.id.tv_song_singer);
            mItemRoot = view.findViewById(R.id.itemRoot);
            mCb = view.findViewById(R.id.cb);
        }
    }
}
