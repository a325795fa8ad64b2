package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class for creating user trigger highlight.
 * This class processes to create an highlight movie with selected contents.
 * @param <P> Photo data class.
 * @param <V> Video data class.
 * @param <C> Highlight cluster class.
 */
public class CreateUserTriggerHighlightProcessor<P, V, C extends HighlightClusterBase<P, V>> {
    // The creator object to use.
    private HighlightCreator<P, V, C> mHighlightCreator;

    /**
     * Constructor.
     * @param creator The creator to use.
     */
    public CreateUserTriggerHighlightProcessor(HighlightCreator<P, V, C> creator) {
        // The creator is kept by reference and is used for metadata fetching, clustering and
        // project creation.
        mHighlightCreator = creator;
    }

    /**
     * Create Bookmarks by UncompletedProjectFacade
     * @param ctx Context object
     * @param projectId Project id which is to import picked contents from
     * @return if success return writable project, if fail return null
     */
    /* package */WritableProject createHighlight(Context ctx, long projectId) {
        // Only the URIs of the project's picked contents are used. Metadata is fetched again from
        // those URIs further down.
        ContentInfo[] sources = UncompletedProjectFacade.uncompletedPickedContent2ContentInfo(
                UncompletedProjectFacade.getPickedContents(ctx.getContentResolver(), projectId, false));
        List<String> uris = new ArrayList<String>();
        for (ContentInfo content : sources) {
            uris.add(content.getUri());
        }
        WritableProject project = createHighlight(ctx, uris);
        // The uncompleted project is deleted only when a project was created. On a null result it
        // stays, so the user's picks are not lost.
        if (project != null) {
            UncompletedProjectFacade.deleteUncompletedProject(ctx.getContentResolver(), projectId);
        }
        return project;
    }

    /**
     * Create Bookmarks by uris
     * @param ctx Context object
     * @param uris Contents uris for creating bookmarks.
     * @return if success return writable project, if fail return null
     */
    private WritableProject createHighlight(Context ctx, List<String> uris) {
        Set<P> photoData = new HashSet<P>();
        Set<V> videoData = new HashSet<V>();
        // getMeta fills both sets. Because they are HashSets, duplicate metadata entries collapse
        // according to the equals of P and V.
        mHighlightCreator.metadataFetcher().getMeta(ctx, uris, photoData, videoData);

        C cluster =
                mHighlightCreator.contentsCluster().createOneCluster(ctx, photoData, videoData);
        // With no cluster there is nothing to compose, so null is returned and the caller keeps
        // the uncompleted project.
        if (cluster == null) {
            return null;
        }

        return new CreateOneHighlightProcessor<P, V, C>(mHighlightCreator)
                .createHighlight(ctx, cluster);
    }

}
