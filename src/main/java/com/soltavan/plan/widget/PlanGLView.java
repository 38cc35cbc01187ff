/*
 * A GLSurfaceView that acts as its own renderer, drawing a PointCloudRenderer scene continuously
 * with GLES 2. When the surface is created it builds the scene program and renders the floor
 * plan's overview into a bitmap that is loaded as a texture. Other threads request a screenshot
 * with queueSave. The GL thread takes the request in onDrawFrame, reads back the framebuffer at
 * the viewWidth by viewHeight size recorded in onSurfaceChanged, stamps a title, and hands the
 * bitmap to a BitmapSaveTask on a new thread.
 */
package com.soltavan.plan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.Toast;

import app.floorplan.render.FloorPlanRenderer;
import app.measure.LabelItem;
import app.platform.DisplayRotationTracker;
import app.render.PointCloudRenderer;
import app.scene.Utils;

import com.soltavan.plan.R;
import com.soltavan.plan.activity.BaseStackActivity;
import com.soltavan.plan.app.App;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class PlanGLView extends GLSurfaceView
    implements GLSurfaceView.Renderer {

    // Storing the rendered surface's width and height.
    private int viewWidth;
    private int viewHeight;
    /**
     * Holds at most 256 requests; offer returns false and drops the request when full, and
     * queueSave ignores that result.
     */
    public final BlockingQueue<LabelItem> messageQueue = new ArrayBlockingQueue<>(256);
    Context context;
    App app;
    private DisplayRotationTracker displayRotationTracker;

    public PlanGLView(Context context){
        super(context);
        this.setupView(context);
    }

    public final PointCloudRenderer glScene = new PointCloudRenderer();

    public void queueSave(String name, int method){
        // R.id.btn_save marks the request kind, and the save method travels in the item's count
        // field.
        this.messageQueue.offer(new LabelItem(R.id.btn_save, name, method));
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        try{
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
            glScene.updateBuffers();
            glScene.updateViewMatrices();
            // At most one queued item is handled per frame, after the frame is drawn.
            drainQueue();
        }catch (Exception ex){
            // A failing frame is logged, and rendering carries on with the next frame.
            Utils.logError(ex.getMessage());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        displayRotationTracker.setViewport(width, height);
        GLES20.glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;
        Utils.logWarn("viewport %d %d ", width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {

                // Set the background color to dark gray ( rgba ).
            GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);

            // Prepare the rendering objects.

            this.glScene.createProgram(this.context);

            EGL10 egl = (EGL10) EGLContext.getEGL();
            javax.microedition.khronos.egl.EGLDisplay display = egl.eglGetCurrentDisplay();
            int[] value = new int[2];
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_CONFIG_ID, value);

            this.loadOverviewTexture();
        } catch (IOException e) {
            Utils.logError("Failed to read an asset file" + e.getMessage());
        }
    }


    void loadOverviewTexture(){
        try {
            // draw 2d plan onto a bitmap
            float totalLength = app.getTotalLength();
            // A zero total length loads no texture and also avoids dividing by zero below.
            if(totalLength == 0){
                return ;
            }
            int textureWidth = 4096;
            // Keeps the texture at the plan's proportions: width 4096, and if the height would
            // pass 512 it is capped there and the width is scaled to match. For example,
            // totalLength 20 and wallHeight 3 give 614, so the result is 512 high and 3413 wide.
            int textureHeight = (int)(app.wallHeight/totalLength * 4096);
            if(textureHeight > 512){
                // resize
                textureHeight = 512;
                textureWidth = (int) (totalLength/app.wallHeight * 512);
            }
            Bitmap overviewBitmap = Utils.createBitmap(textureWidth, textureHeight);
            Canvas canvas = new Canvas(overviewBitmap);
            app.floorPlan.drawOverview(canvas);


            Utils.getSharePath();
            this.glScene.loadTexture(overviewBitmap);

        }
        catch(Exception ex)
        {
            Utils.logError(ex.getMessage());
        }
    }

    private void drainQueue(){
        // poll does not block, so a frame with no request returns at once.
        LabelItem item = this.messageQueue.poll();
        if(item == null){
            return ;
        }
        // Any item that is not a save request is discarded.
        if(item.index == R.id.btn_save){
            this.saveImage(this.viewWidth, this.viewHeight, item.text, item.count);
        }
    }

    private void saveImage(int w, int h, String text, int method){
        try {

            if(method == 0) { // save to phone
                ((BaseStackActivity)context).showToast(R.string.saving_photo, Toast.LENGTH_SHORT);
            } else {
                ((BaseStackActivity)context).showToast(R.string.saving_sharefile, Toast.LENGTH_SHORT);
            }
            int b[]=new int[w*h];
            int b2[]=new int[w*h];
            IntBuffer ib=IntBuffer.wrap(b);
            ((Buffer) ib).position(0);
            // Each int receives the bytes R, G, B, A in memory order, which on a little-endian
            // device reads as 0xAABBGGRR.
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

            //remember, that OpenGL bitmap is incompatible with Android bitmap
            //and so, some correction need.
            for (int i=0; i<h; i++) {
                for (int j=0; j<w; j++) {
                    // Swaps the red and blue bytes to get the ARGB order that Bitmap expects, and
                    // writes row i to row h-i-1, because GL rows start at the bottom.
                    int pix=b[i*w+j];
                    int pb=(pix>>16)&0xff;
                    int pr=(pix<<16)&0x00ff0000;
                    int pix1=(pix&0xff00ff00) | pr | pb;
                    b2[(h-i-1)*w+j]=pix1;
                }
            }
            Bitmap bmp =  Bitmap.createBitmap(b2, w, h, Bitmap.Config.ARGB_8888);
            // 复制，避免canvas操作只读bitmap报错
            Bitmap mBitmap = bmp.copy(Bitmap.Config.ARGB_8888 , true);
            // Only the mutable copy is used after this, so the immutable original is freed.
            bmp.recycle();
            Canvas canvas = new Canvas(mBitmap);

            FloorPlanRenderer renderer = new FloorPlanRenderer(context);
            renderer.textSize = context.getResources().getDimension(R.dimen.textsize_medium);

            renderer.drawTitle(text, canvas);

            // The save runs on a fresh thread for each request, keeping file work off the GL
            // thread.
            Thread workerThread = new Thread(new BitmapSaveTask(this, method, mBitmap));
            workerThread.start();
        }catch (Exception ex){
            Utils.logError(ex.getMessage());
        }
    }

    public PlanGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupView(context);
    }

    /**
     * Both constructors call this. It sets context and app before any renderer callback can use
     * them. The client version and config chooser (RGBA 8 bits each, 24-bit depth, no stencil)
     * must be set before setRenderer.
     */
    public void setupView(Context context){
        this.context = context;
        this.app = App.getInstance();
        this.displayRotationTracker = new DisplayRotationTracker(this.context);

        // Set whether the EGL rendering context is preserved when the GLSurfaceView is paused and resumed.
        // If set to true, then the EGL rendering context may be preserved when the GLSurfaceView is paused.
        this.setPreserveEGLContextOnPause(true);
        // Set the Renderer for drawing on the GLSurfaceView
        this.setEGLContextClientVersion(2);
        this.setEGLConfigChooser(8, 8, 8, 8, 24, 0);
        this.setRenderer(this);
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

}
