package codec;

import java.io.IOException;

/**
 * Stands in for the app's decoder of its hidden .galvato2 audio (MediaFileUtils.decodeFile). It
 * decodes nothing: each call fails, so the player shows its "not playing" message.
 */
public final class ByteCodec {

    public static byte[] decode(byte[] data, int offset) throws IOException {
        throw new IOException("No decoder for .galvato2 audio.");
    }

    public static void unscramble(byte[] data) throws IOException {
        throw new IOException("No decoder for .galvato2 audio.");
    }
}
