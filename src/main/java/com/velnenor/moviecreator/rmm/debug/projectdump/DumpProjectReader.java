/*
 * Reads a project from the database through the shared reader base, using DumpProjectFactory so
 * every interval comes back as a DumpInterval.
 */
package com.velnenor.moviecreator.rmm.debug.projectdump;

import com.velnenor.moviecreator.rmm.project.implbase.ProjectDbReaderBase;
import com.velnenor.moviecreator.rmm.project.implbase.ProjectFactoryBase;

class DumpProjectReader
        extends ProjectDbReaderBase<DumpInterval, DumpInterval, DumpInterval> {
    @Override
    protected ProjectFactoryBase<DumpInterval, DumpInterval, DumpInterval> projectFactory() {
        return new DumpProjectFactory();
    }
}
