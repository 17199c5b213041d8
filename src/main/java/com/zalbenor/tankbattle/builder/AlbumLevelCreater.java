/*
 * Reads level lists from the app assets into one shared registry of series, and maps between
 * per-series and global level indexes. loadAllSeries loads seven series files in a fixed order,
 * each starting at the global index where the previous one ended. loadSeries reads one list file,
 * a name line followed by one level file name per line, and then opens each named level file
 * through loadBundleInfo to pull out its TITLE and PROFILE entries. toGlobalIndex, getBundle and
 * getLastIndex walk the series in registry order, so they rely on that order matching the start
 * indexes.
 */
package com.zalbenor.tankbattle.builder;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Vector;

/**
 * 构造关卡圈
 */
public class AlbumLevelCreater {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static AlbumLevelCreater instance = new AlbumLevelCreater();

    /**
     * Adds the counts of all series before seriesIndex to the local index. For example, series
     * sizes 10 and 12 with seriesIndex 2 and index 3 give 25.
     */
    public int toGlobalIndex(int seriesIndex, int index) {
        int globalIndex = 0;
        for (int i = 0; i < seriesIndex; i++) {
            globalIndex += series.get(i).getCount();
        }
        return globalIndex + index;
    }

    /**
     * Subtracts each series' count until the index falls inside one. For example, sizes 10 and 12
     * with index 15 skip the first series and return bundle 5 of the second. An index past the
     * last level returns null.
     */
    public LevelBundle getBundle(int index) {
        for (Series s : series) {
            if (index < s.getCount()) {
                return s.getBundles().get(index);
            }
            else {
                index -= s.getCount();
            }
        }
        return null;
    }

    /**
     * Describes one level by the asset file it comes from, plus the title and thumbnail path read
     * from that file.
     */
    public static class LevelBundle implements Serializable {
        private String title; //标题
        private String profile; //缩略图文件
        private String fileName; //文件名

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getProfile() {
            return profile;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    public static class Series {
        private String name; //名字
        private Vector<LevelBundle> bundles = new Vector<LevelBundle>(); //所有关卡
        /**
         * Global index of this series' first level; its levels take startIndex through startIndex
         * + count - 1.
         */
        private int startIndex = 0; //总关卡序

        public Vector<LevelBundle> getBundles() {
            return bundles;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return bundles.size();
        }

        public int getStartIndex() {
            return startIndex;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Shared by every caller of getInstance and filled only by loadSeries, which appends.
     */
    private Vector<Series> series = new Vector<Series>(); //解析完成以后所有的关卡圈

    private AlbumLevelCreater() {
    }

    public static AlbumLevelCreater getInstance() {
        return instance;
    }

    //读取一个series
    public Series loadSeries(Context context, int startIndex, String filename) throws IOException {
        Series s = new Series();
        s.setStartIndex(startIndex);
        // The series is registered before its file is opened, so it stays in the registry even if
        // opening or reading then throws.
        series.add(s);
        InputStream input = context.getAssets().open(filename);
        InputStreamReader reader = new InputStreamReader(input);
        BufferedReader buffer = new BufferedReader(reader);
        String line = buffer.readLine(); //第一行为序列名
        // An empty list file yields a series with no name and no levels.
        if (line == null) {
            buffer.close();
            return s;
        }
        s.setName(line.trim());
        while ((line = buffer.readLine()) != null) { //读取每一行，将行名字放在LevelBundle
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Lines starting with # are comments.
            if (line.charAt(0) == '#') {
                continue;
            }
            //只记录文件名
            LevelBundle item = new LevelBundle();
            item.setFileName(line);
            s.getBundles().add(item);
        }
        buffer.close();
        reader.close();
        input.close();
        // Each level file is opened only after the list file has been closed.
        for (LevelBundle b : s.getBundles()) {
            loadBundleInfo(context, b);
        }
        return s;
    }

    public Vector<Series> getSeries() {
        return series;
    }

    public void loadAllSeries(Context context) throws IOException {
        // Loads only once. Any series already in the registry, including one added by a direct
        // loadSeries call, makes this return without loading anything.
        if (series.size() > 0) {
            return;
        }
        // def is an empty series that is never registered, so the first file starts at global
        // index 0 + 0.
        Series def = new Series();
        // Each start is the previous start plus its count; for example, 10 attack levels put
        // protect at index 10.
        Series attack = loadSeries(context, def.getStartIndex() + def.getCount(), "series_attack.txt");
        Series protect = loadSeries(context, attack.getStartIndex() + attack.getCount(), "series_protect.txt");
        Series river = loadSeries(context, protect.getStartIndex() + protect.getCount(), "series_river.txt");
        Series bomb = loadSeries(context, river.getStartIndex() + river.getCount(), "series_bomb.txt");
        Series castle = loadSeries(context, bomb.getStartIndex() + bomb.getCount(), "series_castle.txt");
        Series laser = loadSeries(context, castle.getStartIndex() + castle.getCount(), "series_laser.txt");
        loadSeries(context, laser.getStartIndex() + laser.getCount(), "series_armory.txt");
    }

    //只需读取Title跟profile
    protected void loadBundleInfo(Context context, LevelBundle item) throws IOException {
        InputStream input = context.getAssets().open(item.getFileName());
        InputStreamReader reader = new InputStreamReader(input);
        BufferedReader buffer = new BufferedReader(reader);
        String line = null;
        boolean hasTitle = false;
        boolean hasProfile = false;
        // Reading stops as soon as both keys have been seen, so later lines are never parsed.
        while ((line = buffer.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.charAt(0) == '#') {
                continue;
            }
            // Splits on runs of colons and commas, so "TITLE: First, Step" yields TITLE, " First"
            // and " Step", and only "First" becomes the title.
            String[] buf = line.split("[:,]+");
            String command = buf[0].trim();
            switch (command) {
                case "TITLE":
                    // A TITLE with no value leaves the title null.
                    if (buf.length > 1) {
                        item.setTitle(buf[1].trim()); //名称
                    }
                    hasTitle = true;
                    break;
                case "PROFILE":
                    // An empty PROFILE value leaves profile null, which AlbumAdapter treats as a
                    // level with no thumbnail.
                    if (buf.length > 1 && buf[1].trim().length() > 0)
                    {
                        item.setProfile(buf[1].trim()); //缩略图
                    }
                    hasProfile = true;
            }
            if (hasTitle && hasProfile) {
                break;
            }
        }
        buffer.close();
        reader.close();
        input.close();
    }

    //返回关卡总数减1
    public int getLastIndex() {
        // Total level count minus one; with no series loaded it returns -1.
        int count = 0;
        for (Series s : series) {
            count += s.getCount();
        }
        count -= 1;
        return count;
    }
}
