/*
 * Checks DesCipher against the server's decrypt, and the two on-disk caches. KeyValueCache is
 * checked for expiry, for removal and for least-recently-used eviction under an entry limit and
 * under a byte limit. checkCache then runs the same checks on both KeyValueCache and FileCache
 * through method references: text kept as stored, overwrite, remove, miss and eviction. Each cache
 * gets its own directory under the app cache dir, so the tests share no files.
 */
package com.quavizo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.quavizo.sdk.model.FileCache;
import com.quavizo.sdk.model.KeyValueCache;
import com.quavizo.sdk.utils.des.DesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BiConsumer;
import java.util.function.Function;

import stubserver.PlatformServer;

/** DesCipher with the platforms' keys, and the caches' expiry, text and limits. */
@RunWith(RobolectricTestRunner.class)
public class CryptoCacheTest {

    @Test
    public void desCipherEncryptsWithALongKeyAndRefusesAShortOne() {
        // encrypt returns an empty string for a key as short as "short", while this longer key
        // works.
        String key = "DES_KEY_PLACEHOLDER_A";
        String cipherText = DesCipher.encrypt(key, "gameid=1001&sign=abc");
        // DesCipher returns text. Its bytes are Base64 encoded here to form the data value that
        // PlatformServer.decrypt reads as key=value pairs.
        String data = Base64.encodeToString(cipherText.getBytes(), Base64.NO_WRAP);
        assertEquals("1001", PlatformServer.decrypt(data, key).get("gameid"));
        assertEquals("abc", PlatformServer.decrypt(data, key).get("sign"));
        assertEquals("", DesCipher.encrypt("short", "gameid=1001"));
    }

    private static File dir(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    @Test
    public void expiredEntriesAreGoneAndOthersStay() throws Exception {
        // An expiry of 0 has passed after the 5 ms sleep, while 60 keeps the entry. An entry put
        // without expiry stays.
        KeyValueCache cache = KeyValueCache.getInstanceAt(dir("expiry"));
        cache.putObjectWithExpiry("soon", "v1", 0);
        cache.putObject("kept", "v2");
        cache.putBytesWithExpiry("later", "v3".getBytes(), 60);
        Thread.sleep(5);
        assertNull(cache.getObject("soon"));
        assertEquals("v2", cache.getObject("kept"));
        assertEquals("v3", new String(cache.getBytes("later")));
        // Text holding "#" must come back unchanged.
        cache.putString("text", "a#b");
        assertEquals("a#b", cache.getString("text"));
        assertTrue(cache.remove("text"));
        assertNull(cache.getString("text"));
    }

    @Test
    public void limitsEvictTheLeastRecentlyUsed() throws Exception {
        // Limits of 1000 bytes and 2 entries. a is put, then b, then a is read, which makes b the
        // least recently used, so putting c evicts b.
        KeyValueCache byCount = KeyValueCache.getInstanceWithLimits(dir("count"), 1000, 2);
        Thread.sleep(300);
        byCount.putString("a", "1");
        Thread.sleep(5);
        byCount.putString("b", "2");
        Thread.sleep(5);
        byCount.getString("a");
        Thread.sleep(5);
        byCount.putString("c", "3");
        assertNull(byCount.getString("b"));
        assertEquals("1", byCount.getString("a"));
        assertEquals("3", byCount.getString("c"));

        // With a 100-byte limit, two 60-character strings together exceed it, so the older x is
        // evicted.
        KeyValueCache bySize = KeyValueCache.getInstanceWithLimits(dir("size"), 100, 10);
        Thread.sleep(300);
        bySize.putString("x", text(60, 'x'));
        Thread.sleep(5);
        bySize.putString("y", text(60, 'y'));
        assertNull(bySize.getString("x"));
        assertEquals(60, bySize.getString("y").length());
    }

    /**
     * A new char array is all '\0', and each of those is replaced by c.
     */
    private static String text(int length, char c) {
        return new String(new char[length]).replace('\0', c);
    }

    /** Runs the put on another thread and fails if it never ends. */
    private static void ends(Runnable put) throws InterruptedException {
        Thread thread = new Thread(put);
        thread.start();
        // join waits at most 5 seconds; a thread still alive after that means the put blocked.
        thread.join(5000);
        assertFalse("the put never ends", thread.isAlive());
    }

    /** A cache of 100 bytes keeps text as stored, and overwrites, removes and misses keep its totals. */
    private static void checkCache(BiConsumer<String, String> put, Function<String, String> get,
                                   Function<String, Boolean> remove) throws Exception {
        // Trace for the 100-byte limit. Overwriting a counts its 40 bytes once, so b fits at 80.
        // Removing a leaves 40, and a missing key reads as null. c brings the total to 80. big
        // alone is 120, yet it is kept while b is evicted.
        Thread.sleep(300);
        // Line breaks, both \n and \r\n, must come back exactly as stored.
        for (String stored : new String[]{"line one\nline two\r\n", "abcdefghijklm-no header"}) {
            put.accept("text", stored);
            assertEquals(stored, get.apply("text"));
        }
        assertTrue(remove.apply("text"));

        put.accept("a", text(40, 'a'));
        put.accept("a", text(40, 'A'));
        ends(() -> put.accept("b", text(40, 'b')));
        assertEquals(text(40, 'A'), get.apply("a"));
        assertTrue(remove.apply("a"));
        assertNull(get.apply("gone"));
        ends(() -> put.accept("c", text(40, 'c')));
        assertEquals(text(40, 'b'), get.apply("b"));
        ends(() -> put.accept("big", text(120, 'x')));
        assertNull(get.apply("b"));
        assertEquals(120, get.apply("big").length());
    }

    @Test
    public void bothCachesKeepTextAndTheirTotals() throws Exception {
        // Both caches get the same 100-byte, 10-entry limits, so the same trace applies to each.
        KeyValueCache cache = KeyValueCache.getInstanceWithLimits(dir("totals"), 100, 10);
        checkCache(cache::putString, cache::getString, cache::remove);
        FileCache fileCache = FileCache.getInstance(dir("fileTotals"), 100, 10);
        checkCache(fileCache::putString, fileCache::getString, fileCache::remove);
    }
}
