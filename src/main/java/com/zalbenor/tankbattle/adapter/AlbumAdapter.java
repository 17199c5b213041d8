/*
 * Builds one list row per level of a Series for an Android list. The constructor walks the series'
 * bundles, gives each a global index, marks it locked when that index exceeds unlockLevel and
 * decodes its thumbnail from the app assets. unlockUpTo later clears the locked flag on rows
 * between the old and new unlock level and asks the list to redraw. getView reuses row views
 * through a ViewHolder kept as the view's tag. It draws locked rows with a converted thumbnail,
 * the locked background and lock icons, and unlocked rows with stars taken from the score
 * ProgressManager holds for that global index.
 */
package com.zalbenor.tankbattle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbenor.tankbattle.ProgressManager;
import com.zalbenor.tankbattle.R;
import com.zalbenor.tankbattle.builder.AlbumLevelCreater.LevelBundle;
import com.zalbenor.tankbattle.builder.AlbumLevelCreater.Series;
import com.zalbenor.tankbattle.util.BitmapLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 关卡列表显示的适配器
 */
public class AlbumAdapter extends BaseAdapter {

    /**
     * Holds one row's data; after construction only the locked flag can change, through setLocked.
     */
    public static class LevelItem {
        private String title; //关卡名
        private Bitmap thumbnail; //缩略图
        private boolean locked; //是否已经上锁
        private int index; //序号

        public LevelItem(String title, int index, boolean locked, Bitmap thumbnail) {
            this.thumbnail = thumbnail;
            this.title = title;
            this.locked = locked;
            this.index = index;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        //用于解锁
        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public int getIndex() {
            return index;
        }

        public String getTitle() {
            return title;
        }

        public boolean isLocked() {
            return locked;
        }
    }

    /**
     * Caches a row's child views, so getView looks them up only when it inflates a new row.
     */
    class ViewHolder {
        public View row;
        public ImageView thumbView; //缩略图
        public TextView titleView; //标题
        public ImageView[] starViews; //星星
    }

    private List<LevelItem> items = new ArrayList<LevelItem>(); //所有关卡
    private Context context; //上下文
    private Drawable filledStar, emptyStar, lockedIcon; //星星图标
    /**
     * Highest global level index currently open; unlockUpTo starts its walk one past this value.
     */
    private int unlockLevel = 0;
    private Series series = null;

    public AlbumAdapter(Series series, int unlockLevel, Context context) {
        this.context = context;
        this.unlockLevel = unlockLevel;
        this.series = series;
        filledStar = context.getResources().getDrawable(R.drawable.star_filled_32x32);
        emptyStar = context.getResources().getDrawable(R.drawable.star_empty_32x32);
        lockedIcon = context.getResources().getDrawable(R.drawable.lock_32x32);
        // Indexes are global across all series and start at this series' offset, so they match the
        // indexes used by ProgressManager and unlockLevel.
        int levelIndex = series.getStartIndex(); //序号
        //为每个关卡生成列表项，只用到title跟profile
        for (LevelBundle bundle : series.getBundles()) {
            boolean locked = true;
            // A level is open when its global index is at most unlockLevel; every later level
            // starts locked.
            if (levelIndex <= unlockLevel) {
                locked = false; //已解锁
            }

            Bitmap profile = null;
            try {
                // A level with no profile, or one whose profile fails to open, keeps a null thumbnail.
                if (bundle.getProfile() != null) {
                    // The profile is an asset path; it is opened from the app assets and decoded
                    // into a bitmap.
                    InputStream input = context.getAssets().open(bundle.getProfile());
                    profile = BitmapFactory.decodeStream(input);
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            LevelItem item = new LevelItem(bundle.getTitle(), levelIndex, locked, profile);
            items.add(item);
            levelIndex++;
        }
    }

    //解锁所有前级
    public void unlockUpTo(int unlockLevel) {
        // Walks global indexes from one past the old unlock level up to and including the new one.
        // For example, old 4 and new 7 with start index 5 turn 5, 6 and 7 into positions 0, 1 and
        // 2. If the new value is not greater, no row changes, but unlockLevel is still overwritten
        // below.
        for (int i = this.unlockLevel + 1; i < unlockLevel + 1; i++) {
            int index = i - series.getStartIndex();
            // Indexes before this series' first level are skipped, and those past its last level
            // are ignored.
            if (index < 0) {
                continue;
            }
            if (index >= items.size()) {
                break;
            }
            items.get(index).setLocked(false); //解锁所有前级
        }

        this.unlockLevel = unlockLevel;
        // Makes the list call getView again, so newly unlocked rows are redrawn.
        notifyDataSetChanged();
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder; //holder模式。
        //如果convertView为空，即要新建关卡视图
        if (convertView == null) {
            //先将holder保存
            holder = new ViewHolder();
            //将关卡视图配置上去
            convertView = LayoutInflater.from(context).inflate(R.layout.album_row, null);
            // The tag carries the holder to later calls that get this view back as convertView.
            convertView.setTag(holder);
            //将holder获取出来
            holder.row = convertView.findViewById(R.id.album_row); //行
            holder.thumbView = convertView.findViewById(R.id.level_thumbnail); //缩略图
            holder.titleView = convertView.findViewById(R.id.level_title); //标题
            holder.starViews = new ImageView[] { //星星
                    convertView.findViewById(R.id.star0),
                    convertView.findViewById(R.id.star1),
                    convertView.findViewById(R.id.star2)
            };
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        LevelItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // Locked rows return early, so the score lookup below runs only for unlocked levels.
        if (item.isLocked()) { //未解锁
            if (item.getThumbnail() != null) {
                // A locked row shows the bitmap BitmapLoader.convert returns for the thumbnail,
                // not the thumbnail itself.
                Bitmap icon = BitmapLoader.convert(item.getThumbnail());
                holder.thumbView.setImageBitmap(icon);
            }
            else {
                // The image is cleared because a reused row may still show another level's
                // thumbnail.
                holder.thumbView.setImageBitmap(null);
            }
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.album_row_locked));
            // Every star slot of a locked row shows the lock icon.
            for (int i = 0; i < holder.starViews.length; i++) {
                holder.starViews[i].setImageDrawable(lockedIcon);
            }
            return convertView;
        }

        holder.thumbView.setImageBitmap(item.getThumbnail());
        holder.row.setBackgroundColor(context.getResources().getColor(R.color.album_row_unlocked));

        // The score is read as a star count. A score of 2 gives filled, filled, empty across the
        // three slots, 0 gives three empty stars, and any negative score puts the lock icon in
        // every slot.
        int levelScore = ProgressManager.getInstance().getLevelScore(item.getIndex());
        for (int i = 0; i < holder.starViews.length; i++) {
            Drawable starDrawable = null;
            if (levelScore >= 0) {
                if (i < levelScore) {
                    starDrawable = filledStar; //画实星星
                }
                else {
                    starDrawable = emptyStar; //画空星星
                }
            }
            else {
                starDrawable = lockedIcon;
            }
            holder.starViews[i].setImageDrawable(starDrawable);
        }
        return convertView;
    }
}
