package com.velnenor.moviecreator.rmm.highlight;

import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.NotificationAutoTitle;
import com.velnenor.moviecreator.rmm.project.Project;

/**
 * This interface notify submit request to a receiver.
 */
public interface NotificationSubmitter {

    /**
     * Notify submit request.
     *
     * @param project   the submitted project.
     */
    void requestSubmitNotification(final Project<?, ?, ?> project, long targetTime,
                                   NotificationAutoTitle.Elements elements);

    /**
     * Clear notification
     */
    void clearNotification();
}
