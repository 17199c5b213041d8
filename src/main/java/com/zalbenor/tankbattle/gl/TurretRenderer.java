package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.gl.TriangleMesh.TexCoord;
import com.zalbenor.tankbattle.gl.TriangleMesh.Triangle;
import com.zalbenor.tankbattle.gl.TriangleMesh.Vector3;
import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.Tank;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a turret as a seven-sided body mesh built here plus a barrel cylinder. The barrel is drawn
 * with a copy of the incoming matrix, moved to (0,2,-1.05) and tilted about -X by 90 minus the
 * Tank's elevation, or by 85 when the item is not a Tank. drawWithMatrix uses each part's draw,
 * and drawLayers uses drawTransformed; both leave the caller's matrix unchanged. Its own entry
 * points start from identity with no item placement.
 */
public class TurretRenderer implements Drawable2 {

    private TriangleMesh body;

    private CylinderMesh barrel;

    private Entity target;

    public TurretRenderer(Bitmap hullBitmap, Bitmap barrelBitmap) {
        super();
        body = new TriangleMesh(hullBitmap);
        // The barrel builds nothing in buildMesh; only the body mesh is filled there.
        barrel = new CylinderMesh(0.1f, 3.0f, 16, hullBitmap, barrelBitmap, barrelBitmap);
        buildMesh();
    }

    @Override
    public Renderable getRenderer() {
        // The body's renderer stands for both parts, which holds while setRenderer gives them the
        // same one.
        return body.getRenderer();
    }

    @Override
    public void setRenderer(Renderable renderer) {
        body.setRenderer(renderer);
        barrel.setRenderer(renderer);
    }

    @Override
    public void setItem(Entity item) {
        // Only read for elevation when placing the barrel.
        target = item;
    }

    @Override
    public void loadTexture(GL10 gl) {
        body.loadTexture(gl);
        barrel.loadTexture(gl);
    }

    public void drawWithMatrix(GL10 gl, float[] matrix) {
        body.draw(gl, matrix);
        float[] matrix2 = new float[16];
        // The barrel's offset and tilt go on a copy so the body and caller keep the original
        // matrix.
        System.arraycopy(matrix, 0, matrix2, 0, 16);
        Matrix.translateM(matrix2, 0, 0.0f, 2.0f, -1.05f);
        if (target != null && target instanceof Tank) {
            // Elevation is used without a radian conversion. Example: elevation 5 gives an 85
            // degree tilt, the same as the default.
            Matrix.rotateM(matrix2, 0, (float) (90.0 - ((Tank) target).getElevation()), -1.0f, 0.0f, 0.0f);
        } else {
            Matrix.rotateM(matrix2, 0, 85.0f, -1.0f, 0.0f, 0.0f);
        }
        barrel.draw(gl, matrix2);
    }

