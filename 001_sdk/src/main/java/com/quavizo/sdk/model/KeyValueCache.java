/*
 * Caches strings, byte arrays and serializable objects as files in one directory, each key stored
 * in a file named after its hash code, with least-recently-used eviction by total bytes and by
 * file count. The outer class does the file reading and writing; the inner LruDiskStore maps keys
 * to files and keeps a shared map of access times plus running size and count totals. CacheCodec
 * adds and reads an optional expiry header in front of stored bytes. Every write untracks the
 * key's old file before writing and tracks it afterwards, and every read touches the file so it
 * counts as recently used, removing the key when its header shows it has expired.
 */
package com.quavizo.sdk.model;

import android.content.Context;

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

/**
 * LruCache
 */
public class KeyValueCache {

    /**
     * One instance per directory and process: the key is the absolute path followed by "_" and the
     * pid, so calls with the same directory in one process share a store.
     */
    private static Map<String, KeyValueCache> instances = new HashMap<>();

    private LruDiskStore diskStore;

    // 获取默认实例
    public static KeyValueCache getInstance(Context context) {
        return getInstanceNamed(context, "ACache");
    }

    // 从context.getCacheDir中获取命名实例
    public static KeyValueCache getInstanceNamed(Context context, String cacheName) {
        File f = new File(context.getCacheDir(), cacheName);
        // Default limits are 50,000,000 bytes and, in effect, no cap on file count.
        return getInstanceWithLimits(f, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    // 获取路径实例
    public static KeyValueCache getInstanceAt(File cacheDir) {
        return getInstanceWithLimits(cacheDir, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    // 获取定制实例 cacheDir:存储目录  maxSize:最大存储字节数   maxFileCount:最大文件数
    public static synchronized KeyValueCache getInstanceWithLimits(File cacheDir, long maxFileSize, int maxFileCount) {
        // Synchronized so that two threads asking for the same directory cannot each create a
        // store; the lookup and the insert build the same key, because a File's string form is its
        // path.
        KeyValueCache manager = instances.get(cacheDir.getAbsoluteFile() + getProcessSuffix());
        if (manager == null) {
            manager = new KeyValueCache(cacheDir, maxFileSize, maxFileCount);
            instances.put(cacheDir.getAbsolutePath() + getProcessSuffix(), manager);
        }
        return manager;
    }

    //获取进程后缀
    private static String getProcessSuffix() {
        return "_" + android.os.Process.myPid();
    }

    private KeyValueCache(File cacheDir, long maxSize, int maxFileCount) {
        // The directory must exist or be creatable; otherwise construction fails with a
        // RuntimeException instead of returning a store that cannot write.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        this.diskStore = new LruDiskStore(cacheDir, maxSize, maxFileCount);
    }

    public void putString(String key, String value) {
        // The file name is the key's decimal hashCode, e.g. key "a" is stored in file "97".
        File file = diskStore.fileForKey(key);
        // Untracking must come before the write: it subtracts the file's current length from the
        // size total, and after the write that length would be the new content's.
        diskStore.untrackFile(file);
        BufferedWriter out = null;
        try {
            FileWriter fw = new FileWriter(file);
            out = new BufferedWriter(fw, 1024);
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so the file is tracked, evictions included, even when the write
            // failed.
            diskStore.trackFile(file);
        }
    }

    public String getString(String key) {
        File file = diskStore.touchFile(key);
        if (!file.exists())
            return null;

        boolean removeFile = false;
        BufferedReader bufferedReader = null;

        try {
            FileReader fr = new FileReader(file);
            bufferedReader = new BufferedReader(fr);
            StringBuilder builder = new StringBuilder();
            char[] chars = new char[1024];
            int count;
            while ((count = bufferedReader.read(chars)) != -1) {
                builder.append(chars, 0, count);
            }
            String readString = builder.toString();
            // Text written by putString has no header and never expires; only data stored through
            // putBytesWithExpiry carries one.
            if (CacheCodec.isExpired(readString)) {
                removeFile = true;
                return null;
            }
            return CacheCodec.stripHeader(readString);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Removal waits until finally so the reader is closed before the expired file is
            // deleted.
            if (removeFile) {
                remove(key);
            }
        }
    }

    public void putBytes(String key, byte[] value) {
        File file = diskStore.fileForKey(key);
        diskStore.untrackFile(file);
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            out.write(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            diskStore.trackFile(file);
        }
    }

    /**
     * The stored bytes are the ASCII header followed by the value; getBytes, getString and
     * getObject strip it again.
     */
    public void putBytesWithExpiry(String key, byte[] bytes, int addDaysToExpire) {
        putBytes(key, CacheCodec.prependHeader(addDaysToExpire, bytes));
    }

    public byte[] getBytes(String key) {
        RandomAccessFile RAFile = null;
        boolean removeFile = false;
        try {
            File removeFileObj = diskStore.touchFile(key);
            if (!removeFileObj.exists())
                return null;

            RAFile = new RandomAccessFile(removeFileObj, "r");
            // Reads the whole file, header included, into one array sized from its length, then
            // strips the header if present.
            byte[] byteArray = new byte[(int) RAFile.length()];
            RAFile.read(byteArray);
            if (CacheCodec.isExpired(byteArray)) {
                removeFile = true;
                return null;
            }
            return CacheCodec.stripHeader(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (RAFile != null) {
                try {
                    RAFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (removeFile) {
                remove(key);
            }
        }
    }

    public void putObject(String key, Serializable value) {
        // -1 marks no expiry, so the bytes are stored without a header.
        putObjectWithExpiry(key, value, -1);
    }

    public void putObjectWithExpiry(String key, Serializable value, int addDaysToExpire) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            byte[] data = baos.toByteArray();
            // Any other value, including other negatives, goes through putBytesWithExpiry.
            if (addDaysToExpire != -1) {
                putBytesWithExpiry(key, data, addDaysToExpire);
            } else {
                putBytes(key, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (IOException e) {
                // donothing
            }
        }
    }

    /**
     * Returns null when the key is missing or expired, or when its bytes cannot be deserialized.
     */
    public Object getObject(String key) {
        byte[] data = getBytes(key);
        if (data != null) {
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;
            try {
                bais = new ByteArrayInputStream(data);
                ois = new ObjectInputStream(bais);
                return ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (bais != null)
                        bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (ois != null)
                        ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns false when there is no file for the key; the size and count totals drop only if the
     * file was tracked.
     */
    public boolean remove(String key) {
        return diskStore.deleteKey(key);
    }

    public class LruDiskStore {

        /**
         * Access time per tracked file, which alone decides the eviction order. It is a
         * synchronized map because reads, writes and the background scan can reach it from
         * different threads.
         */
        private final Map<File, Long> lastModifiedTimes = Collections.synchronizedMap(new HashMap<File, Long>());

        protected File cacheDir;
        private final long maxSize;
        private final int maxFileCount;
        /**
         * Running totals adjusted by trackFile, untrackFile and the callers of evictOldest, which
         * does not change them itself.
         */
        private final AtomicLong currentSize;
        private final AtomicInteger fileCount;

        private LruDiskStore(File cacheDir, long maxSize, int maxFileCount) {
            this.cacheDir = cacheDir;
            this.maxSize = maxSize;
            this.maxFileCount = maxFileCount;

            this.currentSize = new AtomicLong();
            this.fileCount = new AtomicInteger();
            scanExistingFiles();
        }

        /**
         * Runs on a new thread, so the constructor returns before the files already in the
         * directory are counted. Until then the totals start at zero and those files are not
         * eviction candidates.
         */
        private void scanExistingFiles() {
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
                            lastModifiedTimes.put(cachedFile, cachedFile.lastModified());
                        }
                        currentSize.set(size);
                        fileCount.set(count);
                    }
                }
            }).start();
        }

        /**
         * Makes room before adding the file, first by count and then by bytes. With maxFileCount 3
         * and 3 files tracked, one oldest file is evicted and the count goes to 2, then back to 3.
         * With maxSize 100, 90 bytes in use and a 30-byte file, evicting a 25-byte oldest file
         * leaves 65; 65 + 30 fits, giving 95.
         */
        private void trackFile(File file) {
            int curFileCount = fileCount.get();
            while (curFileCount + 1 > maxFileCount) {
                long freedSize = evictOldest();
                currentSize.addAndGet(-freedSize);
                curFileCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);

            long size = fileSize(file);
            long curSize = currentSize.get();
            // Stops once nothing is left to evict, so a file bigger than maxSize is still kept.
            while (curSize + size > maxSize && !lastModifiedTimes.isEmpty()) {
                long freedSize = evictOldest();
                curSize = currentSize.addAndGet(-freedSize);
            }
            currentSize.addAndGet(size);
            // The same timestamp goes on the file and in the map, so a later directory scan and
            // the eviction order agree.
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            lastModifiedTimes.put(file, now);
        }

        private File touchFile(String key) {
            // Called on every read, so reading moves an entry to the back of the eviction order.
            File file = fileForKey(key);
            Long now = System.currentTimeMillis();
            // Only a file that exists gets an entry, so a missed key leaves nothing to evict.
            if (file.setLastModified(now)) {
                lastModifiedTimes.put(file, now);
            }
            return file;
        }

        // A replaced or removed file's entry and its size and count leave the totals.
        private void untrackFile(File file) {
            if (lastModifiedTimes.remove(file) != null) {
                currentSize.addAndGet(-fileSize(file));
                fileCount.addAndGet(-1);
            }
        }

        private File fileForKey(String key) {
            String fileName = key.hashCode() + "";
            return new File(cacheDir, fileName);
        }

        private boolean deleteKey(String key) {
            File file = fileForKey(key);
            untrackFile(file);
            return file.delete();
        }

        /**
         * Finds the entry with the smallest timestamp by a full scan of the map, so each eviction
         * costs time in proportion to the number of tracked files.
         */
        private long evictOldest() {
            if (lastModifiedTimes.isEmpty())
                return 0;

            Long oldestTimestamp = null;
            File leastFile = null;
            Set<Map.Entry<File, Long>> fileEntries = lastModifiedTimes.entrySet();

            // Iterating a synchronizedMap's entry set needs the map's own lock; without it, a
            // concurrent put or remove could throw ConcurrentModificationException.
            synchronized (lastModifiedTimes) {
                for (Map.Entry<File, Long> entry : fileEntries) {
                    if (leastFile == null) {
                        leastFile = entry.getKey();
                        oldestTimestamp = entry.getValue();
                    } else {
                        Long lastValueOfEntry = entry.getValue();
                        if (lastValueOfEntry < oldestTimestamp) {
                            leastFile = entry.getKey();
                            oldestTimestamp = lastValueOfEntry;
                        }
                    }
                }
            }

            // The size is read before deleting, since File.length returns 0 for a file that no
            // longer exists.
            long freedSize = fileSize(leastFile);
            if (leastFile.delete()) {
                lastModifiedTimes.remove(leastFile);
            }
            return freedSize;
        }

        private long fileSize(File file) {
            return file.length();
        }
    }

    /**
     * Handles the optional expiry header, which is written before the value bytes: 13 zero-padded
     * digits of the save time in milliseconds, '-', a whole number, then one space.
     */
    private static class CacheCodec {

        private static boolean isExpired(String readString) {
            // The header is ASCII, so converting the text back to bytes keeps its positions
            // intact.
            return isExpired(readString.getBytes());
        }

        private static boolean isExpired(byte[] data) {
            String[] timestampAndExpire = parseHeader(data);
            if (timestampAndExpire != null && timestampAndExpire.length == 2) {
                String timestampString = timestampAndExpire[0];
                while (timestampString.startsWith("0")) {
                    timestampString = timestampString.substring(1, timestampString.length());
                }
                long saveTimeMillis = Long.valueOf(timestampString);
                long expireTimeMillis = Long.valueOf(timestampAndExpire[1]);
                long now = System.currentTimeMillis();
                // The number after '-' is multiplied by 1000, so it counts seconds: header
                // "1700000000000-60 " expires once the clock passes 1700000060000. A negative
                // number such as -1 gives a time before the save, so the entry reads as expired at
                // once.
                if (now > saveTimeMillis + expireTimeMillis * 1000)
                    return true;
            }
            return false;
        }

        private static byte[] prependHeader(int addDaysToExpire, byte[] bytes) {
            String header = buildHeader(addDaysToExpire);
            byte[] headerBytes = header.getBytes();
            byte[] newbyte = new byte[headerBytes.length + bytes.length];
            System.arraycopy(headerBytes, 0, newbyte, 0, headerBytes.length);
            System.arraycopy(bytes, 0, newbyte, headerBytes.length, bytes.length);
            return newbyte;
        }

        private static String stripHeader(String saveString) {
            if (saveString != null) {
                byte[] saveBytes = saveString.getBytes();
                if (hasHeader(saveBytes)) {
                    // Because the header is ASCII, the first space's char index equals its byte
                    // index, and everything after it is the value.
                    int firstSpaceIndex = saveString.indexOf(' ');
                    saveString = saveString.substring(firstSpaceIndex + 1, saveString.length());
                }
            }
            return saveString;
        }

        private static byte[] stripHeader(byte[] saveBytes) {
            if (hasHeader(saveBytes)) {
                int firstSpaceIndex = indexOfByte(saveBytes, ' ');
                saveBytes = copyRange(saveBytes, firstSpaceIndex + 1, saveBytes.length);
            }
            return saveBytes;
        }

        private static boolean hasHeader(byte[] saveBytes) {
            // A header needs more than 15 bytes, 13 digits, '-' at index 13 and a number up to its
            // first space after index 14. In "1700000000000-60 x" the '-' is at 13 and the space
            // at 16.
            return saveBytes != null && saveBytes.length > 15 && saveBytes[13] == '-' && indexOfByte(saveBytes, ' ') > 14
                    && new String(saveBytes, 0, indexOfByte(saveBytes, ' ')).matches("\\d{13}--?\\d{1,10}");
        }

        /**
         * Returns the 13-digit timestamp text and the text between '-' and the first space, or
         * null when no header is found.
         */
        private static String[] parseHeader(byte[] saveBytes) {
            if (hasHeader(saveBytes)) {
                String timestamp = new String(copyRange(saveBytes, 0, 13));
                String expireDays = new String(copyRange(saveBytes, 14, indexOfByte(saveBytes, ' ')));
                return new String[]{timestamp, expireDays};
            }

            return null;
        }

        private static int indexOfByte(byte[] data, char b) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == b)
                    return i;
            }
            return -1;
        }

        /**
         * Like Arrays.copyOfRange, it throws when from is past to and zero-fills any part of the
         * range beyond the end of the source.
         */
        private static byte[] copyRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0)
                throw new IllegalArgumentException(from + " > " + to);
            byte[] copy = new byte[newLength];
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
            return copy;
        }

        private static String buildHeader(int addDaysToExpire) {
            String timeInterval = System.currentTimeMillis() + "";
            // Padding to 13 digits keeps the '-' at index 13, where hasHeader looks for it.
            while (timeInterval.length() < 13) {
                timeInterval = "0" + timeInterval;
            }
            // The trailing space ends the header; stripHeader drops everything up to and including
            // it.
            return timeInterval + "-" + addDaysToExpire + ' ';
        }
    }
}
