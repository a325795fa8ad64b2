package com.velnenor.moviecreator.rmm.project;

import android.provider.BaseColumns;

/** {@hide} */
public class IntervalRelationshipColumns implements BaseColumns {
    /* package */static final String PARENT = "parent";

    /* package */static final String CHILD = "child";

    /* package */static final String RENDERER_INDEX = "renderer_index";
}