    protected void buildMesh() {
        // Two rings of seven points tracing the same outline, bottom at y=1.5 and a smaller top at
        // y=2.5; tcLow and tcTop give one coordinate per point.
        Vector3[] mpsLow = new Vector3[]{new Vector3(-1.5f, 1.5f, -1.2f), new Vector3(-0.75f, 1.5f, -1.8000001f), new Vector3(0.75f, 1.5f, -1.8000001f), new Vector3(1.5f, 1.5f, -1.2f), new Vector3(1.5f, 1.5f, 1.2f), new Vector3(0.0f, 1.5f, 1.8000001f), new Vector3(-1.5f, 1.5f, 1.2f)};
        Vector3[] mpsTop = new Vector3[]{new Vector3(-1.2f, 2.5f, -0.9f), new Vector3(-0.6f, 2.5f, -1.3499999f), new Vector3(0.6f, 2.5f, -1.3499999f), new Vector3(1.2f, 2.5f, -0.9f), new Vector3(1.2f, 2.5f, 0.9f), new Vector3(0.0f, 2.5f, 1.3499999f), new Vector3(-1.2f, 2.5f, 0.9f)};
        TexCoord[] tcLow = new TexCoord[]{new TexCoord(-0.46f, -0.4f), new TexCoord(-0.31f, -0.52000004f), new TexCoord(0.31f, -0.52000004f), new TexCoord(0.46f, -0.4f), new TexCoord(0.46f, 0.4f), new TexCoord(0.0f, 0.52000004f), new TexCoord(-0.46f, 0.4f)};
        TexCoord[] tcTop = new TexCoord[]{new TexCoord(-0.24000001f, -0.17999999f), new TexCoord(-0.120000005f, -0.26999998f), new TexCoord(0.120000005f, -0.26999998f), new TexCoord(0.24000001f, -0.17999999f), new TexCoord(0.24000001f, 0.17999999f), new TexCoord(0.0f, 0.26999998f), new TexCoord(-0.24000001f, 0.17999999f)};
        // Shift both sets of texture coordinates by their common minimum so that none is negative
        float mtcu = 0.0f;
        // One shared offset keeps both rings in one texture frame, since side triangles mix them.
        // Example: minimum u -0.46 and v -0.52, so tcLow[0] (-0.46,-0.4) becomes (0,0.12).
        float mtcv = 0.0f;
        for (TexCoord t : tcLow) {
            if (t.u < mtcu) {
                mtcu = t.u;
            }
            if (t.v < mtcv) {
                mtcv = t.v;
            }
        }
        for (TexCoord t : tcTop) {
            if (t.u < mtcu) {
                mtcu = t.u;
            }
            if (t.v < mtcv) {
                mtcv = t.v;
            }
        }
        for (TexCoord t : tcLow) {
            t.u -= mtcu;
            t.v -= mtcv;
        }
        for (TexCoord t : tcTop) {
            t.u -= mtcu;
            t.v -= mtcv;
        }
        // Top cap: a fan from point 0 over points 1-4 and 6, then triangle 5-4-6 for the pointed
        // end; the bottom cap repeats this with reversed order.
        body.addTriangle(new Triangle(mpsTop[2], mpsTop[1], mpsTop[0], tcTop[2], tcTop[1], tcTop[0]));
        body.addTriangle(new Triangle(mpsTop[3], mpsTop[2], mpsTop[0], tcTop[3], tcTop[2], tcTop[0]));
        body.addTriangle(new Triangle(mpsTop[4], mpsTop[3], mpsTop[0], tcTop[4], tcTop[3], tcTop[0]));
        body.addTriangle(new Triangle(mpsTop[6], mpsTop[4], mpsTop[0], tcTop[6], tcTop[4], tcTop[0]));
        body.addTriangle(new Triangle(mpsTop[5], mpsTop[4], mpsTop[6], tcTop[5], tcTop[4], tcTop[6]));
        body.addTriangle(new Triangle(mpsLow[1], mpsLow[2], mpsLow[0], tcLow[1], tcLow[2], tcLow[0]));
        body.addTriangle(new Triangle(mpsLow[2], mpsLow[3], mpsLow[0], tcLow[2], tcLow[3], tcLow[0]));
        body.addTriangle(new Triangle(mpsLow[3], mpsLow[4], mpsLow[0], tcLow[3], tcLow[4], tcLow[0]));
        body.addTriangle(new Triangle(mpsLow[4], mpsLow[6], mpsLow[0], tcLow[4], tcLow[6], tcLow[0]));
        body.addTriangle(new Triangle(mpsLow[4], mpsLow[5], mpsLow[6], tcLow[4], tcLow[5], tcLow[6]));
        // Sides: each edge k to k+1, wrapping 6 to 0, is a quad of two triangles between bottom
        // and top rings.
        body.addTriangle(new Triangle(mpsTop[1], mpsLow[1], mpsLow[0], tcTop[1], tcLow[1], tcLow[0]));
        body.addTriangle(new Triangle(mpsTop[0], mpsTop[1], mpsLow[0], tcTop[0], tcTop[1], tcLow[0]));
        body.addTriangle(new Triangle(mpsTop[2], mpsLow[2], mpsLow[1], tcTop[2], tcLow[2], tcLow[1]));
        body.addTriangle(new Triangle(mpsTop[1], mpsTop[2], mpsLow[1], tcTop[1], tcTop[2], tcLow[1]));
        body.addTriangle(new Triangle(mpsTop[3], mpsLow[3], mpsLow[2], tcTop[3], tcLow[3], tcLow[2]));
        body.addTriangle(new Triangle(mpsTop[2], mpsTop[3], mpsLow[2], tcTop[2], tcTop[3], tcLow[2]));
        body.addTriangle(new Triangle(mpsTop[4], mpsLow[4], mpsLow[3], tcTop[4], tcLow[4], tcLow[3]));
        body.addTriangle(new Triangle(mpsTop[3], mpsTop[4], mpsLow[3], tcTop[3], tcTop[4], tcLow[3]));
        body.addTriangle(new Triangle(mpsTop[5], mpsLow[5], mpsLow[4], tcTop[5], tcLow[5], tcLow[4]));
        body.addTriangle(new Triangle(mpsTop[4], mpsTop[5], mpsLow[4], tcTop[4], tcTop[5], tcLow[4]));
        body.addTriangle(new Triangle(mpsTop[6], mpsLow[6], mpsLow[5], tcTop[6], tcLow[6], tcLow[5]));
        body.addTriangle(new Triangle(mpsTop[5], mpsTop[6], mpsLow[5], tcTop[5], tcTop[6], tcLow[5]));
        body.addTriangle(new Triangle(mpsTop[0], mpsLow[0], mpsLow[6], tcTop[0], tcLow[0], tcLow[6]));
        body.addTriangle(new Triangle(mpsTop[6], mpsTop[0], mpsLow[6], tcTop[6], tcTop[0], tcLow[6]));
        // Called once all triangles are added.
        body.uploadBuffers();
    }

    @Override
    public void drawAtPosition(GL10 gl) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // Draws at the origin with no alive check or item placement, unlike TankRenderer.
        drawWithMatrix(gl, matrix);
    }

    public void drawLayers(GL10 gl, float[] matrix) {
        body.drawTransformed(gl, matrix);
        float[] matrix2 = new float[16];
        System.arraycopy(matrix, 0, matrix2, 0, 16);
        Matrix.translateM(matrix2, 0, 0.0f, 2.0f, -1.05f);
        if (target != null && target instanceof Tank) {
            Matrix.rotateM(matrix2, 0, (float) (90.0 - ((Tank) target).getElevation()), -1.0f, 0.0f, 0.0f);
        } else {
            Matrix.rotateM(matrix2, 0, 85.0f, -1.0f, 0.0f, 0.0f);
        }
        barrel.drawTransformed(gl, matrix2);
    }

    @Override
    public void drawWithRenderer(GL10 gl) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // Same as drawAtPosition but through the drawTransformed path.
        drawLayers(gl, matrix);
    }
}
