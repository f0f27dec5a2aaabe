// Stand-in for android.support.v4.util.LruCache (support library), which the served
// android-priority-jobqueue 2.0.1 still names in its SQLite queue. Working: hands on to AndroidX's LruCache.
package android.support.v4.util;

public class LruCache<K, V> extends androidx.collection.LruCache<K, V> {
    public LruCache(int maxSize) {
        super(maxSize);
    }
}
