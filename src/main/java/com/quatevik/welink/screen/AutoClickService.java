/*
 * Accessibility service that replays forwarded touch input as system gestures and reports which
 * app is in front. forwardTouchEvent feeds MotionEvents into a GestureDetector. Its listener turns
 * downs, long presses and scrolls into stroke descriptions and posts them to ClickHandler, which
 * calls dispatchGesture on the main thread. Window-state-change events are checked against the
 * package manager, and the package is reported to the static screenListener. The static instance,
 * hidEnabled and accessibilityRunning are shared with ScreenService; while hidEnabled is true,
 * touches and global actions are dropped.
 */
package com.quatevik.welink.screen;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.GestureDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

public class AutoClickService extends AccessibilityService {

    /**
     * When true, forwardTouchEvent and performAction do nothing. ScreenService polls usage stats
     * for the front app when this is true and the accessibility service is not running.
     */
    public static boolean hidEnabled=false;
    /**
     * Set in onCreate and cleared in onDestroy, so the static entry points check it for null.
     */
    public static AutoClickService instance=null;
    public static boolean accessibilityRunning =false;
    /**
     * Filled in onCreate with the full physical display size, including system bars.
     */
    public Point screenSize = null;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, which is
     * the main thread, so strokes are dispatched there.
     */
    public ClickHandler handler = new ClickHandler(this);
    public static WLScreenListener screenListener;
    public GestureDetector gestureDetector;
    public GestureDetector.SimpleOnGestureListener gestureListener;

    /**
     * Static, and holding only a weak reference, so queued messages do not keep a destroyed
     * service alive.
     */
    public static class ClickHandler extends Handler
    {
        public WeakReference<AutoClickService> service;

