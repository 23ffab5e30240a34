/*
 * Runs an OpenGL render thread that copies frames from two SurfaceTextures into an output Surface,
 * here the encoder's input. startRendering starts the thread, blocks until the renderer is set up
 * on it and returns the textures; notifyFrame wakes the loop, pause and resume gate drawing, and
 * stop ends and joins the thread. Frames are drawn only once BaseRecorder.swapTime is set and more
 * than 900 ms old.
 */
package com.meldeza.android.welink.a;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.Semaphore;

public class SurfaceRecorder {
    private String label;

    private SurfaceTextureRenderer renderer; //渲染类的实例
    private Semaphore startSignal;
    private boolean running;
    Surface surface;
    boolean paused = false;
    private Object lock = new Object();
    private Thread renderThread = null;
    /**
     * Volatile because resume's helper thread writes it while the render thread reads it.
     */
    private volatile boolean forceRender = false;

    private void renderLoop(){

        initRenderer(surface); //因为OpenGL必须要在同一线程里

        startSignal.release(); //信号++
        long lastRenderTime = System.currentTimeMillis();
        while (running) {

            try {
                synchronized (lock) { //如果不加锁的情况下wait就会报异常,而想要状态改变，需要在同步块中进行。
                    // running is checked again under the lock so a stop that has already notified
                    // is not followed by a wait that never ends.
                    if (running) {
                        lock.wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long nowRenderTime = System.currentTimeMillis();
            // A wake-up with no new frame is skipped unless forced or more than 300 ms have passed
            // since the last draw; e.g. a wake-up 200 ms after the last draw with no frame waits
            // again.
            if (!renderer.consumeFrame() &&  !forceRender &&  nowRenderTime - lastRenderTime <= 300) {
                continue;
            }
            lastRenderTime = nowRenderTime;

            //取完所有待处理的帧
            while (renderer.consumeFrame()) ;

            if (paused) {
                LogFlags.log("awaitNewImage succ continue bPause=" + paused);
                continue;
            }
            // Before swapTime is set or within 900 ms of it, frames are consumed but not drawn.
            if (BaseRecorder.swapTime != 0 && (System.currentTimeMillis() - BaseRecorder.swapTime > 900L)) {
                if (paused) {
                    LogFlags.log("render bPause continue");
                    continue;
                }
                renderer.drawImage();
                //android刷图像的时间当前系统纳秒值
                renderer.setPresentationTime(System.nanoTime());
                renderer.swapBuffers();
            } else {
                LogFlags.log("render loop swapOKTime continue");
            }
        }

        // The renderer is released on the same thread that created its EGL context.
        if (renderer != null) {//如果绘制线程退出进行资源的释放回收。
            renderer.release();
            renderer = null;
        }

    }
    private boolean isThreadRunning(){
        return renderThread != null;
    }

    /**
     * Returns null if a render thread already exists, so stop must run before starting again.
     */
    public SurfaceTexture[] startRendering(Surface surface) { //渲染surface
        SurfaceTexture[] result = null;


        if (!isThreadRunning()) {
            this.surface = surface;
            label = null;
            running = true;
            startSignal = new Semaphore(0);
            renderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    renderLoop();
                }
            });

            renderThread.start();
            try {
                //这里强制同步等待渲染线程初始化完成
                startSignal.acquire(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = renderer.getSurfaceTextures(); //返回两个SurfaceTexture：一个是录屏surface，一个是渲染的surface
        }

        return result;
    }

    public void pause()
    {
        paused = true;
    }
    public void resume()
    {
        paused = false;
        //恢复后约6秒内强制渲染
        new Thread(
            new Runnable() {
                @Override
                public void run() {
                    forceRender = true;
                    // Twelve 500 ms sleeps, about six seconds, setting the flag each time; an
                    // interrupt ends it early.
                    for (int i = 0; i < 12; i++) {
                        try {
                            Thread.sleep(500);
                            forceRender = true;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }

                    }
                    forceRender = false;
                }
            }
        ).start();
    }

    void initRenderer(Surface surface){
        renderer = new SurfaceTextureRenderer();
        renderer.eglSetup(surface);
        renderer.makeCurrent();
        renderer.setup();

    }

    public void notifyFrame()
    {
        if (!paused) {
            synchronized (lock) { //如果不加锁的情况下wait就会报异常,而想要状态改变，需要在同步块中进行。
                lock.notify();
            }
        }
    }


    public void stop(){
        if (renderThread != null) {
            running = false;
            synchronized (lock) { //加锁是因为后面要等待唤醒
                lock.notify();
            }
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Cleared so a later startRendering can start a new thread.
        renderThread = null;
    }


}
