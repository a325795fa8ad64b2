/*
 * Receives the outcome of a theme update check: the parsed ResponseTheme list on completion, or a
 * status on error or cancellation.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import java.util.List;

public interface IThemeUpdateCheckCallback {

    void onUpdateCheckFinished(ThemeDownloadResultStatus status, List<ResponseTheme> responseThemeList);

    void onError(ThemeDownloadResultStatus status);

    void onCanceled(ThemeDownloadResultStatus status);

}
