/*
 * Renders a shadow-mapped scene with two GLSL programs. The simple program is the depth pass:
 * bindSimple makes it current and looks up its locations, update sets its projection and view
 * matrices, and renderMatrix sets the model matrix and asks the listener to draw positions only.
 * The lit program is the final pass: bind makes it current, looks up its locations and uploads the
 * fog settings, setScene supplies the camera, light and shadow-map state, and draw sets the model
 * matrix and asks the listener for a textured draw. Two flags record which program has been set
 * up, and unbind clears both so the other pass can take over.
 */
package com.zalbenor.tankbattle.gl;

import android.opengl.GLES20;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ShadowShader implements Renderable
{
	/**
	 * The depth pass writes clip-space x, y and z straight into the colour, with no divide by w.
	 */
	protected String simpleVertexSource = "precision highp float;"
		+ "uniform mat4 uProjMatrix;"
		+ "uniform mat4 uViewMatrix;"
		+ "uniform mat4 uModelMatrix;"
		
		+ "attribute vec3 aPosition;"

		+ "varying vec4 vPosition;"
		
		+ "void main()"
		+ "{"
		+ "    gl_Position=uProjMatrix*uViewMatrix*uModelMatrix*vec4(aPosition,1);"
		+ "    vPosition = gl_Position;"
		+ "}";
	
	protected String simpleFragmentSource = "precision highp float;"
		+ "varying vec4 vPosition;"

		+ "void main()"
		+ "{"
		+ "   gl_FragColor = vec4(vPosition.x, vPosition.y, vPosition.z, 1.0);"
		+ "}";
	
	/**
	 * For these handles, as for the shaders, -1 means not built and 0 means linking failed.
	 */
	protected int simpleProgram = -1;
	protected int litProgram = -1;

	protected int simpleVertexShader = -1;
	protected int simpleFragmentShader = -1;
	protected int litVertexShader = -1;
	protected int litFragmentShader = -1;

	protected int projMatrixLoc = -1;
	protected int projLightMatrixLoc = -1;
	protected int viewMatrixLoc = -1;
	protected int lightMatrixLoc = -1;
	protected int modelMatrixLoc = -1;
	protected int lightLocationLoc = -1;
	protected int cameraLoc = -1;
	protected int textureLoc = -1;
	protected int depthTexLoc = -1;
	protected int positionLoc = -1;
	protected int normalLoc = -1;
	protected int coordinateLoc = -1;
	
	protected int simpleProjMatrixLoc = -1;
	protected int simpleViewMatrixLoc = -1;
	protected int simpleModelMatrixLoc = -1;
	protected int simplePositionLoc = -1;

	protected int fogDensityLoc = -1;
	protected int fogStartLoc = -1;
	protected int fogEndLoc = -1;
	protected int fogColorLoc = -1;
	/**
	 * setFogEnd can change fogEnd, but the fog values reach the lit program only in bind. With
	 * these values, a vertex 45 units from the eye gets (45-10)/(45-10)*0.5 = 0.5 fog, and full
	 * fog needs 80 units.
	 */
	protected float fogStart = 10, fogEnd = 45, fogDensity = 0.5f;
	protected float[] fogColor = {0.8f, 0.9f, 1.0f};

	protected DrawListener callback = null;
	
	/**
	 * Fog here uses the view-space distance of the vertex. vTexCoord is the vertex in the light's
	 * clip space, which the fragment shader turns into a shadow-map lookup. pointLight moves the
	 * normal into world space by transforming position plus normal and subtracting the transformed
	 * position, so the translation cancels out. Lighting is Blinn-Phong with a half vector and
	 * shininess 10, using fixed light colours: ambient 0.4, diffuse 0.7 and specular 0.3.
	 */
	protected String litVertexSource =
		"precision highp float;"
		+ "uniform mat4 uProjMatrix;"
		+ "uniform mat4 uProjLightMatrix;"
		+ "uniform mat4 uViewMatrix;"
		+ "uniform mat4 uLightMatrix;"
		+ "uniform mat4 uModelMatrix;"
		+ "uniform vec3 uLightLocation;"
		+ "uniform vec3 uCamera;"
		+ "uniform float uFogDensity;"
		+ "uniform float uFogStart;"
		+ "uniform float uFogEnd;"

		+ "attribute vec3 aPosition;"
		+ "attribute vec3 aNormal;"
		+ "attribute vec2 aCoordinate;"

		+ "varying vec2 vCoordinate;"
		+ "varying vec4 vTexCoord;"
		+ "varying vec4 ambient;"
		+ "varying vec4 diffuse;"
		+ "varying vec4 specular;"
		+ "varying vec3 vFogIntensity;"

		+ "void pointLight("
			+ "     in vec3 normal,"
			+ "     inout vec4 ambient,"
			+ "     inout vec4 diffuse,"
			+ "     inout vec4 specular,"
			+ "     in vec3 lightLocation,"
			+ "     in vec4 lightAmbient,"
			+ "     in vec4 lightDiffuse,"
			+ "     in vec4 lightSpecular"
			+ " ) {"
			+ "    ambient=lightAmbient;"
			+ "     vec3 normalTarget=aPosition+normal;"
			+ "     vec3 newNormal=(uModelMatrix*vec4(normalTarget,1)).xyz-(uModelMatrix*vec4(aPosition,1)).xyz;"
			+ "    newNormal=normalize(newNormal);"
			+ "     vec3 eye= uCamera-(uModelMatrix*vec4(aPosition,1)).xyz;"
			+ "     vec3 vp= lightLocation-(uModelMatrix*vec4(aPosition,1)).xyz;"
			+ "     float distance= dot(vp,vp);"
			+ "     eye=normalize(eye);"
			+ "    vp=normalize(vp);"
			+ "    vec3 halfVector=vp+eye;"
			+ "     halfVector=normalize(halfVector);"
			+ "    float shininess=10.0;"
			+ "     float nDotViewPosition=max(0.0,dot(newNormal,vp));"
			+ "     diffuse=lightDiffuse*nDotViewPosition;"
			+ "     float nDotViewHalfVector=dot(newNormal,halfVector);"
			+ "     float powerFactor=pow(max(0.0,nDotViewHalfVector),shininess);"
			+ "     specular=lightSpecular*powerFactor;"
			+ " } "
		+ "void main()"
		+ "{"

		+ "    gl_Position=uProjMatrix*uViewMatrix*uModelMatrix*vec4(aPosition,1);"
		+ "    vCoordinate=aCoordinate;"

		+ "    vec4 ambientTemp, diffuseTemp, specularTemp;"

		+ "     vec3 viewPos = vec3(uViewMatrix*uModelMatrix*vec4(aPosition,1));"
		+ "    float eyeDist = length(viewPos);"
		+ "    float fogIntensity=1.0;"
		+ "    fogIntensity=(eyeDist-uFogStart)/(uFogEnd-uFogStart)*uFogDensity;"
		+ "    fogIntensity=clamp(fogIntensity,0.0,1.0);"
		+ "    vFogIntensity=vec3(fogIntensity,fogIntensity,fogIntensity);"

		+ "    vTexCoord = uProjLightMatrix*uLightMatrix*uModelMatrix*vec4(aPosition,1);"

		+ "    pointLight(normalize(aNormal), ambientTemp, diffuseTemp, specularTemp, uLightLocation, vec4(0.4,0.4,0.4,1.0), vec4(0.7,0.7,0.7,1.0), vec4(0.3,0.3,0.3,1.0));"
		
		+ "     ambient=ambientTemp;"
		+ "     diffuse=diffuseTemp;"
		+ "     specular=specularTemp;"
		+ " }";

	/**
	 * ShadowCalculation divides by w, maps -1..1 to 0..1, and lowers the depth by 0.0005. It then
	 * takes nine samples one texel apart in a 2048 by 2048 map, adding 1 for each where the
	 * fragment is deeper than the sample plus 0.0001. Dividing the count by 18 keeps shadow
	 * between 0 and 0.5. A fully shadowed fragment with full diffuse 0.7 and no specular therefore
	 * keeps 0.4 + 0.5*0.7 = 0.75 of its texture colour.
	 */
	protected String litFragmentSource = "precision highp float;"
		+ "uniform sampler2D uTexture;"
		+ "uniform sampler2D uDepthTex;"
		+ "uniform vec3 uFogColor;"
		+ "varying vec2 vCoordinate;"
		+ "varying vec4 ambient;"
		+ "varying vec4 diffuse;"
		+ "varying vec4 specular;"
		+ "varying vec4 vTexCoord;"
		+ "varying vec3 vFogIntensity;"

		+ "float ShadowCalculation(vec4 fragPosLightSpace) {"
		+ "    vec3 projLightCoords = fragPosLightSpace.xyz / fragPosLightSpace.w;"
		+ "    projLightCoords = projLightCoords * 0.5 + 0.5;"
		+ "    float currentDepth = projLightCoords.z - 0.0005;"
		+ "    float shadow = 0.0;"
		// PCF
		+ "     vec2 texelSize = 1.0 / vec2(2048.0, 2048.0);"
		+ "     for (int x=-1; x <= 1; ++x) {"
		+ "       for (int y=-1; y <= 1; ++y) {"
		+ "           float pcfDepth = texture2D(uDepthTex, projLightCoords.xy + vec2(x, y)*texelSize).r;"
		+ "            shadow += currentDepth > (pcfDepth+0.0001)  ? 1.0 : 0.0;"
		+ "       }"
		+ "    }"
		+ "   shadow = shadow/18.0;"
		// Keep the shadow at 0.0 when outside the far_plane region of the light's frustum.
		+ "    if (projLightCoords.z < 0.0 || projLightCoords.z > 1.0 || projLightCoords.x < 0.0 || projLightCoords.x > 1.0 || projLightCoords.y < 0.0 || projLightCoords.y > 1.0)"
		+ "        shadow = 0.0;"
		+ "    return shadow;"
		+ "}"

		+ "void main()"
		+ "{"
		+ "   vec4 color=texture2D(uTexture,vCoordinate);"
		+ "   float shadow = ShadowCalculation(vTexCoord);"
		+ "   color = color*(ambient+(1.0 - shadow)*(diffuse+specular));"
		+ "   vec3 color3 = mix(vec3(color), uFogColor, vFogIntensity);"
		+ "   gl_FragColor = vec4(color3, 1.0);"
		+ "}";

	/**
	 * On a failed compile it deletes the shader and returns 0, GL's reserved no-object name; load
	 * does not check the result.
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
	
	public ShadowShader()
	{
		litUniformsBound = false;
		simpleUniformsBound = false;
	}
	
	/**
	 * The new value takes effect the next time bind uploads fog. After the first bind, that needs
	 * unbind or releaseResources to clear litUniformsBound first.
	 */
	public void setFogEnd(float fog_end)
	{
		fogEnd = fog_end;
	}
	
	@Override
	public void setListener(DrawListener cb)
	{
		callback = cb;
	}
	
	@Override
	public void load(GL10 gl) 
	{
		// Only the simple vertex shader handle is checked. releaseResources resets all handles to
		// -1, so the next load rebuilds both programs.
		if (simpleVertexShader != -1)
			return;

		simpleVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, simpleVertexSource);
		simpleFragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, simpleFragmentSource);

		simpleProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(simpleProgram, simpleVertexShader);
		GLES20.glAttachShader(simpleProgram, simpleFragmentShader);
		GLES20.glLinkProgram(simpleProgram);

		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(simpleProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);

		if(linkStatus[0] == 0)
		{
			GLES20.glDeleteProgram(simpleProgram);
			simpleProgram = 0;
		}
		
		// The lit program is built even if the simple one failed; each failure leaves only its own
		// program at 0.
		litVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, litVertexSource);
		litFragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, litFragmentSource);

		litProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(litProgram, litVertexShader);
		GLES20.glAttachShader(litProgram, litFragmentShader);
		GLES20.glLinkProgram(litProgram);

		GLES20.glGetProgramiv(litProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);

		if(linkStatus[0] == 0)
		{
			GLES20.glDeleteProgram(litProgram);
			litProgram = 0;
		}
		
		return;
	}
	
	@Override
	public void setScene(GL10 gl, int depthTex, float[] projMatrix, float[] projLightMatrix, float[] viewMatrix, float[] lightMatrix, Geometry.Point3 camera, Vector<Geometry.Vector3> lights)
	{
		// These locations come from bind, so the lit program must be current. Before bind they are
		// -1, and GL ignores the writes.
		GLES20.glUniformMatrix4fv(projMatrixLoc, 1, false, projMatrix, 0);
		GLES20.glUniformMatrix4fv(projLightMatrixLoc, 1, false, projLightMatrix, 0);
		GLES20.glUniformMatrix4fv(viewMatrixLoc, 1, false, viewMatrix, 0);
		GLES20.glUniformMatrix4fv(lightMatrixLoc, 1, false, lightMatrix, 0);
		
		GLES20.glUniform3f(cameraLoc, camera.values[0],camera.values[1],camera.values[2]);
        // Every light writes the same single uniform, so only the last light in the vector stays
        // in the shader; an empty vector leaves the previous value in place.
        for (int len = 0; len < lights.size(); len ++)
        {
			Geometry.Vector3 vec = lights.get(len);
			GLES20.glUniform3f(lightLocationLoc, vec.values[0],vec.values[1],vec.values[2]);
        }
        
		// The shadow map goes on texture unit 1, and uDepthTex is set to read unit 1. Unit 1 is
		// still active when this returns, so later texture binds land there unless the caller
		// switches units.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glUniform1i(depthTexLoc, 1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, depthTex);
	}
	

	@Override
    public void draw(GL10 gl, float[] modelMatrix)
	{
		// Needs the lit program current; the listener gets all four locations, including aNormal
		// for lighting.
		GLES20.glUniformMatrix4fv(modelMatrixLoc, 1, false, modelMatrix, 0);
		

		if (callback != null)
			callback.drawTextured(gl, textureLoc, positionLoc, normalLoc, coordinateLoc);
	}
	
	/**
	 * These locations belong to the simple program, so it must be current, as bindSimple() makes it.
	 */
	@Override
	public void update(GL10 gl, float[] projMatrix, float[] viewMatrix)
	{

		GLES20.glUniformMatrix4fv(simpleProjMatrixLoc, 1, false, projMatrix, 0);
		GLES20.glUniformMatrix4fv(simpleViewMatrixLoc, 1, false, viewMatrix, 0);
	}
	
	private boolean litUniformsBound = false;
	@Override
	public void bind(GL10 gl)
    {
		// When litUniformsBound is already set, glUseProgram is skipped as well, so switching back
		// from the simple program needs unbind first.
		if (litUniformsBound)
			return;
		litUniformsBound = true;
		GLES20.glUseProgram(litProgram);
		
		projMatrixLoc = GLES20.glGetUniformLocation(litProgram, "uProjMatrix");
		projLightMatrixLoc = GLES20.glGetUniformLocation(litProgram, "uProjLightMatrix");
		viewMatrixLoc = GLES20.glGetUniformLocation(litProgram, "uViewMatrix");
		lightMatrixLoc = GLES20.glGetUniformLocation(litProgram, "uLightMatrix");
		modelMatrixLoc = GLES20.glGetUniformLocation(litProgram, "uModelMatrix");
		lightLocationLoc = GLES20.glGetUniformLocation(litProgram, "uLightLocation");
		cameraLoc = GLES20.glGetUniformLocation(litProgram, "uCamera");
		textureLoc = GLES20.glGetUniformLocation(litProgram, "uTexture");
		depthTexLoc = GLES20.glGetUniformLocation(litProgram, "uDepthTex");
		positionLoc = GLES20.glGetAttribLocation(litProgram, "aPosition");
		normalLoc = GLES20.glGetAttribLocation(litProgram, "aNormal");
		coordinateLoc = GLES20.glGetAttribLocation(litProgram, "aCoordinate");
		
		fogDensityLoc = GLES20.glGetUniformLocation(litProgram, "uFogDensity");
		fogStartLoc = GLES20.glGetUniformLocation(litProgram, "uFogStart");
		fogEndLoc = GLES20.glGetUniformLocation(litProgram, "uFogEnd");
		fogColorLoc = GLES20.glGetUniformLocation(litProgram, "uFogColor");
		
		// Uniform values persist in the lit program object, so fog is sent once here rather than
		// on every draw.
		GLES20.glUniform1f(fogDensityLoc, fogDensity);
		GLES20.glUniform1f(fogStartLoc, fogStart);
		GLES20.glUniform1f(fogEndLoc, fogEnd);
		GLES20.glUniform3f(fogColorLoc, fogColor[0],fogColor[1],fogColor[2]);
	}
	
	@Override
    public void renderMatrix(GL10 gl, float[] modelMatrix)
	{
		// Needs the simple program current, as set by bindSimple. The listener gets only the
		// position location, because the depth pass reads no normals or texture coordinates.
		GLES20.glUniformMatrix4fv(simpleModelMatrixLoc, 1, false, modelMatrix, 0);

		if (callback != null)
			callback.drawSimple(gl, simplePositionLoc);
	}

	/**
	 * Clearing both flags makes the next bind() or bindSimple() query locations again and upload fog
	 * again.
	 */
	@Override
	public void unbind(GL10 gl)
    {
		simpleUniformsBound = false;
		litUniformsBound = false;
		GLES20.glUseProgram(0);
	}
	
	private boolean simpleUniformsBound = false;
	@Override
	public void bindSimple(GL10 gl)
    {
		// As in bind, a set flag also skips glUseProgram, so moving from the lit program to this
		// one needs unbind first.
		if (simpleUniformsBound)
			return;
		simpleUniformsBound = true;
		GLES20.glUseProgram(simpleProgram);

		simpleProjMatrixLoc = GLES20.glGetUniformLocation(simpleProgram, "uProjMatrix");
		simpleViewMatrixLoc = GLES20.glGetUniformLocation(simpleProgram, "uViewMatrix");
		simpleModelMatrixLoc = GLES20.glGetUniformLocation(simpleProgram, "uModelMatrix");
		simplePositionLoc = GLES20.glGetAttribLocation(simpleProgram, "aPosition");
	}
	
	/**
	 * Resets every handle to -1 and clears both flags, so load's guard and both bind methods start
	 * fresh. Handles left at 0 by a failed build still go to the delete calls, which GL ignores
	 * for 0.
	 */
	public void releaseResources(GL10 gl)
    {
        if (litProgram != -1)
        {
            GLES20.glDeleteProgram(litProgram);
            litProgram = -1;
        }

        if (litVertexShader != -1)
        {
            GLES20.glDeleteShader(litVertexShader);
            litVertexShader = -1;
        }

        if (litFragmentShader != -1)
        {
            GLES20.glDeleteShader(litFragmentShader);
            litFragmentShader = -1;
        }

        if (simpleProgram != -1)
        {
            GLES20.glDeleteProgram(simpleProgram);
            simpleProgram = -1;
        }

        if (simpleVertexShader != -1)
        {
            GLES20.glDeleteShader(simpleVertexShader);
            simpleVertexShader = -1;
        }

        if (simpleFragmentShader != -1)
        {
            GLES20.glDeleteShader(simpleFragmentShader);
            simpleFragmentShader = -1;
        }
        litUniformsBound = false;
		simpleUniformsBound = false;
    }
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		// releaseResources must run first, since load returns at once while simpleVertexShader is
		// not -1.
		releaseResources(gl);
		load(gl);
	}
}
