/*
 * Writes real files under Robolectric's cache directories and calls FileCacheUtils directly.
 * Clearing must report true and delete a file placed in the file cache directory. A copy onto a
 * path held by a directory must throw IOException. Sizing a missing path must give "0B" without
 * creating the file.
 */
package cn.torsalio.kindergarten.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's file cache: clearing it, copying into it and the sizes it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileCacheUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clearingTheFileCacheRemovesItsFiles() throws Exception {
        File cached = new File(FileCacheUtils.getFileCacheDir(context), "recent.txt");
        // Sixteen zero bytes just make the file exist; the content plays no part.
        Files.write(cached.toPath(), new byte[16]);
        assertTrue(FileCacheUtils.clearFileCache(context));
        assertFalse(cached.exists());
    }

    @Test
    public void aCopyWhoseTargetCannotBeWrittenFails() throws Exception {
        File source = new File(context.getCacheDir(), "crash-1.log");
        Files.write(source.toPath(), "boom".getBytes());
        // the target's name is taken by a folder
        File target = new File(context.getCacheDir(), "export");
        // A directory at the target path makes opening it for writing fail, and copyFile must
        // throw rather than return normally.
        target.mkdirs();
        try {
            FileCacheUtils.copyFile(source.getPath(), target.getPath());
            fail("the copy reported success");
        } catch (IOException expected) {
            // The directory must survive the failed copy, so copyFile may not delete or replace
            // the target.
            assertTrue(target.isDirectory());
        }
    }

    @Test
    public void theSizeOfAMissingFileIsZeroAndCreatesNoFile() {
        File missing = new File(context.getCacheDir(), "missing.jpg");
        assertEquals("0B", FileCacheUtils.getFormattedSize(missing.getPath()));
        // Checks that the size lookup does not create the file as a side effect.
        assertFalse(missing.exists());
    }
}
