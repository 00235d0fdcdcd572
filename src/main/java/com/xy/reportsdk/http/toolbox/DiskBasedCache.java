/*
 * Writes each entry as one binary record with DataOutputStream and reads it back field by field in
 * the same order: key, ETag, server date, last-modified, ttl, header count and pairs, body length
 * and body. A read error of any kind counts as a miss.
 */
package com.xy.reportsdk.http.toolbox;

import com.xy.reportsdk.http.Cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * A {@link Cache} keeping one file per key in the given directory.
 */
public class DiskBasedCache implements Cache {

    private final File mRootDirectory;

    public DiskBasedCache(File rootDirectory) {
        mRootDirectory = rootDirectory;
    }

    private File getFileForKey(String key) {
        // The file name is the hex of the key's hashCode, so two keys with equal hashes share one
        // file.
        return new File(mRootDirectory, Integer.toHexString(key.hashCode()));
    }

    @Override
    public Entry get(String key) {
        File file = getFileForKey(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // another key with the same hash may own the file
            if (!key.equals(in.readUTF())) {
                return null;
            }
            Entry entry = new Entry();
            String etag = in.readUTF();
            // The ETag is stored as "" when null, so an empty ETag also reads back as null.
            entry.etag = etag.length() == 0 ? null : etag;
            entry.serverDate = in.readLong();
            entry.lastModified = in.readLong();
            entry.ttl = in.readLong();
            // Case-insensitive, so header lookups match whatever casing the server used.
            entry.responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (int i = in.readInt(); i > 0; i--) {
                entry.responseHeaders.put(in.readUTF(), in.readUTF());
            }
            entry.data = new byte[in.readInt()];
            // readFully fills the whole array or throws EOFException, which the catch below turns
            // into a miss.
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void put(String key, Entry entry) {
        mRootDirectory.mkdirs();
        // FileOutputStream truncates an existing file, so the last put for a hash wins.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(getFileForKey(key)))) {
            out.writeUTF(key);
            out.writeUTF(entry.etag == null ? "" : entry.etag);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.lastModified);
            out.writeLong(entry.ttl);
            out.writeInt(entry.responseHeaders.size());
            for (Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue());
            }
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
