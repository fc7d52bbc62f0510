/*
 * Shows a transparent GL surface on which touches add particle systems at the touched point, up to
 * 280 systems. onTouchEvent forwards each event to the attached CustomRelView if one is set,
 * records the view size, then passes the coordinates to ClearRenderer through queueEvent. As a
 * result, touchEvent and onDrawFrame both run on the GL thread and share the array and count
 * without locking. Each frame updates and draws every stored system, and systems are never
 * removed.
 */
package com.rallerel.tazai.widget.particle;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rallerel.tazai.widget.CustomRelView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 整个粒子控制类
 * 控制绘制,执行移动,相应手势等
 */
public class MyGLSurface extends GLSurfaceView{
    /**
     * Once this many systems exist, further touches add nothing, because no slot is ever freed.
     */
    private final int PS_NUM = 280;//粒子系统上限
    private Context context;
    
    private CustomRelView crv;
    public CustomRelView getCrv() {
        return crv;
    }
    public void setCrv(CustomRelView crv) {
        this.crv = crv;
    }
    ClearRenderer mRenderer;
    public MyGLSurface(Context context) {
        super(context);
        mRenderer = new ClearRenderer();
        setRenderer(mRenderer);
    }
     
    public MyGLSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true); //设置为透明
        // Requests an RGBA config with 8 bits per channel and a 16-bit depth buffer so frames
        // carry alpha; GLSurfaceView requires this call before setRenderer.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mRenderer = new ClearRenderer();
        setRenderer(mRenderer);
        // The translucent format lets views behind show through wherever a frame's alpha is 0.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
     
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if(null != crv){
        	crv.onTouchEvent(event);
        }
        // The size is refreshed on every touch so the mapping in touchEvent uses the current width
        // and height.
        mRenderer.setSize(getWidth(),getHeight());
        // 事件对象在分发后会被回收,先取出数值再交给渲染线程
        final float touchX = event.getX();
        final float touchY = event.getY();
        final int action = event.getAction();
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.touchEvent(touchX,touchY,action);
            }
        });
        // Always consumes the event so the later MOVE and UP events of the gesture keep arriving.
        return true;
    }
     
    class ClearRenderer implements GLSurfaceView.Renderer
    {
        private int screenX,screenY;
        private int systemCount = 0;//当前粒子数量统计
        /**
         * Slots are filled from index 0 up to systemCount; slots beyond that are null and never
         * read.
         */
        private ParticleSystem mParticleSystems[] = new ParticleSystem[PS_NUM];
        public ClearRenderer(){}
         
        /**
         * 设置显示的大小
         */
        public void setSize(int x, int y){
            this.screenX = x;
            this.screenY = y;
        }
         
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLU.gluPerspective(gl, 15.0f, .6f, 1f, 100.f);
            // The camera sits at y=-10 looking along +y with +z up, so a system's x is horizontal
            // on screen and z is vertical.
            GLU.gluLookAt(gl, .0f, -10f, .0f, .0f, -1.f, .0f, .0f, .0f, 1f);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        }
         
        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            gl.glViewport(0, 0, w, h);
        }
         
        /**
         * 绘制一帧
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            // Clearing with alpha 0 keeps the background transparent on the translucent surface.
            gl.glClearColor(0.0f, 0.0f, 0.0f, 0);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            for(int i = 0; i < systemCount; i++){
                /** 更新粒子位置 */
                mParticleSystems[i].update();
                /** 绘制粒子 */
                mParticleSystems[i].draw(gl);
            }
        }
         
        /**
         * 响应触屏事件
         */
        public void touchEvent(float x, float y,int eventCode){
            if(eventCode == MotionEvent.ACTION_UP){
                if(systemCount < PS_NUM){
                    mParticleSystems[systemCount] = new ParticleSystem();
                    // Integer halving with width 1080 gives 540, so a touch at x=810 maps to
                    // (810-540)/540 = 0.5, the left edge to -1 and the right edge to 1.
                    mParticleSystems[systemCount].x = (x-screenX/2)/(screenX/2);
                    // Divides by -(screenX/2), not by the height, so with 1080x1920 a touch at
                    // y=1500 gives (1500-960)/-540 = -1, and points above centre get positive z.
                    mParticleSystems[systemCount].z = (y - screenY/2)/(screenX/-2);
                    systemCount++;
                }
            }else {
                // DOWN and other actions add nothing; each MOVE event adds one system, so a drag
                // leaves a trail.
                if(eventCode == MotionEvent.ACTION_MOVE){
                    if(systemCount < PS_NUM){
                        mParticleSystems[systemCount] = new ParticleSystem();
                        mParticleSystems[systemCount].x = (x-screenX/2)/(screenX/2);
                        mParticleSystems[systemCount].z = (y - screenY/2)/(screenX/-2);
                        systemCount++;
                    }
                }
            }
        }
    }
}
