package com.quavizo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.quavizo.sdk.model.KeyValueCache;
import com.quavizo.sdk.utils.des.DesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.PlatformServer;

/** DesCipher with the platforms' keys, and KeyValueCache's expiry and limits. */
@RunWith(RobolectricTestRunner.class)
public class CryptoCacheTest {

    @Test
    public void desCipherEncryptsWithALongKeyAndRefusesAShortOne() {
        String key = "DES_KEY_PLACEHOLDER_A";
        String cipherText = DesCipher.encrypt(key, "gameid=1001&sign=abc");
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
        KeyValueCache cache = KeyValueCache.getInstanceAt(dir("expiry"));
        cache.putObjectWithExpiry("soon", "v1", 0);
        cache.putObject("kept", "v2");
        cache.putBytesWithExpiry("later", "v3".getBytes(), 60);
        Thread.sleep(5);
        assertNull(cache.getObject("soon"));
        assertEquals("v2", cache.getObject("kept"));
        assertEquals("v3", new String(cache.getBytes2("later")));
        cache.putString("text", "a#b");
        assertEquals("a#b", cache.getString("text"));
        assertTrue(cache.remove("text"));
        assertNull(cache.getString("text"));
    }

    @Test
    public void limitsEvictTheLeastRecentlyUsed() throws Exception {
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

        KeyValueCache bySize = KeyValueCache.getInstanceWithLimits(dir("size"), 100, 10);
        Thread.sleep(300);
        bySize.putString("x", new String(new char[60]).replace('\0', 'x'));
        Thread.sleep(5);
        bySize.putString("y", new String(new char[60]).replace('\0', 'y'));
        assertNull(bySize.getString("x"));
        assertEquals(60, bySize.getString("y").length());
    }
}