        public ClickHandler(AutoClickService service)
        {
            this.service=new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Messages with what 1 carry a StrokeDescription in obj.
            if (msg.what==1)
            {
                if (service.get()!=null)
                {
                    GestureDescription.StrokeDescription desc = (GestureDescription.StrokeDescription) msg.obj;
                    long start=System.currentTimeMillis();
                    logMessage("!AutoClickSrv dispatchGestureClick1");
                    service.get().dispatchStroke(desc);
                    WLScreen.log("!AutoClickSrv dispatchGestureClick2");
                    // This only times the dispatchGesture call; calls over 200 ms are logged.
                    long delay=System.currentTimeMillis()-start;
                    if (delay>200) WLScreen.log("!!got P20 dispatchGestureClick error timeout ="+delay);
                }
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance=this;
        accessibilityRunning =true;
        screenSize = new Point();
        WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(screenSize);
        WLScreen.log("AutoClickService onCreate accessibilityRun="+ accessibilityRunning +",screenListener="+screenListener);
        gestureListener=new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Each down becomes a 100 ms press at raw screen coordinates, because gesture
                // strokes use screen space. onDown fires at the start of every gesture, so a long
                // press or a scroll also first sends this tap.
                logMessage("!AutoClickService onDown "+e);
                if (e==null)
                    return super.onDown(e);
                Path path=new Path();
                path.moveTo(e.getRawX(),e.getRawY());
                // Arguments are start offset 0 ms and duration 100 ms. A path with a single point
                // means a press in place.
                GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(path,0, 100);
                Message msg=new Message();
                msg.what=1;
                msg.obj=stroke;
                instance.handler.sendMessage(msg);
                return super.onDown(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                logMessage("AutoClickService onFling ,"+e1+","+e2);
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                logMessage("!AutoClickService onLongPress "+e);
                if (e==null)
                    return;
                Path path=new Path();
                path.moveTo(e.getRawX(),e.getRawY());
                // Held for 500 ms at the point, so the target sees a long press.
                GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(path,0, 500);
                Message msg=new Message();
                msg.what=1;
                msg.obj=stroke;
                instance.handler.sendMessage(msg);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                logMessage("!AutoClickService onScroll "+e1+","+e2);
                // onScroll runs repeatedly while the finger moves, with e1 as the first down and
                // e2 as the latest event. Each call sends a new 500 ms stroke from the start to
                // the current point. For example, a down at (100,500) and moves to (100,400) and
                // (100,300) send two strokes, (100,500)→(100,400) and (100,500)→(100,300).
                if (e1==null||e2==null)
                    return super.onScroll(e1,e2,distanceX,distanceY);

                Path path=new Path();
                path.moveTo(e1.getRawX(),e1.getRawY());
                path.lineTo(e2.getRawX(),e2.getRawY());
                GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(path,0, 500);
                Message msg=new Message();
                msg.what=1;
                msg.obj=stroke;
                instance.handler.sendMessage(msg);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public void onShowPress(MotionEvent e)
            {
                logMessage("AutoClickService onShowPress "+e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                logMessage("AutoClickService onSingleTapUp "+e );
                return super.onSingleTapUp(e);
            }
        };
        // The detector is stateful, so it needs whole event sequences (down, moves, up) to
        // recognize scrolls and long presses.
        gestureDetector =new GestureDetector(this,gestureListener);
    }

    @Override
    public void onDestroy()
    {
        // Clearing the statics turns forwardTouchEvent and performAction into no-ops once the
        // service is gone.
        accessibilityRunning =false;
        screenListener=null;
        handler=null;
        instance=null;
        WLScreen.log("AutoClickService onDestroy accessibilityRun="+ accessibilityRunning);
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
        // Only window-state changes that have both a package and a class name are used.
        // getActivityInfo throws for classes that are not registered activities, such as dialogs
        // or popups, so those windows are not reported.
        if (screenListener!=null&&event.getEventType()==AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED&&event.getPackageName()!=null&&event.getClassName()!=null)
        {
            ComponentName componentName=new ComponentName(event.getPackageName().toString(),event.getClassName().toString());
            ActivityInfo activityInfo=null;
            try
            {
                activityInfo=getPackageManager().getActivityInfo(componentName,0);
            } catch (PackageManager.NameNotFoundException e)
            {
                activityInfo=null;
            }
            if (activityInfo!=null)
            {
                WLScreen.log("onAccessibilityEvent screenListener="+screenListener+",componentName=" + componentName + ",currentAPPPackageName=" + event.getPackageName() + ",activityInfo=" + activityInfo);
                CharSequence pkg=event.getPackageName();
                if (pkg!=null)
                    screenListener.currentAPPPackageName(pkg.toString());
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onServiceConnected()
    {
        super.onServiceConnected();
        WLScreen.log("onServiceConnected 111");
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // This replaces the XML configuration at runtime, so the only events delivered are
        // window-state changes.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN)
        {
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        setServiceInfo(info);

        WLScreen.log("onServiceConnected 222");
    }

    /**
     * action is an AccessibilityService GLOBAL_ACTION_* constant, such as back or home.
     */
    public static void performAction(int action)
    {
        WLScreen.log("performAction autoClickService="+instance+",enableHID="+hidEnabled+","+action);
        if (!hidEnabled)
        {
            // A local copy keeps the instance from turning null between the check and the call if
            // onDestroy runs in between.
            AutoClickService instance1=instance;
            if (instance1!=null)
                instance1.performGlobalAction(action);
        }
    }

    public static void logMessage(String msg)
    {
        WLScreen.log(msg);
    }
    /**
     * Tells whether the user has enabled this service in system settings. This is not the same as
     * accessibilityRunning. accessibility_enabled must be 1, and the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list must contain "<package>/<canonical class name>"; the
     * match ignores case.
     */
    public static boolean isServiceEnabled(Context context) {
        String service = context.getPackageName() + "/" + AutoClickService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            // If the setting is missing, the value stays 0 and the result is false.
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),"accessibility_enabled");
        } catch (Settings.SettingNotFoundException ignored) {
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
    public void dispatchStroke(GestureDescription.StrokeDescription desc)
    {
        // No callback is passed, so whether the gesture completed or was cancelled is not
        // reported.
        dispatchGesture(new GestureDescription.Builder().addStroke(desc).build(), null, null);
    }

    /**
     * Rejects the event if any raw or local coordinate is negative, logging the first one found,
     * because a stroke cannot start off screen.
     */
    public boolean isValidEvent(MotionEvent event)
    {
        if(event.getRawX()<0){
            WLScreen.log("!!!! getRawX="+event.getRawX());
        } else if(event.getRawY()<0){
            WLScreen.log("!!!! getRawY="+event.getRawY());
        } else if(event.getX()<0){
            WLScreen.log("!!!! getX="+event.getX());
        } else if(event.getY()<0){
            WLScreen.log("!!!! getY="+event.getY());
        }else return true;
        return false;
    }

    public static void forwardTouchEvent(MotionEvent motionEvent)
    {
        WLScreen.log("!AutoClickSrv in autoClickService="+instance+",enableHID="+hidEnabled+","+motionEvent.toString());
        // Exceptions from the detector are logged and swallowed, so the caller's input path keeps
        // going.
        if (!hidEnabled&&instance!=null&&instance.isValidEvent(motionEvent))
        {
            try
            {
                instance.gestureDetector.onTouchEvent(motionEvent);
            }
            catch (Exception e)
            {
                WLScreen.log("gestureDetector.onTouchEvent(motionEvent) error:"+e.toString());
            }
        }
    }




    @Override
    public boolean onGesture(int gestureId) {
        return super.onGesture(gestureId);
    }


}
