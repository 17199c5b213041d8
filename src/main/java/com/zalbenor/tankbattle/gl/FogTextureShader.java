/*
 * Draws textured geometry with distance fog, using one GLSL program that load builds, bind sets
 * up, and setScene and draw feed each frame. load compiles and links the two shaders. bind makes
 * the program current, looks up every uniform and attribute location, and uploads the fixed fog
 * settings once. setScene writes the projection and view matrices, and draw writes the model
 * matrix before passing the texture and attribute locations to the listener, which issues the
 * actual draw. The uniformsBound flag is the state shared between bind, unbind and
 * releaseResources.
 */
package com.zalbenor.tankbattle.gl;

import android.opengl.GLES20;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FogTextureShader implements Renderable
{
	/**
	 * Handle -1 means not built yet, 0 means linking failed, and any other value is a linked
	 * program.
	 */
	protected int program = -1;

	protected int vertexShader = -1;
	protected int fragmentShader = -1;

	protected int projMatrixLoc = -1;
	protected int viewMatrixLoc = -1;
	protected int modelMatrixLoc = -1;
	protected int textureLoc = -1;
	protected int positionLoc = -1;
	protected int coordinateLoc = -1;
	
	protected int fogDensityLoc = -1;
	protected int fogStartLoc = -1;
	protected int fogEndLoc = -1;
	protected int fogColorLoc = -1;
	/**
	 * These fog values reach the shader only in bind. With them, a vertex 45 units away gets
	 * (45-10)/(80-10)*0.5 = 0.25 fog, and full fog is reached only at 150 units.
	 */
	private float fogStart = 10, fogEnd = 80, fogDensity = 0.5f;
	float[] fogColor = {0.8f, 0.9f, 1.0f};
	
	protected DrawListener callback = null;

	/**
	 * Fog here depends on the length of the clip-space position, w included, not on a view-space
	 * distance; uCamera is declared but never read.
	 */
	private String vertexSource = "precision highp float;"
		+ "  uniform mat4 uProjMatrix;"
		+ "uniform mat4 uViewMatrix;"
		+ "uniform mat4 uModelMatrix;"
		+ "uniform vec3 uCamera;"
		+ "uniform float uFogDensity;"
		+ "uniform float uFogStart;"
		+ "uniform float uFogEnd;"
		+ "attribute vec3 aPosition;"
		+ "attribute vec2 aCoordinate;"
		+ "varying vec2 vCoordinate;"
		+ "varying vec3 vFogIntensity;"
	
		+ "void main()"
		+ "{"
		+ "    gl_Position=uProjMatrix*uViewMatrix*uModelMatrix*vec4(aPosition,1);"
		+ "    vCoordinate=aCoordinate;"
		+ "    float eyeDist = length(gl_Position);"
		+ "    float fogIntensity=1.0;"
		+ "    fogIntensity=(eyeDist-uFogStart)/(uFogEnd-uFogStart)*uFogDensity;"
		+ "    fogIntensity=clamp(fogIntensity,0.0,1.0);"
		+ "    vFogIntensity=vec3(fogIntensity,fogIntensity,fogIntensity);"
		+ "}";
	
	/**
	 * The texture alpha is dropped: fog mixes only rgb, and the output alpha is always 1.
	 */
	private String fragmentSource = "precision highp float;"
		+ "uniform sampler2D uTexture;"
		+ "uniform vec3 uFogColor;"
		+ "varying vec2 vCoordinate;"
		+ "varying vec3 vFogIntensity;"
		+ "void main()"
		+ "{"
		+ "   vec4 color=texture2D(uTexture,vCoordinate);"
		+ "   vec3 color3 = mix(vec3(color), uFogColor, vFogIntensity);"
		+ "   gl_FragColor = vec4(color3, 1.0);"
		+ "}";

	/**
	 * On a failed compile it deletes the shader and returns 0, GL's reserved no-object name, so 0
	 * marks a failed build.
	 */
	public int compileShader(int kind, final String source) 
	{
		int shader = 0;

		shader = GLES20.glCreateShader(kind);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		int[] compileStatus = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

		if(compileStatus[0] == GLES20.GL_FALSE)
		{
			GLES20.glDeleteShader(shader);
			shader = 0;
		}

		return shader;
	}
	
	public FogTextureShader()
	{
		uniformsBound = false;
	}
	@Override
	public void setListener(DrawListener cb)
	{
		callback = cb;
	}
	
	@Override
	public void load(GL10 gl) 
	{
		// Any value other than -1 means the shaders already exist; releaseResources resets it to
		// -1 so that a later load builds again.
		if (vertexShader != -1)
			return;

		vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);

		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

		// On link failure program stays 0, so a later glUseProgram(0) selects no program.
		if(linkStatus[0] == 0)
		{
			GLES20.glDeleteProgram(program);
			program = 0;
		}
		
		// The first build is released before it is built again, so it does not leak.
		GLES20.glDeleteProgram(program);
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);

		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

		if(linkStatus[0] == 0)
		{
			GLES20.glDeleteProgram(program);
			program = 0;
		}
		
		return;
	}
	
	@Override
	public void setScene(GL10 gl, int depthTex, float[] projMatrix, float[] projLightMatrix, float[] viewMatrix, float[] lightMatrix, Geometry.Point3 camera, Vector<Geometry.Vector3> lights)
	{
		// Locations stay -1 until bind has run, and GL ignores uniform writes to location -1, so
		// bind must come first. This program does not use depthTex, the light matrices, the camera
		// or the lights.
		GLES20.glUniformMatrix4fv(projMatrixLoc, 1, false, projMatrix, 0);
		GLES20.glUniformMatrix4fv(viewMatrixLoc, 1, false, viewMatrix, 0);

	}

	@Override
    public void draw(GL10 gl, float[] modelMatrix)
	{
		
		// Uniform writes go to the current program, so bind must already have made this program
		// current.
		GLES20.glUniformMatrix4fv(modelMatrixLoc, 1, false, modelMatrix, 0);

		if (callback != null)
			callback.drawTextured(gl, textureLoc, positionLoc, -1, coordinateLoc);
	}
	
	@Override
	public void update(GL10 gl, float[] projMatrix, float[] viewMatrix)
	{
	}
	
	private boolean uniformsBound = false;
	@Override
	public void bind(GL10 gl)
    {
		// The early return also skips glUseProgram, so after the first bind the locations and fog
		// are not refreshed until unbind or releaseResources clears the flag.
		if (uniformsBound)
			return;
		uniformsBound = true;
		GLES20.glUseProgram(program);
		
		projMatrixLoc = GLES20.glGetUniformLocation(program, "uProjMatrix");
		viewMatrixLoc = GLES20.glGetUniformLocation(program, "uViewMatrix");
		modelMatrixLoc = GLES20.glGetUniformLocation(program, "uModelMatrix");
		textureLoc = GLES20.glGetUniformLocation(program, "uTexture");
		positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
		coordinateLoc = GLES20.glGetAttribLocation(program, "aCoordinate");
		
		fogDensityLoc = GLES20.glGetUniformLocation(program, "uFogDensity");
		fogStartLoc = GLES20.glGetUniformLocation(program, "uFogStart");
		fogEndLoc = GLES20.glGetUniformLocation(program, "uFogEnd");
		fogColorLoc = GLES20.glGetUniformLocation(program, "uFogColor");
		
		// Uniform values persist in the program object, so the fog settings are sent once here
		// rather than on every draw.
		GLES20.glUniform1f(fogDensityLoc, fogDensity);
		GLES20.glUniform1f(fogStartLoc, fogStart);
		GLES20.glUniform1f(fogEndLoc, fogEnd);
		GLES20.glUniform3f(fogColorLoc, fogColor[0],fogColor[1],fogColor[2]);
		
	}
	
	@Override
    public void renderMatrix(GL10 gl, float[] modelMatrix)
	{
	}

	@Override
	public void unbind(GL10 gl)
    {
		uniformsBound = false;
		// Clearing the flag makes the next bind look up the locations and upload the fog again.
		GLES20.glUseProgram(0);
	}
	
	@Override
	public void bindSimple(GL10 gl)
    {
	
	}
	
	/**
	 * The -1 checks skip handles that were never built. A handle left at 0 by a failed build is
	 * still passed to the delete calls, which GL ignores for 0.
	 */
	public void releaseResources(GL10 gl)
    {
        if (program != -1)
        {
            GLES20.glDeleteProgram(program);
            program = -1;
        }

        if (vertexShader != -1)
		{
			GLES20.glDeleteShader(vertexShader);
			vertexShader = -1;
		}

		if (fragmentShader != -1)
		{
			GLES20.glDeleteShader(fragmentShader);
			fragmentShader = -1;
		}

		uniformsBound = false;
    }
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		// releaseResources resets the handles to -1, which load's guard requires before it will
		// build again.
		releaseResources(gl);
		load(gl);
	}
}
