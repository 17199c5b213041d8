/*
 * Draws textured particle sprites whose alpha fades with distance from the origin, using a program
 * compiled from the two inline shader sources. load builds the program only while vertexShaderId
 * is -1, and onSurfaceCreated calls deleteResources first so the rebuild happens. The first bind
 * after that makes the program current and looks up its locations. setScene only keeps the scene
 * matrices for reading through the getters, and draw expects a full model-view-projection matrix,
 * writes it to uMVPMatrix and lets the DrawListener bind its buffers and draw.
 */
package com.zalbenor.tankbattle.gl;

import android.opengl.GLES20;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ParticleShaderProgram implements Renderable {
    protected int coordinateLocation;
    /**
     * These hold the arrays passed to setScene, not copies, so later changes by the caller show
     * through the getters.
     */
    protected float[] projLightMatrix;
    protected int mvpMatrixLocation;
    protected int programId = -1;
    protected float[] projectionMatrix;
    protected int textureLocation;
    protected int vertexShaderId = -1;
    protected int fragmentShaderId = -1;
    protected Renderable.DrawListener listener = null;
    private boolean initialized = false;
    /**
     * Vertex alpha falls linearly with the distance of aVelocity from the origin and is 0 past 4:
     * distance 1 gives 0.75, distance 4 gives 0.
     */
    protected String vertexShaderSource = "precision highp float;  uniform mat4 uMVPMatrix;  attribute vec3 aVelocity;  attribute vec2 aCoordinate;varying vec2 vCoordinate;varying float vAlpha;void main()  {     gl_Position=uMVPMatrix*vec4(aVelocity,1);     vAlpha = distance(aVelocity, vec3(0.0, 0.0, 0.0));    if (vAlpha > 4.0)        vAlpha = 0.0;   else        vAlpha = 1.0 - vAlpha/4.0;    vCoordinate=aCoordinate;}  ";
    /**
     * Fragment alpha is 0.5 minus the distance of the texture coordinate from (0.5,0.5), forced to
     * 0 when negative, then multiplied by the vertex alpha and 1.8. At the centre with vertex
     * alpha 0.75 that is 0.5*0.75*1.8 = 0.675, which gives round, soft-edged sprites.
     */
    protected String fragmentShaderSource = "precision highp float;  uniform sampler2D uTexture;varying vec2 vCoordinate;varying float vAlpha;void main()  {    float alpha = 0.5-sqrt((vCoordinate.x-0.5)*(vCoordinate.x-0.5)+(vCoordinate.y-0.5)*(vCoordinate.y-0.5));   gl_FragColor=texture2D(uTexture,vCoordinate);  if (alpha < 0.0) {        gl_FragColor.a = 0.0;   } else {       gl_FragColor.a = alpha * vAlpha * 1.8;   }}  ";
    protected int velocityLocation;
    protected float[] viewMatrix;

    public ParticleShaderProgram() {
        this.initialized = false;
    }

    /**
     * Returns 0 and deletes the shader when compilation fails, otherwise the new shader name.
     */
    public int compileShader(int type, String shaderCode) {
        int shaderId = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shaderId, shaderCode);
        GLES20.glCompileShader(shaderId);
        int[] vtemp = new int[1];
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, vtemp, 0);
        if (vtemp[0] == 0) {
            GLES20.glDeleteShader(shaderId);
            return 0;
        }
        return shaderId;
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        deleteResources(gl);
        load(gl);
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void setListener(Renderable.DrawListener listener) {
        this.listener = listener;
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void load(GL10 gl) {
        // Skips all work when shaders already exist, so repeated load calls build the program only
        // once per deleteResources.
        if (this.vertexShaderId == -1) {
            this.vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, this.vertexShaderSource);
            this.fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentShaderSource);
            this.programId = GLES20.glCreateProgram();
            GLES20.glAttachShader(this.programId, this.vertexShaderId);
            GLES20.glAttachShader(this.programId, this.fragmentShaderId);
            GLES20.glLinkProgram(this.programId);
            int[] vtemp = new int[1];
            GLES20.glGetProgramiv(this.programId, GLES20.GL_LINK_STATUS, vtemp, 0);
            // A failed link leaves programId at 0 rather than -1.
            if (vtemp[0] == 0) {
                GLES20.glDeleteProgram(this.programId);
                this.programId = 0;
            }
        }
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void setScene(GL10 gl, int depthTex, float[] projMatrix, float[] projLightMatrix, float[] viewMatrix, float[] lightMatrix, Geometry.Point3 camera, Vector<Geometry.Vector3> lights) {
        this.projectionMatrix = projMatrix;
        this.projLightMatrix = projLightMatrix;
        this.viewMatrix = viewMatrix;
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void draw(GL10 gl, float[] mvpMatrix) {
        // The caller must combine model, view and projection, since this program has no separate
        // matrix uniforms.
        GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        if (this.listener != null) {
            // The vertex position slot is the aVelocity attribute location, and -1 is passed for
            // normals.
            this.listener.drawTextured(gl, this.textureLocation, this.velocityLocation, -1, this.coordinateLocation);
        }
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void renderMatrix(GL10 gl, float[] matrix) {
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void update(GL10 gl, float[] projMatrix, float[] viewMatrix) {
    }

    public float[] getProjectionMatrix() {
        return this.projectionMatrix;
    }

    public float[] getViewMatrix() {
        return this.viewMatrix;
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void bind(GL10 gl) {
        // Location lookups run once per binding; unbind resets the flag so the next bind repeats
        // them.
        if (!this.initialized) {
            this.initialized = true;
            GLES20.glUseProgram(this.programId);
            this.mvpMatrixLocation = GLES20.glGetUniformLocation(this.programId, "uMVPMatrix");
            this.velocityLocation = GLES20.glGetAttribLocation(this.programId, "aVelocity");
            this.textureLocation = GLES20.glGetUniformLocation(this.programId, "uTexture");
            this.coordinateLocation = GLES20.glGetAttribLocation(this.programId, "aCoordinate");
        }
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void unbind(GL10 gl) {
        this.initialized = false;
        GLES20.glUseProgram(0);
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void bindSimple(GL10 gl) {
    }

    public void deleteResources(GL10 gl) {
        // Resetting each id to -1 after deleting it also re-arms the guard in load.
        if (this.programId != -1) {
            GLES20.glDeleteProgram(this.programId);
            this.programId = -1;
        }
        if (this.vertexShaderId != -1) {
            GLES20.glDeleteShader(this.vertexShaderId);
            this.vertexShaderId = -1;
        }
        if (this.fragmentShaderId != -1) {
            GLES20.glDeleteShader(this.fragmentShaderId);
            this.fragmentShaderId = -1;
        }
        this.initialized = false;
    }
}
