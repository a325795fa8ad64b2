/*
 * Holds one string constant per named component, each made of colon-separated fields; nothing here
 * computes or checks them.
 */
package com.velnenor.moviecreator.rmm;

public final class ProjectChecksums {

    public static final String SomcMovieCreatorRmm_checksum = "6f73413ab8458fbc487c44d2b491ae92d63ab105:NOBRANCH:KK-MR1-SHINANO2-140730-1730";

    /**
     * Same value as the constant above.
     */
    public static final String GooglePlayServicesRev16_checksum = "6f73413ab8458fbc487c44d2b491ae92d63ab105:NOBRANCH:KK-MR1-SHINANO2-140730-1730";

    public static final String moviecreator_common_lib_checksum = "8c807d261ed4dfa7d2fbaef50a74b7c55bed1f82:master:KK-MR1-SHINANO2-140730-1730";

}
