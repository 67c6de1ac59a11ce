package com.renriza.im;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.renriza.mobilesdk.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2.0 renderer of the live video: takes I420 frames (Y w*h, then U and V w/2*h/2),
 * uploads the three planes as luminance textures and draws them on a full-view quad with a
 * YUV to RGB fragment shader. The quad's texture coordinates are the shared static array of
 * getCoordVertices, which the digital pan/zoom code rewrites in place (through the
 * OnTransctPTZListener called before each draw) to show a part of the frame.
 */
public class MyGLRenderer implements GLSurfaceView.Renderer {

	/**
	 * Called on the GL thread before each draw, so the pan/zoom code can update getCoordVertices.
	 */
	public interface OnTransctPTZListener {
		void transctPTZ();
	}

	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTexCoord;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  gl_Position = aPosition;\n" +
			"  vTexCoord = aTexCoord;\n" +
			"}\n";

	// BT.601 limited range, as produced by the H.264 decoder.
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTexCoord;\n" +
			"uniform sampler2D yTexture;\n" +
			"uniform sampler2D uTexture;\n" +
			"uniform sampler2D vTexture;\n" +
			"void main() {\n" +
			"  float y = 1.164 * (texture2D(yTexture, vTexCoord).r - 0.0625);\n" +
			"  float u = texture2D(uTexture, vTexCoord).r - 0.5;\n" +
			"  float v = texture2D(vTexture, vTexCoord).r - 0.5;\n" +
			"  gl_FragColor = vec4(clamp(y + 1.596 * v, 0.0, 1.0),\n" +
			"                      clamp(y - 0.391 * u - 0.813 * v, 0.0, 1.0),\n" +
			"                      clamp(y + 2.018 * u, 0.0, 1.0),\n" +
			"                      1.0);\n" +
			"}\n";

	/** Quad corners in clip space, as a triangle strip: bottom-left, bottom-right, top-left, top-right. */
	private static final float[] SQUARE_VERTICES = {
			-1.0f, -1.0f,
			1.0f, -1.0f,
			-1.0f, 1.0f,
			1.0f, 1.0f,
	};

