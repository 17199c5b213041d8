/*
 * Two plain holders of three floats each, with no arithmetic: each constructor fills a new
 * three-element array, and the no-argument constructors give the origin or a zero vector.
 */
package com.zalbenor.tankbattle.gl;

/**
 * The point and vector types handed to Renderable.setScene.
 */
public class Geometry {

    /**
     * OpenGLRender builds one from the eye position as the camera for each lit pass.
     */
    public static class Point3 {
        public float[] values;

        public Point3(float a, float b, float c) {
            this.values = new float[3];
            this.values[0] = a;
            this.values[1] = b;
            this.values[2] = c;
        }

        public Point3() {
            this.values = new float[3];
            this.values[0] = 0.0f;
            this.values[1] = 0.0f;
            this.values[2] = 0.0f;
        }
    }

    /**
     * OpenGLRender fills one with the light's world position, the stage, and passes it in a list.
     */
    public static class Vector3 {
        public float[] values;

        public Vector3(float a, float b, float c) {
            this.values = new float[3];
            this.values[0] = a;
            this.values[1] = b;
            this.values[2] = c;
        }

        public Vector3() {
            this.values = new float[3];
            this.values[0] = 0.0f;
            this.values[1] = 0.0f;
            this.values[2] = 0.0f;
        }
    }
}
