package com.draratro.livecomic;

public class FaceRect {

    /**
     * All four start at 0, so an unfilled rectangle is empty at the origin.
     */
    public float x = 0;       /**< x coordinate value of the face area rectangle.*/
    public float y = 0;       /**< y coordinate value of the face area rectangle.*/
    public float w = 0;       /**< The width of the face area rectangle.*/
    public float h = 0;       /**< The height of the face area rectangle.*/
    
}
