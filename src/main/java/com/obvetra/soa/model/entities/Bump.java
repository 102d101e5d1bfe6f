/*
 * Three public axis values, set by the constructor and freely changed afterwards.
 */
package com.obvetra.soa.model.entities;

/**
 * One accelerometer sample.
 */
public class Bump {
    public float x;
    public float y;
    public float z;

    public Bump(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
