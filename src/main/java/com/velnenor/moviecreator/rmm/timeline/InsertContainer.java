/*
 * Supplies a single value of type T when asked.
 */
package com.velnenor.moviecreator.rmm.timeline;

interface InsertContainer<T> {

    T get();
}
