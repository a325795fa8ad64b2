package com.velnenor.moviecreator.rmm.highlight.impl.usercluster;

import com.velnenor.moviecreator.rmm.highlight.CreateUserTriggerHighlightProcessor;

/**
* An factory of processor, which creates Highlight considering a use case where user selects photos and videos and perform clustering, 
* and user trigger the creation.
*/
public class ProcessorFactory {

    /**
     * The constructor is private because the class is used only through its static factory method.
     */
    private ProcessorFactory() {
    }

    /**
     * Creates a processor which creates Highlights with the given creator, when the creation is triggered by user.
     * @param creator a creator used by the processor.
     * @return a processor using the given creator.
     */
    public static CreateUserTriggerHighlightProcessor<UserClusterPhoto, UserClusterVideo, UserHighlightCluster> getInstance(final UserClusterHighlightCreator creator) {
        // A null creator is rejected here, so no processor is ever built without one.
        if (creator == null) {
            throw new IllegalArgumentException("creator is null");
        }
        return new CreateUserTriggerHighlightProcessor<UserClusterPhoto, UserClusterVideo, UserHighlightCluster>(creator);
    }
}
