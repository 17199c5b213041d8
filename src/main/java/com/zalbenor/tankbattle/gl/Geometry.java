package com.zalbenor.tankbattle.gl;

/**
 * The point and vector types handed to Renderable.setScene.
 */
public class Geometry {

    /**
     * Holds three floats in values. The no-argument constructor gives all zeros.
     */
    public static class Point3 {
        public float[] values;

        public Point3(float a, float b, float c) {
            float[] fArr = new float[3];
            this.values = fArr;
            fArr[0] = a;
            fArr[1] = b;
            fArr[2] = c;
        }

        public Point3() {
            float[] fArr = new float[3];
            this.values = fArr;
            fArr[0] = 0.0f;
            fArr[1] = 0.0f;
            fArr[2] = 0.0f;
        }
    }

    /**
     * Same three-float layout as Point3. The two types differ only in name.
     */
    public static class Vector3 {
        public float[] values;

        public Vector3(float a, float b, float c) {
            float[] fArr = new float[3];
            this.values = fArr;
            fArr[0] = a;
            fArr[1] = b;
            fArr[2] = c;
        }

        public Vector3() {
            float[] fArr = new float[3];
            this.values = fArr;
            fArr[0] = 0.0f;
            fArr[1] = 0.0f;
            fArr[2] = 0.0f;
        }
    }
}