	/**
	 * Texture coordinates of the quad corners, same order. Texture row 0 is the top of the frame,
	 * so the full frame is {0,1, 1,1, 0,0, 1,0}: [0] is the left edge, [2] the right edge, [1] the
	 * bottom and [5] the top of the visible part. Changed in place by the digital pan/zoom code.
	 */
	private static final float[] coordVertices = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f,
	};

	/** The quad drawn now: SQUARE_VERTICES unless a subclass moves it with setQuad. */
	private final float[] quadVertices = SQUARE_VERTICES.clone();

	private OnTransctPTZListener mCallback = null;

	private final FloatBuffer vertexBuffer;
	private final FloatBuffer texCoordBuffer;

	private int program = 0;
	private int positionHandle;
	private int texCoordHandle;
	private final int[] samplerHandles = new int[3];
	private final int[] textures = new int[3];

	// The latest frame, written by setYuvData on the decoder thread and read on the GL thread.
	private final Object frameLock = new Object();
	private ByteBuffer yPlane, uPlane, vPlane;
	private int frameWidth = 0, frameHeight = 0;
	private boolean frameChanged = false;
	private boolean hasFrame = false;

	// Size the textures were last allocated with on the GL side.
	private int texWidth = 0, texHeight = 0;

	public MyGLRenderer() {
		vertexBuffer = newFloatBuffer(SQUARE_VERTICES.length);
		texCoordBuffer = newFloatBuffer(coordVertices.length);
	}

	/** Places the quad's edges, in clip space (the view spans -1..1). */
	protected void setQuad(float left, float right, float top, float bottom) {
		synchronized (quadVertices) {
			setRect(quadVertices, left, right, top, bottom);
		}
	}

	/** Writes a rectangle's corners into vertices in the quad's order: bottom-left, bottom-right, top-left, top-right. */
	public static void setRect(float[] vertices, float left, float right, float top, float bottom) {
		vertices[0] = left;
		vertices[1] = bottom;
		vertices[2] = right;
		vertices[3] = bottom;
		vertices[4] = left;
		vertices[5] = top;
		vertices[6] = right;
		vertices[7] = top;
	}

	public static float[] getCoordVertices() {
		return coordVertices;
	}

	public void setmCallback(OnTransctPTZListener callback) {
		mCallback = callback;
	}

	/**
	 * Takes a copy of one I420 frame; it is drawn on the next render.
	 *
	 * @param size the number of valid bytes in yuv, at least width * height * 3 / 2
	 */
	public void setYuvData(byte[] yuv, int size, int width, int height) {
		if (yuv == null || width <= 0 || height <= 0) {
			return;
		}
		int ySize = width * height;
		int cWidth = (width + 1) / 2;
		int cSize = cWidth * ((height + 1) / 2);
		if (size < ySize + 2 * cSize || yuv.length < ySize + 2 * cSize) {
			LogUtils.println("MyGLRenderer: short YUV frame, size=" + size + " for " + width + "x" + height);
			return;
		}

		synchronized (frameLock) {
			if (yPlane == null || width != frameWidth || height != frameHeight) {
				yPlane = ByteBuffer.allocateDirect(ySize);
				uPlane = ByteBuffer.allocateDirect(cSize);
				vPlane = ByteBuffer.allocateDirect(cSize);
				frameWidth = width;
				frameHeight = height;
			}
			yPlane.clear();
			yPlane.put(yuv, 0, ySize).position(0);
			uPlane.clear();
			uPlane.put(yuv, ySize, cSize).position(0);
			vPlane.clear();
			vPlane.put(yuv, ySize + cSize, cSize).position(0);
			frameChanged = true;
			hasFrame = true;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		if (program == 0) {
			return;
		}
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
		samplerHandles[0] = GLES20.glGetUniformLocation(program, "yTexture");
		samplerHandles[1] = GLES20.glGetUniformLocation(program, "uTexture");
		samplerHandles[2] = GLES20.glGetUniformLocation(program, "vTexture");

		GLES20.glGenTextures(3, textures, 0);
		for (int i = 0; i < 3; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		// Plane rows are tightly packed, and the chroma width need not be a multiple of 4.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

		// A new context has empty textures: upload the last frame again on the next draw.
		texWidth = 0;
		texHeight = 0;
		synchronized (frameLock) {
			frameChanged = hasFrame;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (program == 0) {
			return;
		}

		synchronized (frameLock) {
			if (!hasFrame) {
				return;
			}
			if (frameChanged) {
				uploadPlanes();
				frameChanged = false;
			}
		}

		if (mCallback != null) {
			mCallback.transctPTZ();
		}
		texCoordBuffer.put(coordVertices).position(0);
		synchronized (quadVertices) {
			vertexBuffer.put(quadVertices).position(0);
		}

		GLES20.glUseProgram(program);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoordHandle);

		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glUniform1i(samplerHandles[i], i);
		}

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordHandle);
	}

	/** Called with frameLock held. */
	private void uploadPlanes() {
		int cWidth = (frameWidth + 1) / 2;
		int cHeight = (frameHeight + 1) / 2;
		boolean realloc = (frameWidth != texWidth || frameHeight != texHeight);

		uploadPlane(textures[0], yPlane, frameWidth, frameHeight, realloc);
		uploadPlane(textures[1], uPlane, cWidth, cHeight, realloc);
		uploadPlane(textures[2], vPlane, cWidth, cHeight, realloc);

		texWidth = frameWidth;
		texHeight = frameHeight;
	}

	private void uploadPlane(int texture, ByteBuffer plane, int width, int height, boolean realloc) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		plane.position(0);
		if (realloc) {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
					GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
		} else {
			GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
					GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
		}
	}

	private static FloatBuffer newFloatBuffer(int count) {
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	private static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (vertexShader == 0 || fragmentShader == 0) {
			return 0;
		}

		int prog = GLES20.glCreateProgram();
		GLES20.glAttachShader(prog, vertexShader);
		GLES20.glAttachShader(prog, fragmentShader);
		GLES20.glLinkProgram(prog);
		int[] status = new int[1];
		GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			LogUtils.println("MyGLRenderer: link failed: " + GLES20.glGetProgramInfoLog(prog));
			GLES20.glDeleteProgram(prog);
			return 0;
		}
		return prog;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			LogUtils.println("MyGLRenderer: shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}
}
