/*
 * Holds the total count reported by a comments or likes summary.
 */
package com.velnenor.moviecreator.rmm.facebook.data.data;

public class Summary {

    public int total_count;

}
