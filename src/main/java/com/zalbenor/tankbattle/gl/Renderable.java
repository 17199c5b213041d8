/*
 * Contract for a shader program that a mesh draws through: it is built when the surface is
 * created, bound, fed scene matrices, and then asked to draw. While drawing it calls back into a
 * DrawListener that binds the mesh's vertex data to the attribute locations it supplies.
 */
package com.zalbenor.tankbattle.gl;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface Renderable {
    void bind(GL10 gl);

    void draw(GL10 gl, float[] modelMatrix);

    void load(GL10 gl);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void bindSimple(GL10 gl);

    void renderMatrix(GL10 gl, float[] modelMatrix);

    void setListener(DrawListener drawListener);

    void setScene(GL10 gl, int depthTex, float[] projMatrix, float[] projLightMatrix, float[] viewMatrix, float[] lightMatrix, Geometry.Point3 camera, Vector<Geometry.Vector3> lights);

    void unbind(GL10 gl);

    void update(GL10 gl, float[] projMatrix, float[] viewMatrix);

    /**
     * Implemented by meshes; the arguments are the locations the calling program looked up, and
     * callers here pass -1 for inputs they do not supply.
     */
    public interface DrawListener {
        void drawSimple(GL10 gl, int positionLocation);

        void drawTextured(GL10 gl, int textureLocation, int positionLocation, int normalLocation, int textureCoordLocation);
    }
}
