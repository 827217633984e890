/*
 * Checks that FileUtils.copyStream and StorageHelper.writeStream write exactly the bytes read from
 * a stream, creating the missing parent folder, when the final read returns fewer bytes than the
 * buffer holds.
 */
package app.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The second part is shorter than the buffer sized to the first, so the last read is short. */
    @Test
    public void copiesWriteOnlyTheBytesRead() throws Exception {
        // The expected content is 1000 bytes of 7 followed by the 3 bytes of "end"; a copy that
        // wrote the whole buffer on the last read would leave extra bytes and fail the comparison.
        byte[] head = new byte[1000], tail = "end".getBytes(), all = new byte[1003];
        java.util.Arrays.fill(head, (byte) 7);
        java.util.Arrays.fill(all, (byte) 7);
        System.arraycopy(tail, 0, all, 1000, 3);
        File a = new File(tmp.getRoot(), "a/copy"), b = new File(tmp.getRoot(), "b/copy");
        // Each call gets its own stream, because a stream can be read only once.
        FileUtils.copyStream(new SequenceInputStream(new ByteArrayInputStream(head), new ByteArrayInputStream(tail)), a);
        StorageHelper.writeStream(new SequenceInputStream(new ByteArrayInputStream(head), new ByteArrayInputStream(tail)), b);
        assertArrayEquals(all, Files.readAllBytes(a.toPath()));
        assertArrayEquals(all, Files.readAllBytes(b.toPath()));
    }
}
