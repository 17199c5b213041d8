package com.zalbenor.tankbattle.gl;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Contract for a shader program. A DrawListener supplies the geometry through callbacks that
 * receive the program's uniform and attribute locations.
 */
public interface Renderable {
    void bind(GL10 gl10);

    void draw(GL10 gl10, float[] fArr);

    void load(GL10 gl10);

    void onSurfaceChanged(GL10 gl10, int i, int i2);

    void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig);

    void release(GL10 gl10);

    void renderMatrix(GL10 gl10, float[] fArr);

    void setListener(DrawListener drawListener);

    void setScene(GL10 gl10, int i, float[] fArr, float[] fArr2, float[] fArr3, float[] fArr4, Geometry.Point3 point3, Vector<Geometry.Vector3> vector);

    void unbind(GL10 gl10);

    void update(GL10 gl10, float[] fArr, float[] fArr2);

    /**
     * A location passed to these callbacks may be -1 where the program has no such input.
     */
    public interface DrawListener {
        void drawSimple(GL10 gl10, int i);

        void drawTextured(GL10 gl10, int i, int i2, int i3, int i4);
    }
}
