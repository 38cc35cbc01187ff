/*
 * Turns the first measurement's floor corners into textured wall quads and draws them with a GLES
 * 2 shader from an orbit camera. createProgram must run first, on the thread that owns the GL
 * context. It builds the program, looks up the attribute and uniform locations, and makes the one
 * texture handle that loadTexture and draw then bind. updateBuffers fills the vertex data and the
 * room centre. updateViewMatrices turns the App singleton's gridSize, pitch, offset and screen
 * size into mvpMatrix, then draws.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import app.measure.Measurement;
import app.measure.PlacedItem;

import com.soltavan.plan.app.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the plan in 3D: one textured quad per wall, built from the floor corners and the wall
 * height, seen from an orbit around the room. The texture is the overview, the walls unrolled
 * left to right, so each wall shows its own part of it.
 */
public class PointCloudRenderer {
    /**
     * Each vertex is five floats, 20 bytes, with the position at float 0 and the texture
     * coordinate at float 3; draw uses this stride for both attribute pointers.
     */
    private static final int FLOATS_PER_VERTEX = 5; // x, y, z, u, v
    private static final int STRIDE = FLOATS_PER_VERTEX * 4;

    /** Six vertices, two triangles, per wall. */
    public float[] vertices = new float[0];
    /**
     * There is no model matrix because the vertices are already in the floor's world coordinates,
     * so mvpMatrix is just projection times view.
     */
    public final float[] viewMatrix = new float[16];
    public final float[] projectionMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];

    private final App app = App.getInstance();
    private final int[] textures = new int[1];
    private FloatBuffer vertexBuffer;
    /**
     * Compared by reference, so a rebuild happens only when App hands back a different Measurement
     * object.
     */
    private Measurement builtFloor;
    private int program;
    private int positionAttribute;
    private int texCoordAttribute;
    private int mvpUniform;
    private int textureUniform;
    /**
     * Middle of the corners' x and z box and of the wall height. updateBuffers sets it and the
     * view orbits around it, so it stays at zero until a floor is built.
     */
    private float centerX;
    private float centerY;
    private float centerZ;

    public void createProgram(Context context) throws IOException {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, readAsset(context, "shaders/wall.vert"));
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, readAsset(context, "shaders/wall.frag"));
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Locations can only be looked up after linking, and the names must match those in the
        // shader assets.
        positionAttribute = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordAttribute = GLES20.glGetAttribLocation(program, "a_TexCoord");
        mvpUniform = GLES20.glGetUniformLocation(program, "u_ModelViewProjection");
        textureUniform = GLES20.glGetUniformLocation(program, "u_Texture");
        GLES20.glGenTextures(1, textures, 0);
    }

    /**
     * Binds the one texture made in createProgram and uploads the bitmap into it. Clamping keeps u
     * = 0 and u = 1, the outer ends of the first and last wall, from sampling the opposite edge of
     * the image.
     */
    public void loadTexture(Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The pixels are in GL once texImage2D returns, so the bitmap is freed here and the caller
        // must not use it afterwards.
        bitmap.recycle();
    }

    /**
     * Rebuilds the wall quads from the floor. Wall tn runs from corner tn to tn+1, and its u range
     * is where drawOverview puts it: the walls before it over the total length. A plan that is
     * already built is kept.
     */
    public void updateBuffers() {
        Measurement floor = app.getFirstMeasure();
        // Fewer than two points cannot make a wall; in that case, and while no floor exists, any
        // earlier buffers stay in use.
        if (floor == null || floor == builtFloor || floor.countPoints() < 2)
            return;
        builtFloor = floor;
        float totalLength = app.getTotalLength();
        // A closed floor ends with a copy of its first corner, so n points give n - 1 walls: five
        // points for a square give four quads of six vertices each.
        int walls = floor.countPoints() - 1;
        float[] data = new float[walls * 6 * FLOATS_PER_VERTEX];
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        // The whole floor is taken at the height of its first corner, and every wall rises
        // wallHeight above it.
        float floorY = floor.getPoint(0).getY();
        float topY = floorY + app.wallHeight;
        float dx = 0;
        int k = 0;
        for (int tn = 0; tn < walls; tn++) {
            PlacedItem p0 = floor.getPoint(tn);
            PlacedItem p1 = floor.getPoint(tn + 1);
            // u grows with the length stored on each wall's end corner: walls of 3, 4 and 5 m over
            // a total of 12 give u ranges 0 to 0.25, 0.25 to 0.583 and 0.583 to 1.
            float u0 = dx / totalLength;
            dx += p1.length;
            float u1 = dx / totalLength;
            // Texture rows run down from the top of the overview, so the top edge is v = 0.
            float[][] quad = {
                    {p0.getX(), topY, p0.getZ(), u0, 0f},
                    {p0.getX(), floorY, p0.getZ(), u0, 1f},
                    {p1.getX(), floorY, p1.getZ(), u1, 1f},
                    {p0.getX(), topY, p0.getZ(), u0, 0f},
                    {p1.getX(), floorY, p1.getZ(), u1, 1f},
                    {p1.getX(), topY, p1.getZ(), u1, 0f}};
            for (float[] vertex : quad) {
                System.arraycopy(vertex, 0, data, k, FLOATS_PER_VERTEX);
                k += FLOATS_PER_VERTEX;
            }
            // The bounds take each wall's start corner, which on a closed floor covers every
            // corner.
            minX = Math.min(minX, p0.getX());
            maxX = Math.max(maxX, p0.getX());
            minZ = Math.min(minZ, p0.getZ());
            maxZ = Math.max(maxZ, p0.getZ());
        }
        centerX = (minX + maxX) / 2f;
        centerY = (floorY + topY) / 2f;
        centerZ = (minZ + maxZ) / 2f;
        vertices = data;
        // GL reads client-side vertex arrays from native memory, so the buffer must be direct and
        // in native byte order; position(0) leaves it ready for draw.
        vertexBuffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(data).position(0);
    }

    /**
     * Looks at the room's centre from gridSize away, tilted by pitch (-90 looks straight down) and
     * turned by offset degrees, then draws the walls.
     */
    public void updateViewMatrices() {
        // Each Matrix call multiplies on the right, so vertices take these steps from the bottom
        // up. First the room centre moves to the origin, then it turns by offset about y and tilts
        // by pitch about x, and finally it is pushed gridSize away along -z.
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.translateM(viewMatrix, 0, 0f, 0f, -app.gridSize);
        Matrix.rotateM(viewMatrix, 0, -app.pitch, 1f, 0f, 0f);
        Matrix.rotateM(viewMatrix, 0, app.offset, 0f, 1f, 0f);
        Matrix.translateM(viewMatrix, 0, -centerX, -centerY, -centerZ);
        // Before the screen size is known the height is zero, and an aspect of 1 avoids dividing
        // by it. The projection is a 45-degree vertical field with near 0.1 and far 1000.
        float aspect = app.screenHeight > 0 ? (float) app.screenWidth / app.screenHeight : 1f;
        Matrix.perspectiveM(projectionMatrix, 0, 45f, aspect, 0.1f, 1000f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        draw();
    }

    private void draw() {
        // Nothing is drawn until updateBuffers has built a floor.
        if (vertexBuffer == null)
            return;
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glUniform1i(textureUniform, 0);
        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvpMatrix, 0);
        // Each pointer takes the buffer's position at the time of its call: 0 for x, y, z and 3
        // for u, v, both stepping 20 bytes per vertex.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 3, GLES20.GL_FLOAT, false, STRIDE, vertexBuffer);
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(texCoordAttribute, 2, GLES20.GL_FLOAT, false, STRIDE, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        GLES20.glEnableVertexAttribArray(texCoordAttribute);
        // The count is vertices.length / 5, six vertices per wall.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.length / FLOATS_PER_VERTEX);
        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(texCoordAttribute);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static String readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Bytes are gathered in 1 KB chunks and decoded only at the end, so a UTF-8 character
            // split between two reads still decodes whole.
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
