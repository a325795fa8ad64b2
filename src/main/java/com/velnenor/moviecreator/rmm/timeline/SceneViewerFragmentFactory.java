/*
 * Chooses the viewer fragment by what the scene data holds: video first, then photo. Text or
 * extension scenes also get the photo viewer, and null is returned when none of these is present.
 */
package com.velnenor.moviecreator.rmm.timeline;

class SceneViewerFragmentFactory {

    static SceneViewerFragment createSceneViewerFragment(SceneEditorData data) {

        SceneViewerFragment sceneViewerFragment;

        if (data.getVideoInterval() != null) {
            sceneViewerFragment = SceneVideoViewerFragment.create(data);
        } else if (data.getPhotoInterval() != null) {
            sceneViewerFragment = ScenePhotoViewerFragment.create(data);
        } else if (data.getInsertText() != null || data.getExtensionInterval() != null) {
            sceneViewerFragment = ScenePhotoViewerFragment.create(data);
        } else {
            sceneViewerFragment = null;
        }

        return sceneViewerFragment;
    }
}
