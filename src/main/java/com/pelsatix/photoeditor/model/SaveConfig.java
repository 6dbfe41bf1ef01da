package com.pelsatix.photoeditor.model;

import android.os.Environment;

/**
 * Where the editor screens save their results.
 */
public final class SaveConfig {

    // The save folder. MediaUtils.setDefaultSaveDir writes it by reflection under this name, so
    // it stays static, non-final and a String.
    public static String a = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();

    private SaveConfig() {
    }
}
