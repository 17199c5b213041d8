package com.zalbenor.tankbattle.gl;

import com.zalbenor.tankbattle.item.Entity;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something drawn through the Renderable given to setRenderer. The mesh supplies the geometry and
 * the Renderable does the shading.
 */
public interface Drawable2 {

    /**
     * Holds three floats in values. The no-argument constructor gives all zeros.
     */
    class Point3 {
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
    class Vector3 {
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

    void drawAtPosition(GL10 gl10);

    void drawWithRenderer(GL10 gl10);

    Renderable getRenderer();

    void loadTexture(GL10 gl10);

    void setItem(Entity entity);

    void setRenderer(Renderable renderable);
}
