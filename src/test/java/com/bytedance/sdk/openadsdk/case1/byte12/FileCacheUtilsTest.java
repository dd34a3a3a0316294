/*
 * Exercises FileCacheUtils on Robolectric's file system, with external storage reported as
 * mounted. The first test creates a video file and finds it again from its id, separator and
 * suffix. The second zips each file in a folder, unzips one archive, and copies the result. It
 * then unzips a hand-built archive whose nested entry has no entry for its folder.
 */
package com.bytedance.sdk.openadsdk.case1.byte12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileCacheUtilsTest {

    @Before
    public void setUp() {
        // Runs before each test: storage is reported mounted and the context is set before any
        // directory is requested.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileCacheUtils.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void createsFilesAndFindsAVideoByIdAndSize() {
        // In the name, "abc" is the id, "--" the separator and ".mp4" the suffix; the five bytes
        // written next match the 5 in the name.
        File video = FileCacheUtils.createVideoFile("abc--5.mp4");
        assertTrue(video.isFile());
        FileCacheUtils.writeStringToFile(video.getPath(), "12345");
        assertTrue(FileCacheUtils.createFileInDir("logs", "a.txt").isFile());

        String videoDir = FileCacheUtils.getFilesVideoDir().getPath();
        assertEquals(video, FileCacheUtils.findMatchingFile(videoDir, "abc", "--", ".mp4"));
        // A different id yields null, not a partial match.
        assertEquals(null, FileCacheUtils.findMatchingFile(videoDir, "abd", "--", ".mp4"));
    }

    @Test
    public void zipsUnzipsAndCopiesIntoPathsWithoutTrailingSlash() throws Exception {
        String temp = FileCacheUtils.getTempDir().getPath();
        File text = FileCacheUtils.ensureFile(temp + "/in/a.txt", true);
        FileCacheUtils.writeStringToFile(text.getPath(), "hello");
        FileCacheUtils.ensureFile(temp + "/in/sub", false);

        // Each plain file in "in" becomes "<name>.zip" under "zips" and its source is deleted, so
        // a.txt becomes a.txt.zip.
        FileCacheUtils.zipEachFile(temp + "/in", temp + "/zips");
        assertFalse(text.exists());
        // a directory cannot be zipped, so it is kept
        assertTrue(new File(temp + "/in/sub").isDirectory());

        // The target folder is given without a trailing slash, and the extracted file must still
        // land inside it.
        FileCacheUtils.unzipFile(temp + "/zips/a.txt.zip", temp + "/out");
        assertEquals("hello", FileCacheUtils.readFileToString(temp + "/out/a.txt"));

        FileCacheUtils.copyDirectory(temp + "/out", temp + "/copy");
        assertEquals("hello", FileCacheUtils.readFileToString(temp + "/copy/a.txt"));

        // an archive whose nested file comes with no entry for its folder
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(temp + "/nested.zip"))) {
            for (String name : new String[]{"d/b.txt", "c.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        // Reuses the same "out" folder; the "d" folder has to be created from the entry's own
        // path.
        FileCacheUtils.unzipFile(temp + "/nested.zip", temp + "/out");
        // Each entry holds its own name as content, so reading it back shows that entry landed at
        // its path.
        assertEquals("d/b.txt", FileCacheUtils.readFileToString(temp + "/out/d/b.txt"));
        assertEquals("c.txt", FileCacheUtils.readFileToString(temp + "/out/c.txt"));
    }
}
