package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;

/**
 * Palz Analysis の設定を行うクラス。
 */
public class PalzAnalysisSetting {

    /**
     * 設定されているかどうかをチェックし、有効な場合はtrueを返す。
     * @param context the context
     * @return true if the setting is enabled, false otherwise.
     */
    public static boolean isSettingEnabled(Context context){
        // Always false; the context is not read.
        return false;
    }

}
