// Stand-in for the photo filter library's Point: a tone curve knot (input level x, output level y).
package com.zomato.photofilters.geometry;

public class Point {

    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
