/*
 * Draws textured geometry with distance fog through a GLSL ES 2.0 program built from the two
 * inline shader sources. onSurfaceCreated releases any old program and shaders, then load compiles
 * and links new ones. The first bind after that makes the program current, looks up its uniform
 * and attribute locations and uploads the fixed fog settings. setScene then writes the projection
 * and view matrices, and draw writes the model matrix before handing the attribute locations to
 * the registered DrawListener, which issues the draw call. unbind clears the program and the
 * initialized flag, so the next bind repeats the lookups.
 */
package com.zalbenor.tankbattle.gl;

import android.opengl.GLES20;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FogShaderProgram implements Renderable {
    /**
     * All locations start at -1, the value glGetUniformLocation returns for an unknown name; GL
     * ignores glUniform calls on location -1, so matrices written before the first bind have no
     * effect.
     */
    protected int coordinateLocation = -1;
    protected int fogColorLocation = -1;
    protected int fogDensityLocation = -1;
    protected int fogEndLocation = -1;
    protected int fogStartLocation = -1;
    protected int fragmentShaderId = -1;
    protected int modelMatrixLocation = -1;
    protected int positionLocation = -1;
    protected int programId = -1;
    protected int projMatrixLocation = -1;
    protected int textureLocation = -1;
    protected int vertexShaderId = -1;
    protected int viewMatrixLocation = -1;
    /**
     * Fog tint as RGB, sent to uFogColor during bind; changing these fields takes effect only at
     * the first bind after unbind or releaseResources.
     */
    protected float[] fogColor = {0.8f, 0.9f, 1.0f};
    protected float fogDensity = 0.5f;
    protected float fogEnd = 45.0f;
    /**
     * Fog grows linearly from fogStart to fogEnd in eye-space units, is scaled by fogDensity and
     * clamped to 0..1. At distance 27.5 the factor is (27.5-10)/(45-10)*0.5 = 0.25.
     */
    protected float fogStart = 10.0f;
    /**
     * The fragment shader blends the texel toward uFogColor by the fog factor and fades alpha with
     * the horizontal texture coordinate as (0.5-|x-0.5|)*1.9, so x=0.5 gives 0.95 and either edge
     * gives 0.
     */
    protected String fragmentShaderSource = "precision highp float;uniform sampler2D uTexture;uniform vec3 uFogColor;varying vec2 vCoordinate;varying vec3 vFogIntensity;void main(){   float alpha = 0.5-sqrt((vCoordinate.x-0.5)*(vCoordinate.x-0.5));    vec4 color=texture2D(uTexture,vCoordinate);   vec3 color3 = mix(vec3(color), uFogColor, vFogIntensity);   gl_FragColor = vec4(color3, alpha * 1.9);}";
    /**
     * True between the first bind and the next unbind or release; guards the location lookups and
     * fog uploads so they run once per binding.
     */
    private boolean initialized = false;
    protected Renderable.DrawListener listener = null;
    protected String vertexShaderSource = "precision highp float;uniform mat4 uProjMatrix;uniform mat4 uViewMatrix;uniform mat4 uModelMatrix;uniform float uFogDensity;uniform float uFogStart;uniform float uFogEnd;attribute vec3 aPosition;attribute vec3 aNormal;attribute vec2 aCoordinate;varying vec2 vCoordinate;varying vec3 vFogIntensity;void main(){    gl_Position=uProjMatrix*uViewMatrix*uModelMatrix*vec4(aPosition,1);    vCoordinate=aCoordinate;    vec3 viewPos = vec3(uViewMatrix*uModelMatrix*vec4(aPosition,1));    float eyeDist = length(viewPos);    float fogIntensity=1.0;    fogIntensity=(eyeDist-uFogStart)/(uFogEnd-uFogStart)*uFogDensity;    fogIntensity=clamp(fogIntensity,0.0,1.0);    vFogIntensity=vec3(fogIntensity,fogIntensity,fogIntensity);}";

    public FogShaderProgram() {
        this.initialized = false;
    }

    /**
     * Returns the GL shader name, or 0 when compilation fails, in which case the shader object has
     * already been deleted.
     */
    public int compileShader(int type, String shaderCode) {
        int vid = GLES20.glCreateShader(type);
        GLES20.glShaderSource(vid, shaderCode);
        GLES20.glCompileShader(vid);
        int[] vtemp = new int[1];
        GLES20.glGetShaderiv(vid, GLES20.GL_COMPILE_STATUS, vtemp, 0);
        if (vtemp[0] == 0) {
            GLES20.glDeleteShader(vid);
            return 0;
        }
        return vid;
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // Clears the stored ids and the initialized flag before building again, so the next bind
        // redoes the location lookups against the new program.
        releaseResources(gl);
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
        vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, this.vertexShaderSource);
        fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentShaderSource);
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);
        GLES20.glLinkProgram(programId);
        int[] vtemp = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, vtemp, 0);
        // On link failure the program is deleted and programId becomes 0, so glUseProgram in bind
        // then selects no program.
        if (vtemp[0] == 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void setScene(GL10 gl, int depthTex, float[] projMatrix, float[] projLightMatrix, float[] viewMatrix, float[] lightMatrix, Geometry.Point3 camera, Vector<Geometry.Vector3> lights) {
        // Writes into whatever program is current, so a bind must come first; the remaining
        // arguments are not used by this shader.
        GLES20.glUniformMatrix4fv(projMatrixLocation, 1, false, projMatrix, 0);
        GLES20.glUniformMatrix4fv(viewMatrixLocation, 1, false, viewMatrix, 0);
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void draw(GL10 gl, float[] modelMatrix) {
        GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, modelMatrix, 0);
        if (this.listener != null) {
            // Passes -1 as the normal location, since no normal location is looked up here.
            this.listener.drawTextured(gl, textureLocation, positionLocation, -1, coordinateLocation);
        }
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void renderMatrix(GL10 gl, float[] matrix) {
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void update(GL10 gl, float[] projMatrix, float[] viewMatrix) {
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable
    public void bind(GL10 gl) {
        // The fog uniforms are uploaded here, right after glUseProgram, because glUniform affects
        // only the program currently in use.
        if (!this.initialized) {
            this.initialized = true;
            GLES20.glUseProgram(programId);
            projMatrixLocation = GLES20.glGetUniformLocation(programId, "uProjMatrix");
            viewMatrixLocation = GLES20.glGetUniformLocation(programId, "uViewMatrix");
            modelMatrixLocation = GLES20.glGetUniformLocation(programId, "uModelMatrix");
            textureLocation = GLES20.glGetUniformLocation(programId, "uTexture");
            positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
            coordinateLocation = GLES20.glGetAttribLocation(programId, "aCoordinate");
            fogDensityLocation = GLES20.glGetUniformLocation(programId, "uFogDensity");
            fogStartLocation = GLES20.glGetUniformLocation(programId, "uFogStart");
            fogEndLocation = GLES20.glGetUniformLocation(programId, "uFogEnd");
            fogColorLocation = GLES20.glGetUniformLocation(programId, "uFogColor");
            GLES20.glUniform1f(fogDensityLocation, this.fogDensity);
            GLES20.glUniform1f(fogStartLocation, this.fogStart);
            GLES20.glUniform1f(fogEndLocation, this.fogEnd);
            GLES20.glUniform3f(fogColorLocation, this.fogColor[0], this.fogColor[1], this.fogColor[2]);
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

    public void releaseResources(GL10 gl) {
        // Each id is deleted only when it differs from -1 and is then reset to -1, so a second
        // call deletes nothing.
        if (programId != -1) {
            GLES20.glDeleteProgram(programId);
            programId = -1;
        }
        if (vertexShaderId != -1) {
            GLES20.glDeleteShader(vertexShaderId);
            vertexShaderId = -1;
        }
        if (fragmentShaderId != -1) {
            GLES20.glDeleteShader(fragmentShaderId);
            fragmentShaderId = -1;
        }
        this.initialized = false;
    }
}
