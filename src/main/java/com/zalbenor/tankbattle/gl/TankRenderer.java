/*
 * Draws a tank from three parts: a hull mesh built here by buildMesh, tracks and a turret, all
 * given the same renderer and textures, with tracks and turret also given the item. Each draw
 * entry point starts from an identity matrix; when the item is a Tank it returns without drawing
 * if the tank is not alive, otherwise it translates to the tank's position and turns by its
 * heading plus 90 degrees about -Y. Hull and tracks are drawn with that matrix, which is then
 * rotated in place by the turret angle before the turret is drawn. drawAtPosition takes the draw
 * path, and drawWithRenderer takes the drawTransformed and drawLayers path.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.gl.TriangleMesh.TexCoord;
import com.zalbenor.tankbattle.gl.TriangleMesh.Triangle;
import com.zalbenor.tankbattle.gl.TriangleMesh.Vector3;
import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.Tank;

import javax.microedition.khronos.opengles.GL10;

public class TankRenderer implements Drawable2 {

    private TurretRenderer turret;

    private TriangleMesh hull;

    private TrackRenderer tracks;

    /**
     * May be null or not a Tank; then no position, heading or turret turn is applied and the tank
     * is drawn at the origin.
     */
    private Entity target;

    public TankRenderer(Bitmap headBitmap,  Bitmap cannonBitmap, Bitmap bodyBitmap, Bitmap wheelBitmap,  Bitmap trackBitmap) {
        super();
        turret = new TurretRenderer(headBitmap, cannonBitmap);
        hull = new TriangleMesh(bodyBitmap);
        tracks = new TrackRenderer(wheelBitmap, trackBitmap);
        initialize();
    }

    private void initialize() {
        buildMesh();
    }

    @Override
    public Renderable getRenderer() {
        // Only the turret's renderer is returned; this matches the others only while setRenderer
        // has handed all three parts the same one.
        return turret.getRenderer();
    }

    @Override
    public void setRenderer(Renderable renderer) {
        turret.setRenderer(renderer);
        hull.setRenderer(renderer);
        tracks.setRenderer(renderer);
    }

    @Override
    public void setItem(Entity item) {
        target = item;
        // The hull gets no item; its placement comes only from the matrix passed to it.
        turret.setItem(item);
        tracks.setItem(item);
    }

    @Override
    public void loadTexture(GL10 gl) {
        turret.loadTexture(gl);
        hull.loadTexture(gl);
        tracks.loadTexture(gl);
    }

    public void drawWithMatrix(GL10 gl, float[] matrix) {
        hull.draw(gl, matrix);
        tracks.drawBody(gl, matrix);
        if (target != null && target instanceof Tank) {
            // Rotates the same array in place, so it must come after hull and tracks are drawn;
            // the turret then inherits hull placement plus the turret angle, converted from
            // radians to degrees.
            Matrix.rotateM(matrix, 0, (float) (((Tank) target).getTurretAngle() * 180.0 / Math.PI), 0.0f, -1.0f, 0.0f);
        }
        turret.drawWithMatrix(gl, matrix);
    }

    protected void buildMesh() {
        // Side profile in y-z, stored in pairs: even index at x=-2, odd index at x=2. The last
        // pair repeats the first so the strip below closes the loop.
        Vector3[] mps = new Vector3[]{
                new Vector3(-2.0f, 0.75f, -3.1f), new Vector3(2.0f, 0.75f, -3.1f),
                new Vector3(-2.0f, 1.125f, -3.3f), new Vector3(2.0f, 1.125f, -3.3f),
                new Vector3(-2.0f, 1.48f, -3.1f), new Vector3(2.0f, 1.48f, -3.1f),
                new Vector3(-2.0f, 1.5f, -2.0f), new Vector3(2.0f, 1.5f, -2.0f),
                new Vector3(-2.0f, 1.5f, 2.0f), new Vector3(2.0f, 1.5f, 2.0f),
                new Vector3(-2.0f, 1.48f, 3.1f), new Vector3(2.0f, 1.48f, 3.1f),
                new Vector3(-2.0f, 1.125f, 3.3f), new Vector3(2.0f, 1.125f, 3.3f),
                new Vector3(-2.0f, 0.75f, 3.1f), new Vector3(2.0f, 0.75f, 3.1f),
                new Vector3(-2.0f, 0.75f, -3.1f), new Vector3(2.0f, 0.75f, -3.1f)};
        // One texture coordinate per entry of mps, at the same index.
        TexCoord[] tcSide = new TexCoord[]{
                new TexCoord(-0.2f, -0.39f), new TexCoord(0.2f, -0.39f),
                new TexCoord(-0.2f, -0.37f), new TexCoord(0.2f, -0.37f),
                new TexCoord(-0.2f, -0.31f), new TexCoord(0.2f, -0.31f),
                new TexCoord(-0.2f, -0.2f), new TexCoord(0.2f, -0.2f),
                new TexCoord(-0.2f, 0.2f), new TexCoord(0.2f, 0.2f),
                new TexCoord(-0.2f, 0.31f), new TexCoord(0.2f, 0.31f),
                new TexCoord(-0.2f, 0.41f), new TexCoord(0.2f, 0.41f),
                new TexCoord(-0.2f, 0.35f), new TexCoord(0.2f, 0.35f),
                new TexCoord(-0.2f, -0.39f), new TexCoord(0.2f, -0.39f)};
        // Shift the texture coordinates so that none is negative
        float mtcu = 0.0f;
        // Starting from 0 means only negative minima shift anything. Example: minimum u -0.2 and v
        // -0.39, so (-0.2,-0.39) becomes (0,0) and (0.2,0.41) becomes (0.4,0.8).
        float mtcv = 0.0f;
        for (TexCoord t : tcSide) {
            if (t.u < mtcu) {
                mtcu = t.u;
            }
            if (t.v < mtcv) {
                mtcv = t.v;
            }
        }
        for (TexCoord t : tcSide) {
            t.u -= mtcu;
            t.v -= mtcv;
        }
        // i runs 3,5,...,17; each step joins pair (i-3,i-2) to pair (i-1,i) with two triangles,
        // giving eight quads around the profile.
        for (int i = 3; i < mps.length; i += 2) {
            hull.addTriangle(new Triangle(mps[i], mps[i - 2], mps[i - 3], tcSide[i], tcSide[i - 2], tcSide[i - 3]));
            hull.addTriangle(new Triangle(mps[i - 3], mps[i - 1], mps[i], tcSide[i - 3], tcSide[i - 1], tcSide[i]));
        }
        // Coordinates for the two flat ends: tcEnd[k] belongs to profile point 2k and 2k+1.
        TexCoord[] tcEnd = new TexCoord[]{
                new TexCoord(0.075f, -0.31f), new TexCoord(0.112500004f, -0.33f),
                new TexCoord(0.148f, -0.31f), new TexCoord(0.15f, -0.2f),
                new TexCoord(0.15f, 0.2f), new TexCoord(0.148f, 0.31f),
                new TexCoord(0.112500004f, 0.33f), new TexCoord(0.075f, 0.31f)};
        // Every u here is positive, so mtcu stays 0 and only v moves, by 0.33.
        mtcu = 0.0f;
        mtcv = 0.0f;
        for (TexCoord t : tcEnd) {
            if (t.u < mtcu) {
                mtcu = t.u;
            }
            if (t.v < mtcv) {
                mtcv = t.v;
            }
        }
        for (TexCoord t : tcEnd) {
            t.u -= mtcu;
            t.v -= mtcv;
        }
        // Each end is a fan: the x=2 side from mps[1] and the x=-2 side from mps[0], with vertex
        // order reversed between the sides. The last two triangles fill the gap between points 11,
        // 13 and 15.
        hull.addTriangle(new Triangle(mps[1], mps[3], mps[5], tcEnd[0], tcEnd[1], tcEnd[2]));
        hull.addTriangle(new Triangle(mps[4], mps[2], mps[0], tcEnd[2], tcEnd[1], tcEnd[0]));
        hull.addTriangle(new Triangle(mps[1], mps[5], mps[7], tcEnd[0], tcEnd[2], tcEnd[3]));
        hull.addTriangle(new Triangle(mps[6], mps[4], mps[0], tcEnd[3], tcEnd[2], tcEnd[0]));
        hull.addTriangle(new Triangle(mps[1], mps[7], mps[9], tcEnd[0], tcEnd[3], tcEnd[4]));
        hull.addTriangle(new Triangle(mps[8], mps[6], mps[0], tcEnd[4], tcEnd[3], tcEnd[0]));
        hull.addTriangle(new Triangle(mps[1], mps[9], mps[11], tcEnd[0], tcEnd[4], tcEnd[5]));
        hull.addTriangle(new Triangle(mps[10], mps[8], mps[0], tcEnd[5], tcEnd[4], tcEnd[0]));
        hull.addTriangle(new Triangle(mps[1], mps[11], mps[15], tcEnd[0], tcEnd[5], tcEnd[7]));
        hull.addTriangle(new Triangle(mps[14], mps[10], mps[0], tcEnd[7], tcEnd[5], tcEnd[0]));
        hull.addTriangle(new Triangle(mps[15], mps[11], mps[13], tcEnd[7], tcEnd[5], tcEnd[6]));
        hull.addTriangle(new Triangle(mps[14], mps[12], mps[10], tcEnd[7], tcEnd[6], tcEnd[5]));
        // Called once all triangles are added.
        hull.uploadBuffers();
    }

    @Override
    public void drawAtPosition(GL10 gl) {
        // A fresh identity each call keeps the in-place turret rotation from piling up across
        // frames.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (target != null && target instanceof Tank) {
            if (!((Tank) target).isAlive()) {
                return;
            }
            Matrix.translateM(matrix, 0, target.getX(), target.getY(), target.getZ());
            // Example: heading 0 gives a 90 degree turn about -Y.
            Matrix.rotateM(matrix, 0, (float) (target.getAngle() * 180.0 / Math.PI + 90.0), 0.0f, -1.0f, 0.0f);
        }
        drawWithMatrix(gl, matrix);
    }

    public void drawLayers(GL10 gl, float[] matrix) {
        hull.drawTransformed(gl, matrix);
        tracks.drawLayers(gl, matrix);
        if (target != null && target instanceof Tank) {
            Matrix.rotateM(matrix, 0, (float) (((Tank) target).getTurretAngle() * 180.0 / Math.PI), 0.0f, -1.0f, 0.0f);
        }
        turret.drawLayers(gl, matrix);
    }

    @Override
    public void drawWithRenderer(GL10 gl) {
        // Same placement as drawAtPosition, but drawn through drawLayers.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (target != null && target instanceof Tank) {
            if (!((Tank) target).isAlive()) {
                return;
            }
            Matrix.translateM(matrix, 0, target.getX(), target.getY(), target.getZ());
            Matrix.rotateM(matrix, 0, (float) (target.getAngle() * 180.0 / Math.PI + 90.0), 0.0f, -1.0f, 0.0f);
        }
        drawLayers(gl, matrix);
    }
}
