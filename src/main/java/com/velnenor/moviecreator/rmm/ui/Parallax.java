/*
 * Calls a page needs for scroll-driven movement and its animation.
 */
package com.velnenor.moviecreator.rmm.ui;

interface Parallax {

    void updateParallax(float factor);
    void updateParallaxVertical(float factor);
    void startAnimation();
    void cancelAnimation();

}
