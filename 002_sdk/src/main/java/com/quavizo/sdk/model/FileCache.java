/*
 * Disk cache that maps each string key to one file in a single directory and stores text, raw
 * bytes or Java-serialized objects there. getInstance shares one cache per directory and process
 * id through a static map. Every write follows the same steps: forget the old file's size and
 * count, write, then let SizeLimitedStore record the new file and evict least recently used files
 * until the count and byte limits hold. Reads mark the file as used. Values written with a
 * lifetime carry a text header that ExpiryCodec checks and strips, and expired entries are deleted
 * on read.
 */
package com.quavizo.sdk.model;

import android.os.Process;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FileCache {

    /**
     * The map key is the directory's absolute path plus "_" and the process id; only the
     * synchronized getInstance touches it.
     */
    private static Map<String, FileCache> instances = new HashMap<String, FileCache>();

    private SizeLimitedStore store;

    /**
     * Defaults: 50,000,000 bytes and no practical count limit.
     */
    public static FileCache getInstance(File dir) {
        return getInstance(dir, SizeLimitedStore.DEFAULT_SIZE_LIMIT, SizeLimitedStore.DEFAULT_COUNT_LIMIT);
    }

    /**
     * Limits take effect only when the instance is first created; later calls for the same
     * directory get the existing cache, whatever limits they pass.
     */
    public static synchronized FileCache getInstance(File dir, long sizeLimit, int countLimit) {
        // A File concatenates as its path string, so this lookup key equals the getAbsolutePath
        // key stored below.
        FileCache fileCache = instances.get(dir.getAbsoluteFile() + getProcessSuffix());
        if (fileCache == null) {
            fileCache = new FileCache(dir, sizeLimit, countLimit);
            instances.put(dir.getAbsolutePath() + getProcessSuffix(), fileCache);
        }
        return fileCache;
    }

    private static String getProcessSuffix(){
        String suffix = "_"+ Process.myPid();
        return suffix;
    }

    private FileCache(File dir, long sizeLimit, int countLimit) {
        // Failing to create the directory throws, so no cache is registered for it.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + dir.getAbsolutePath());
        }
        // The store's size and count totals are filled by a background scan, so they may read 0
        // just after construction.
        store = new SizeLimitedStore(dir, sizeLimit, countLimit);
    }

    /**
     * Writes the text with no expiry header. forgetFile before the write and recordFile in finally
     * swap the old file's size for the new one in the totals, and recordFile runs even if the
     * write failed.
     */
    public void putString(String key, String contentToCache) {
        File file = store.getFile(key);
        store.forgetFile(file);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file), 1024);
            writer.write(contentToCache);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            store.recordFile(file);
        }
    }

    public String getString(String key) {
        // touch refreshes the last-used time before reading, so entries that are read often are
        // evicted later.
        File file = store.touch(key);

        if (!file.exists()) {
            return null;
        }

        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        boolean isExpired = false;

        char[] temp = new char[1024];
        int count;
        try {
            reader = new BufferedReader(new FileReader(file));
            while ((count = reader.read(temp)) != -1) {
                builder.append(temp, 0, count);
            }
            String contentToCache = builder.toString();

            // Text without a valid header is never expired and is returned whole.
            isExpired = ExpiryCodec.isExpired(contentToCache);
            if (isExpired) {
                return null;
            } else {
                return ExpiryCodec.stripExpiryHeader(contentToCache);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Removal runs in finally, after the reader is closed, so an expired entry is deleted
            // on the read that finds it.
            if (isExpired) {
                remove(key);
            }
        }
        return null;
    }

    /**
     * Raw write; the bytes may already carry an expiry header from the three-argument overload.
     */
    public void putBytes(String key, byte[] contentToCache) {
        File file = store.getFile(key);
        store.forgetFile(file);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(contentToCache);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            store.recordFile(file);
        }
    }
    /**
     * userSec is a lifetime in seconds counted from this write; later reads do not extend it,
     * because touch changes only the file time, not the header.
     */
    public void putBytes(String key, byte[] contentToCache,int userSec) {
        putBytes(key, ExpiryCodec.addExpiryHeader(userSec, contentToCache));
    }

    public byte[] getBytes(String key) {
        byte[] data = null;

        RandomAccessFile f = null;
        boolean isExpired = false;
        try {
            File file = store.touch(key);

            if (!file.exists()) {
                return data;
            } else {
                f = new RandomAccessFile(file, "r");
                // The whole file is loaded into one array sized by its length before the header
                // check.
                data = new byte[(int) f.length()];
                f.read(data);

                isExpired = ExpiryCodec.isExpired(data);
                if (isExpired) {
                    return null;
                } else {
                    return ExpiryCodec.stripExpiryHeader(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isExpired) {
                remove(key);
            }
        }
        return null;
    }

    /**
     * -1 is the no-expiry marker passed on to putObject.
     */
    public void putObject(String key, Serializable value) {
        putObject(key, value, -1);
    }

    public void putObject(String key, Serializable value, int userSec) {
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(baos);
            out.writeObject(value);
            byte[] data = baos.toByteArray();
            // Any value other than -1 adds a header, so 0 makes the entry expire as soon as a
            // millisecond has passed.
            if (userSec != -1) {
                putBytes(key, data, userSec);
            } else {
                putBytes(key, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Returns null for a missing, expired or undeserializable entry, so these cases cannot be told
     * apart from a stored null.
     */
    public Object getObject(String key) {
        byte[] data = getBytes(key);
        Object obj;
        if (data != null) {
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;
            try {
                bais = new ByteArrayInputStream(data);
                ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (bais != null) {
                        bais.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return obj;
        }
        return null;
    }

    /**
     * Adjusts the totals, then returns whether the file was deleted; the result is false when no
     * file existed.
     */
    public boolean remove(String key) {
        return store.removeEntry(key);
    }


    /**
     * Keeps running byte and file totals in atomics and a last-used time per file; writes register
     * through recordFile, reads through touch, and removals through forgetFile.
     */
    public class SizeLimitedStore {

        /**
         * 5 * 10 * 1000 * 1000 = 50,000,000 bytes, which fits in int before widening to long.
         */
        private static final long DEFAULT_SIZE_LIMIT = 5 * 10 * 1000 * 1000; // 50M

        private static final int DEFAULT_COUNT_LIMIT = Integer.MAX_VALUE; // NO LIMIT

        private final AtomicLong totalSize;

        private final AtomicInteger fileCount;

        private final long sizeLimit;

        private final int countLimit;

        /**
         * Last-used time in milliseconds per file; eviction picks the smallest value.
         */
        private final Map<File, Long> lastModifiedMap = Collections.synchronizedMap(new HashMap<File, Long>());

        protected File cacheDir;

        private SizeLimitedStore(File cacheDir, long sizeLimit, int countLimit) {
            this.cacheDir = cacheDir;
            this.sizeLimit = sizeLimit;
            this.countLimit = countLimit;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            initCacheSize();
        }

        /**
         * Scans the directory off the calling thread, summing file lengths, counting files and
         * seeding the map with each file's on-disk time; it then overwrites both totals with its
         * result.
         */
        private void initCacheSize() {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    int size = 0;
                    int count = 0;

                    File[] cachedFiles = cacheDir.listFiles();
                    if (cachedFiles != null) {
                        for (File cachedFile : cachedFiles) {
                            size += fileSize(cachedFile);
                            count += 1;
                            lastModifiedMap.put(cachedFile, cachedFile.lastModified());
                        }
                        totalSize.set(size);
                        fileCount.set(count);
                    }
                }
            }).start();
        }

        /**
         * Because the put methods call forgetFile before writing, the new file has no map entry
         * here and cannot be chosen for its own eviction.
         */
        private void recordFile(File file) {
            // 超出数量限制add之前移除
            int curFileCount = fileCount.get();
            // Each pass evicts one file and lowers the count by one, until one more file fits the
            // count limit.
            while (curFileCount + 1 > countLimit) {
                long freedSize = evictOldest();
                totalSize.addAndGet(-freedSize);
                curFileCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);
            // 超出大小限制add之前移除
            long curCacheSize = totalSize.get();
            long fileSize = fileSize(file);
            // E.g. limit 50,000,000, cached 49,990,000, new file 20,000: evict until the cached
            // total is at most 49,980,000, or nothing is left to evict.
            while (curCacheSize + fileSize > sizeLimit && !lastModifiedMap.isEmpty()) {
                long freedSize = evictOldest();
                curCacheSize = totalSize.addAndGet(-freedSize);
            }
            totalSize.addAndGet(fileSize);
            Long updateTime = System.currentTimeMillis();
            // The same time goes to the file and to the map, so a later startup scan reads back
            // the order kept in memory.
            file.setLastModified(updateTime);
            lastModifiedMap.put(file, updateTime);
        }

        /**
         * Marks the key as most recently used; a key without a file gets no map entry.
         */
        private File touch(String key) {
            // Returns the File whether or not it exists; callers check exists() themselves.
            File file = getFile(key);
            Long updateTime = System.currentTimeMillis();
            if (file.setLastModified(updateTime)) {
                lastModifiedMap.put(file, updateTime);
            }
            return file;
        }

        /**
         * Takes a replaced or removed file's entry, size and count out of the totals.
         */
        private void forgetFile(File file) {
            // Only files known to the map are subtracted, so calling this twice, or for a file not
            // yet scanned, leaves the totals untouched.
            if (lastModifiedMap.remove(file) != null) {
                totalSize.addAndGet(-fileSize(file));
                fileCount.addAndGet(-1);
            }
        }

        private File getFile(String key) {
            // The name is the key's hashCode in decimal, so keys with equal hashes share one file;
            // for example, "Aa" and "BB" both give 2112.
            return new File(cacheDir, key.hashCode() + "");
        }

        private boolean removeEntry(String key) {
            File file = getFile(key);
            forgetFile(file);
            return file.delete();
        }

        /**
         * Linear scan for the smallest time; returns the bytes freed, or 0 when the map is empty.
         */
        private long evictOldest() {
            if (lastModifiedMap.isEmpty()) {
                return 0;
            }

            Long oldestValue = null;
            File oldestKey = null;

            Set<Map.Entry<File, Long>> entries = lastModifiedMap.entrySet();

            // Iteration holds the map's lock, so puts from touch or recordFile cannot change the
            // entries mid-scan.
            synchronized (lastModifiedMap) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (oldestKey == null) {
                        oldestKey = entry.getKey();
                        oldestValue = entry.getValue();
                    } else {
                        Long storedValue = entry.getValue();
                        if (storedValue < oldestValue) {
                            oldestValue = storedValue;
                            oldestKey = entry.getKey();
                        }
                    }
                }
            }
            // Size is read before deleting, since length() of a deleted file is 0.
            long freedSize = fileSize(oldestKey);
            if (oldestKey.delete()) {
                lastModifiedMap.remove(oldestKey);
            }
            return freedSize;
        }

        private long fileSize(File file) {
            return file.length();
        }
    }

    /**
     * Header layout: write time in milliseconds left-padded to 13 digits, then '-', then the
     * lifetime in seconds, then one space; e.g. time 5000 and lifetime 60 give "0000000005000-60
     * ".
     */
    private static class ExpiryCodec {

        private static boolean isExpired(String content) {
            return isExpired(content.getBytes());
        }

        /**
         * Expired once now exceeds write time plus lifetime times 1000; for the header above, that
         * is at 65001 ms and later. Data without a header never expires.
         */
        private static boolean isExpired(byte[] data) {
            String[] strings = parseHeader(data);
            if (strings != null && strings.length == 2) {
                String timestamp = strings[0];
                // Leading zeros from the padding are dropped, turning "0000000005000" into "5000".
                while (timestamp.startsWith("0")) {
                    timestamp = timestamp.substring(1, timestamp.length());
                }
                Long now = System.currentTimeMillis();
                Long time = Long.valueOf(timestamp);
                Long expiryTime = Long.valueOf(strings[1]);
                if (now > time + expiryTime * 1000) {
                    return true;
                }
            }
            return false;
        }

        private static byte[] addExpiryHeader(int userSec, byte[] data) {
            String header = buildHeader(userSec);
            byte[] headBytes = header.getBytes();

            byte[] result = new byte[headBytes.length + data.length];
            System.arraycopy(headBytes, 0, result, 0, headBytes.length);
            System.arraycopy(data, 0, result, headBytes.length, data.length);
            return result;
        }

        private static String stripExpiryHeader(String content) {
            if (content != null && hasExpiryHeader(content.getBytes())) {
                return content.substring(content.indexOf(' ') + 1, content.length());
            }
            return content;
        }

        private static byte[] stripExpiryHeader(byte[] data) {
            if (hasExpiryHeader(data)) {
                return copyOfRange(data, indexOfChar(data, ' ') + 1, data.length);
            }
            return data;
        }

        /**
         * The header is recognized by shape alone: more than 15 bytes, 13 digits, '-' at index 13
         * and a TTL number up to the first space after index 14. Header-less data of that shape is
         * treated as having a header.
         */
        private static boolean hasExpiryHeader(byte[] data) {
            // A minimal header such as "0000000005000-1 " is 16 bytes, hence length over 15. The
            // optional second '-' admits a negative lifetime such as "-5", which is already
            // expired when written.
            return data != null && data.length > 15 && data[13] == '-' && indexOfChar(data, ' ') > 14
                    && new String(data, 0, indexOfChar(data, ' ')).matches("\\d{13}--?\\d{1,10}");
        }

        private static String[] parseHeader(byte[] data) {
            if (hasExpiryHeader(data)) {
                // The time is bytes 0 to 12; the lifetime runs from index 14 to the first space
                // and keeps its sign.
                String timestamp = new String(copyOfRange(data, 0, 13));
                String userSec = new String(copyOfRange(data, 14, indexOfChar(data, ' ')));
                return new String[]{timestamp, userSec};
            }
            return null;
        }

        /**
         * Compares each byte with the char, so only ASCII characters such as the space and '-'
         * match reliably.
         */
        private static int indexOfChar(byte[] src, char c) {
            for (int i = 0; i < src.length; ++i) {
                if (src[i] == c) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Copies bytes from start up to end; an end past the array is zero-padded, and an end
         * before start throws.
         */
        private static byte[] copyOfRange(byte[] original, int start, int end) {
            int resultLength = end - start;
            if (resultLength < 0) {
                throw new IllegalArgumentException(start + " > " + end);
            }
            byte[] result = new byte[resultLength];
            System.arraycopy(original, start, result, 0, Math.min(original.length - start, resultLength));
            return result;
        }

        private static String buildHeader(int userSec) {
            String time = System.currentTimeMillis() + "";
            // Pads to 13 digits so that the header check's fixed '-' position at index 13 holds.
            while (time.length() < 13) {
                time = "0" + time;
            }
            return time + "-" + userSec + ' ';
        }
    }
}
