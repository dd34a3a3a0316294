/*
 * Covers core file helpers in Robolectric's app folders. It unzips an archive with nested entries
 * and checks failure on a missing one. It also measures and clears the cache, and takes MD5
 * digests of a file and of a string.
 */
package com.norvarel.framework.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvarel.framework.core.crypto.FileHashUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CoreFilesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates parent folders first, so nested paths such as "web/b.bin" can be written.
     */
    private static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void unzipsNestedEntriesAndFailsOnABrokenArchive() throws Exception {
        File zip = new File(app.getFilesDir(), "pack.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // No folder entries are written, so unzip has to create libs/arm64 from the entry path.
        out.putNextEntry(new ZipEntry("libs/arm64/a.so"));
        out.write("so".getBytes());
        out.putNextEntry(new ZipEntry("index.html"));
        out.write("<html/>".getBytes());
        out.close();
        File dest = new File(app.getFilesDir(), "unpacked");

        assertTrue(ZipUtils.unzip(zip.getAbsolutePath(), dest.getAbsolutePath()));
        assertEquals("so", FileUtil.readFileToString(new File(dest, "libs/arm64/a.so").getPath()));
        assertEquals("<html/>", FileUtil.readFileToString(new File(dest, "index.html").getPath()));
        // A missing archive gives false rather than an exception.
        assertFalse(ZipUtils.unzip(new File(app.getFilesDir(), "missing.zip").getPath(), dest.getPath()));
    }

    @Test
    public void cacheSizeCountsNestedFilesAndClearingEmptiesTheCache() throws Exception {
        write(new File(app.getCacheDir(), "a.bin"), new byte[1024]);
        write(new File(app.getCacheDir(), "web/b.bin"), new byte[1536]);
        // 1024 + 1536 = 2560 bytes = 2.5 KB, shown with two decimals; the file inside "web" shows
        // that subfolders are counted.
        assertEquals("2.50KB", FileUtil.getTotalCacheSize(app));

        FileUtil.clearAllCache(app);

        // An empty cache shows as "0B", and clearing keeps the cache folder itself.
        assertEquals("0B", FileUtil.getTotalCacheSize(app));
        assertTrue(app.getCacheDir().isDirectory());
    }

    @Test
    public void md5OfFileAndTextIsLowerCaseHex() throws Exception {
        File file = write(new File(app.getFilesDir(), "abc.txt"), "abc".getBytes());

        // The well-known MD5 of "abc", returned in lowercase hex; the same value from the file and
        // from the string shows that both hash the same bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileHashUtil.getFileMd5(file.getPath()));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileHashUtil.getStringMd5("abc"));
        // A file that does not exist gives null, not a digest.
        assertNull(FileHashUtil.getFileMd5(new File(app.getFilesDir(), "none").getPath()));
    }
}
