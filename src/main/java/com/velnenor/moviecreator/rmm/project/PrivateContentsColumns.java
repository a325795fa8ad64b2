/*
 * Names the path column for private content rows.
 */
package com.velnenor.moviecreator.rmm.project;

interface PrivateContentsColumns {
    String PATH = "path";
}
