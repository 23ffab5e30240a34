/*
 * Client-side singleton that binds to the AIDL relay service, registers one AIDLCallback under
 * this app's client id, and sends commands through the binder. Incoming callbacks fan out to every
 * ResultCallback added by the app. The constructor also registers a broadcast receiver: when it
 * sees a link-state-restored command, it rebinds. If the service disconnects, the connection
 * clears local state and rebinds with the stored client id. startAssistantService must run first,
 * because every send returns false until onServiceConnected has set aidlService.
 */
package com.ellaza.aidl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ServiceManager {
    /**
     * Created once from the Context of the first getInstance call. Later contexts are ignored.
     */
    private static ServiceManager instance;
    private IMyAidlService aidlService;
    private Context context;
    private AIDLCallback callback;
    private String clientId;
    /**
     * A copy-on-write list, so iterating in the binder callbacks sees a snapshot, and adds or
     * removes during delivery do not throw.
     */
    private List<ResultCallback> resultCallbacks = new CopyOnWriteArrayList<ResultCallback>();

    private ServiceManager(Context context) {
        this.context = context;

        // This single stub is the object registered with the service. callBackResult goes to each
        // listener's callBack, and callBackResultAndBack goes to onDataReceive.
        callback = new AIDLCallback.Stub() {
            @Override
            public void callBackResult(String data) throws RemoteException {
                for (ResultCallback callback : resultCallbacks) {
                    if (callback != null) {
                        callback.callBack(data);
                    }
                }
            }

            @Override
            public void callBackResultAndBack(String appId, String data) throws RemoteException {
                for (ResultCallback callback : resultCallbacks) {
                    if (callback != null) {
                        callback.onDataReceive(appId, data);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(COMMAND_SEND);
        // Registered at construction, so the receiver is live even before any bind.
        // stopAssistantService is the only place that unregisters it.
        this.context.registerReceiver(commandReceiver, intentFilter);
    }

    /**
     * The whole method holds the class lock, so the inner synchronized block adds nothing.
     * Construction happens at most once.
     */
    public static synchronized ServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                instance = new ServiceManager(context);
            }
        }
        return instance;
    }

    public boolean isServiceAvailable() {
        return aidlService != null;
    }

    /**
     * Stores clientId for later registration, reconnection and the sendId of two-way sends, then
     * binds with BIND_AUTO_CREATE. The binder arrives later, in onServiceConnected.
     */
    public void startAssistantService(String clientId) {
        if (context == null) {
            return;
        }

        try {
            this.clientId = clientId;

            Intent intent = new Intent();
            intent.setAction("com.ellaza.aidl.assistant.MyAidlService");
            //API 21之后版本必须显式启动
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later the action is resolved through PackageManager and the first
                // match is made into an explicit component.
                Context context = this.context;
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, 0);
                Intent eintent = null;
                // If nothing resolves, eintent stays null and is still passed to bindService. Any
                // exception from that call is caught and logged.
                if (resolveInfos != null && !resolveInfos.isEmpty()) {
                    ResolveInfo serviceInfo = resolveInfos.get(0);
                    String packageName = serviceInfo.serviceInfo.packageName;
                    String className = serviceInfo.serviceInfo.name;
                    ComponentName component = new ComponentName(packageName, className);
                    eintent = new Intent(intent);
                    eintent.setComponent(component);
                }
                context.bindService(eintent, serviceConnection, Service.BIND_AUTO_CREATE);
            } else {
                context.bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            Log.e("message", "exception:" + e.getMessage());
        }
    }

    /**
     * Tears down only when connected and no ResultCallback remains. Otherwise nothing happens, and
     * a repeat call after teardown does nothing because aidlService is null.
     */
    public void stopAssistantService() {
        if (context == null) {
            return;
        }

        try {
            if (aidlService != null && resultCallbacks.size() == 0) {
                aidlService.unRegisterClient(clientId, callback);
                context.unbindService(serviceConnection);
                // After this the singleton no longer hears the link-state broadcast, and nothing
                // re-registers the receiver.
                context.unregisterReceiver(commandReceiver);
                aidlService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the same stub under another id. It does nothing while unbound, and the id is not
     * kept for reconnection.
     */
    public void registerClient(String clientId) {
        try {
            if (aidlService != null && callback != null) {
                aidlService.registerClient(clientId, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The guard checks the stub field set in the constructor, not the argument, so a null listener
     * can be added; the delivery loops skip nulls.
     */
    public void addResultCallback(ResultCallback callback) {
        if (this.callback != null) {
            resultCallbacks.add(callback);
        }
    }

    public void removeResultCallback(ResultCallback callback) {
        if (this.callback != null) {
            resultCallbacks.remove(callback);
        }
    }

    /**
     * Sets a static flag, so it affects only the copy of AidlDebugConfig in this process.
     */
    public void setDebug(boolean enable) {
        AidlDebugConfig.enabled = enable;
    }

    public boolean sendAIDLCommandToAll(String data) {
        boolean result = false;
        if (aidlService != null) {
            try {
                aidlService.sendCommandToAll(data);
                // True means only that the binder call returned. The service queues the message
                // and delivers it later, so true does not confirm that any client received it.
                result = true;
            } catch (RemoteException e) {
            }
        }
        return result;
    }

    public boolean sendAIDLCommandToApp(String receiveId, String data) {
        boolean result = false;
        if (aidlService != null) {
            try {
                aidlService.sendCommandToApp(receiveId, data);
                result = true;
            } catch (RemoteException e) {
                Log.e("message", "exception:" + e.getMessage());
            }
        }
        return result;
    }

    public boolean sendAIDLCommandToAndBackApp(String receiveId, String data) {
        boolean result = false;
        if (aidlService != null) {
            try {
                // Sends this app's stored clientId as the sender id, so the value passed to
                // startAssistantService becomes the sender.
                aidlService.sendCommandToAndBackApp(receiveId, this.clientId, data);
                result = true;
            } catch (RemoteException e) {
            }
        }
        return result;
    }

    /**
     * Both callbacks run on the main thread. Disconnect clears state and immediately rebinds with
     * the same client id.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                // A static call, so it works on the static maps of MyAidlService as loaded in this
                // process, not through the binder.
                MyAidlService.removeCallback(clientId);
                aidlService = null;
                startAssistantService(clientId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Registration repeats on every reconnect, because the service side may have lost
                // earlier registrations.
                aidlService = IMyAidlService.Stub.asInterface(service);
                if (aidlService != null && callback != null) {
                    aidlService.registerClient(clientId, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private static final String COMMAND_SEND = "com.meldeza.action.COMMAND_SEND";
    private static final String COMMAND_SEND_DATA = "com.meldeza.extra.COMMAND_DATA";
    /**
     * Listens for COMMAND_SEND and rebinds when the JSON extra reports the link as restored.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String data = intent.getStringExtra(COMMAND_SEND_DATA);

            try {
                // A missing extra or malformed JSON throws here, and the empty catch below ignores
                // it.
                JSONObject result = new JSONObject(data);
                if (result.has("command")) {
                    JSONObject command = result.getJSONObject("command");
                    // 连接状态恢复后重新绑定服务
                    if (command.has("method")) {
                        String method = command.getString("method");
                        // Rebinds only for input shaped like
                        // {"command":{"method":"adjustLinkState","extData":{"linkState":true}}}. A
                        // linkState of false, or any other method, is ignored.
                        if (method.equals("adjustLinkState") && command.has("extData")) {
                            JSONObject extData = command.getJSONObject("extData");
                            if (extData.has("linkState") && extData.getBoolean("linkState")) {
                                // Skipped until startAssistantService has stored a non-empty
                                // client id.
                                if (!TextUtils.isEmpty(clientId)) {
                                    startAssistantService(clientId);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    /**
     * App-side listener. callBack gets data from plain and addressed sends, and onDataReceive gets
     * data from the service's callBackResultAndBack.
     */
    public interface ResultCallback {
        void callBack(String data);

        void onDataReceive(String appId, String data);
    }
}
