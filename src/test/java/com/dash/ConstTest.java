/*
 * Checks that Const.setFileFolder moves every phone path under the external storage directory, and
 * that the getters built from folder and file names give the same absolute paths.
 */
package com.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstTest {

    @After
    public void restore() {
        // Const holds static paths shared by every test, so the folder is set back to UFO after
        // each one.
        Const.setFileFolder("UFO");
    }

    @Test
    public void setFileFolderMovesEveryPathAndTheFhPathsAgree() {
        Const.setFileFolder("HTS_UFO");
        String base = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HTS_UFO/";
        String[] paths = {Const.PHONE_SNAPSHOT_PATH, Const.PHONE_RECORD_PATH, Const.PHONE_PIC_THUMBNAIL_PATH,
                Const.PHONE_RECORD_THUMBNAIL_PATH, Const.PHONE_FIRMWARE_PATH, Const.file_list_path,
                Const.pic_file_index_path, Const.font16_path, Const.font48_path, Const.ERROR_LOG_PATH};
        for (String path : paths) {
            assertTrue(path, path.startsWith(base));
        }
        // The file list and font paths must also sit under FILE_FOLDER and FONT_FOLDER, so those
        // folders move with the setting.
        assertTrue(Const.file_list_path.startsWith(Const.FILE_FOLDER + "/"));
        assertTrue(Const.font48_path.startsWith(Const.FONT_FOLDER + "/"));
        // FH saves through folders relative to the external storage, and creates the absolute one.
        assertEquals(Const.getPhoneSnapshotPath(), Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + Const.getPhoneFolderName() + "/" + Const.getPhoneSnapShotName());
        // The record path is the base folder followed directly by the record name, with no
        // subfolder between them.
        assertEquals(Const.PHONE_RECORD_PATH, base + Const.getPhoneRecordName());
    }
}
