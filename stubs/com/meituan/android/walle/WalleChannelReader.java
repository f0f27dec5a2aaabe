// Stand-in for Walle's channel reader (com.meituan.android.walle). Working: reads the channel that a
// packaging step wrote as a JSON value ({"channel": ...}) into the APK Signing Block under ID 0x71777777;
// returns null when the APK has no signing block or no such entry.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String SIG_BLOCK_MAGIC = "APK Sig Block 42";

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            String json = readBlock(file, CHANNEL_BLOCK_ID);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns the value stored under {@code id} in the APK Signing Block, as UTF-8, or null. */
    static String readBlock(RandomAccessFile file, int id) throws IOException {
        long centralDirOffset = findCentralDirectoryOffset(file);
        if (centralDirOffset < 32) {
            return null;
        }
        // The block ends with: uint64 size, 16-byte magic, right before the central directory.
        ByteBuffer footer = read(file, centralDirOffset - 24, 24);
        long blockSize = footer.getLong(0);
        byte[] magic = new byte[16];
        footer.position(8);
        footer.get(magic);
        if (!SIG_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))
                || blockSize < 24 || blockSize > centralDirOffset - 8) {
            return null;
        }
        // Pairs (uint64 length, uint32 id, value) lie between the leading size and the trailing size+magic.
        ByteBuffer pairs = read(file, centralDirOffset - blockSize, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                return null;
            }
            int pairId = pairs.getInt();
            byte[] value = new byte[(int) (length - 4)];
            pairs.get(value);
            if (pairId == id) {
                return new String(value, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static long findCentralDirectoryOffset(RandomAccessFile file) throws IOException {
        long length = file.length();
        // End of central directory: 22 bytes plus a comment of at most 65535 bytes.
        int scan = (int) Math.min(length, 22 + 0xFFFF);
        ByteBuffer tail = read(file, length - scan, scan);
        for (int i = scan - 22; i >= 0; i--) {
            if (tail.getInt(i) == 0x06054b50) {
                return tail.getInt(i + 16) & 0xFFFFFFFFL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
