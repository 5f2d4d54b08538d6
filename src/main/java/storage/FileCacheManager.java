package storage;

import android.content.Context;

import java.io.File;

/**
 * Hands out named folders under the app's cache: getDir(context, "pdf", false) is
 * <cache>/pdf, made if missing. With external true the external cache folder is the parent,
 * or the internal cache folder when external storage is unavailable.
 */
public class FileCacheManager {

    private static final FileCacheManager instance = new FileCacheManager();

    private FileCacheManager() {}

    public static FileCacheManager getInstance() {
        return instance;
    }

    public File getDir(Context context, String name, boolean external) {
        File parent = external ? context.getExternalCacheDir() : null;
        File dir = new File(parent != null ? parent : context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
