/*
 * Keeps per-URI download records in a LinkedHashMap, so JSON and parcel output keep insertion
 * order, and tells one optional listener about state changes. Lookups through getItem never add an
 * entry and fall back to CacheItem.empty(), while every setter first goes through item(), which
 * creates the entry. toJson/fromJson write and read the same fields, in the same order, as
 * writeToParcel/CREATOR. The listener is carried by neither, so a map rebuilt by either has none.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The cache's record: a CacheItem for each URI, and the folder its files go to. A URI's file is
 * named after the URI, so the same URI always has the same file. Setting anything on an unknown URI
 * adds it. Parcelable, so the whole map travels to AudioCacheSaver and back from AudioCacheLoader.
 */
final class AudioCacheMap implements CacheStore, Parcelable {
    /**
     * One shared, mutable instance: anything set on it is seen by every holder of EMPTY.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    /**
     * Fixed under external storage at construction; fromJson and CREATOR overwrite it with the
     * folder that was stored.
     */
    private String cacheDir = Environment.getExternalStorageDirectory()
            + "/Android/data/com.obtarel.top.chaabi_alger.chaabialger/cache/audio";
    private CacheListener listener;

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        // An unknown URI gets CacheItem.empty() and is not added, so contains stays false for it.
        return item != null ? item : CacheItem.empty();
    }

    private CacheItem item(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public String getCacheDirPath() {
        return cacheDir;
    }

    @Override
    public void setProgress(String fromUri, int progress) {
        item(fromUri).progress = progress;
    }

    @Override
    public void setProgressStatus(String fromUri, int progress, CacheState status) {
        setProgress(fromUri, progress);
        setStatus(fromUri, status);
    }

    @Override
    public void setStatus(String fromUri, CacheState status) {
        CacheItem item = item(fromUri);
        // The listener hears only real changes, so setting the same state again tells it nothing.
        if (item.state != status) {
            item.state = status;
            if (listener != null) {
                listener.onStatusChanged(fromUri, status);
            }
        }
    }

    @Override
    public void setPath(String fromUri, String toPath) {
        item(fromUri).path = toPath != null ? toPath : "";
    }

    @Override
    public void setComplete(String fromUri, boolean complete) {
        item(fromUri).complete = complete;
    }

    @Override
    public boolean contains(String fromUri) {
        return items.containsKey(fromUri);
    }

    @Override
    public CacheState getStatus(String fromUri) {
        return getItem(fromUri).state;
    }

    @Override
    public boolean isComplete(String fromUri) {
        return getItem(fromUri).complete;
    }

    @Override
    public String getPath(String fromUri) {
        return getItem(fromUri).path;
    }

    @Override
    public String getTempPath(String fromUri) {
        // The temp file sits beside the final one, with the same name plus .part.
        return createPath(fromUri) + ".part";
    }

    /** The folder, a name made from the URI, and the URI's file extension when it has one. */
    @Override
    public String createPath(String fromUri) {
        String path = fromUri.replaceAll("[?#].*", "");
        int dot = path.lastIndexOf('.');
        String extension = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
        return cacheDir + "/" + UUID.nameUUIDFromBytes(fromUri.getBytes(StandardCharsets.UTF_8)) + extension;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("cacheDir", cacheDir);
        JSONObject entries = new JSONObject();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            // The state is stored by name, so fromJson and the parcel reader depend on
            // CacheState.valueOf, and a renamed constant makes older records fail to load.
            entries.put(entry.getKey(), new JSONObject().put("state", item.state.name()).put("progress", item.progress)
                    .put("path", item.path).put("complete", item.complete));
        }
        return json.put("items", entries);
    }

    static AudioCacheMap fromJson(JSONObject json) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        map.cacheDir = json.getString("cacheDir");
        JSONObject entries = json.getJSONObject("items");
        for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject entry = entries.getJSONObject(key);
            CacheItem item = map.item(key);
            item.state = CacheState.valueOf(entry.getString("state"));
            item.progress = entry.getInt("progress");
            item.path = entry.getString("path");
            item.complete = entry.getBoolean("complete");
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cacheDir);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.state.name());
            out.writeInt(item.progress);
            out.writeString(item.path);
            // complete travels as 1 or 0, and only 1 reads back as true.
            out.writeInt(item.complete ? 1 : 0);
        }
    }

    public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            map.cacheDir = in.readString();
            // The count is read first and then each field in the order writeToParcel wrote it. A
            // change to one side must be made to the other as well.
            for (int i = in.readInt(); i > 0; i--) {
                CacheItem item = map.item(in.readString());
                item.state = CacheState.valueOf(in.readString());
                item.progress = in.readInt();
                item.path = in.readString();
                item.complete = in.readInt() == 1;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
