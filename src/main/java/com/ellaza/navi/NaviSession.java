package com.ellaza.navi;

import android.content.Context;

import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * The engine's navigation session: plans routes from a RoutePlan, guides along the taken route
 * (real, from fed positions, or simulated) and reports through EventHandler. Events arrive on
 * the main thread from the engine's pump.
 */
public class NaviSession {
	private static final String TAG = "[NaviSession]";

	/**
	 * Event types of EventHandler.onNaviSessionEvent, with their data.
	 */
	public static class NaviEvent {
		/** Planning began; data null. */
		public static final int routeStarted = 1;
		/** Planning was cancelled; data null. */
		public static final int routeCancelled = 2;
		/** Planning succeeded; data RouteBase[] (best first). */
		public static final int routeComplete = 3;
		/** Rerouted after leaving the route; data RouteBase. */
		public static final int rerouteComplete = 4;
		/** Planning failed; data RouterErrorInfo. */
		public static final int routeFailed = 5;
		/** Reached the destination; data null. */
		public static final int arrivedDestination = 7;
		/** Guidance data changed; data NaviSessionData. */
		public static final int newNaviData = 8;
		/** Simulation began / ended; data null. */
		public static final int simNaviBegin = 16;
		public static final int simNaviEnd = 17;
		/** Reached a waypoint; data Integer, its index. */
		public static final int arrivedWaypoint = 19;
		/** A voice prompt begins / ends; data null. */
		public static final int soundBegin = 21;
		public static final int soundEnd = 22;
		/** A faster route by current traffic; data RouteBase. */
		public static final int newTmcRoute = 23;
		/** Junction view shown / hidden; data the junction info / null. */
		public static final int expandViewShow = 27;
		public static final int expandViewHide = 28;
		/** Lane guidance shown / hidden; data LaneModel / null. */
		public static final int laneShow = 31;
		public static final int laneHide = 32;
		/** Traffic along the route updated; data TmcSections. */
		public static final int routeTmcUpdated = 33;
	}

	public interface EventHandler {
		void onNaviSessionEvent(int eventType, Object data);
	}

	private boolean mInited = false;
	private EventHandler mEventHandler = null;
	private RouteBase mRoute = null;
	private boolean mAutoTakeRoute = false;

	/** Handed to the engine; passes its events on to the application's handler. */
	private final EventHandler mInternalEventHandler = new EventHandler() {
		@Override
		public void onNaviSessionEvent(int eventType, Object data) {
			Logger.d(4, TAG, "[onNaviSessionEvent] type = " + eventType + ", data = " + data);
			if (eventType == NaviEvent.rerouteComplete && data instanceof RouteBase) {
				mRoute = (RouteBase) data;
			} else if (eventType == NaviEvent.routeComplete && mAutoTakeRoute && data instanceof RouteBase[]
					&& ((RouteBase[]) data).length > 0) {
				mRoute = ((RouteBase[]) data)[0];
			}
			if (mEventHandler != null) {
				mEventHandler.onNaviSessionEvent(eventType, data);
			}
		}
	};

	private NaviSession() {
	}

	private static class InstanceHolder {
		private static final NaviSession instance = new NaviSession();
	}

	public static NaviSession getInstance() {
		return InstanceHolder.instance;
	}

	public void init(Context context, EventHandler handler, NaviSessionParams params) throws InitializationException {
		if (!NativeEnv.isInited()) {
			throw new InitializationException("NativeEnv is not initialized, so that NaviSession cann't be initialized!");
		}
		if (mInited) {
			Logger.e(TAG, "[init] -> Has been initialized somewhere!");
			return;
		}
		mEventHandler = handler;
		mAutoTakeRoute = params.autoTakeRoute;
		synchronized (NativeEnv.SyncObject) {
			nativeInit(mInternalEventHandler, params.autoTakeRoute, params.enableOnlineJunctionView, params.modules,
					params.useNaviCoreGPS);
		}
		mInited = true;
		Logger.i(4, TAG, "[init] modules = " + params.modules);
	}

	/** @param modules bit set of modules (guidance voice, cameras, traffic voice 64, ...) */
	public void enableModule(int modules, boolean enable) {
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativeEnableModule(modules, enable);
			}
		} else {
			Logger.e(TAG, "[enableModule] -> Uninitialized!");
		}
	}

	/** @param delay milliseconds without a position before the signal counts as lost */
	public void setSignalLostDelay(int delay) {
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetSignalLostDelay(delay);
			}
		} else {
			Logger.e(TAG, "[setSignalLostDelay] -> Uninitialized!");
		}
	}

	/** @param interval milliseconds between simulation steps */
	public void setSimulationInterval(int interval) {
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetSimulationInterval(interval);
			}
		} else {
			Logger.e(TAG, "[setSimulationInterval] -> Uninitialized!");
		}
	}

	/** @param preference which data planning uses: 2 offline data, 3 online first */
	public void setDataPreference(int preference) {
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetDataPreference(preference);
			}
		} else {
			Logger.e(TAG, "[setDataPreference] -> Uninitialized!");
		}
	}

	/** @param mode how much the voice says: 0 off, 1 highway only, 2 everything */
	public void setGuidanceMode(int mode) {
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetGuidanceMode(mode);
			}
		} else {
			Logger.e(TAG, "[setGuidanceMode] -> Uninitialized!");
		}
	}

	/**
	 * Plans routes for the plan; the result comes as routeComplete or routeFailed.
	 *
	 * @param routeNumber how many routes to offer at most
	 */
	public void startRoute(RoutePlan plan, int routeNumber) {
		if (mInited) {
			Logger.i(4, TAG, "[startRoute] routeNumber = " + routeNumber);
			synchronized (NativeEnv.SyncObject) {
				nativeStartRoute(plan.getRoutePlan(), routeNumber);
			}
		} else {
			Logger.e(TAG, "[startRoute] -> Uninitialized!");
		}
	}

	public boolean isRouting() {
		boolean routing = false;
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				routing = nativeIsRouting();
			}
		}
		return routing;
	}

	public void cancelRouting() {
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativeCancelRouting();
			}
		} else {
			Logger.e(TAG, "[cancelRouting] -> Uninitialized!");
		}
	}

	/** Starts guiding along the route. */
	public void takeRoute(RouteBase route) {
		if (mInited) {
			Logger.i(4, TAG, "[takeRoute] " + route);
			mRoute = route;
			synchronized (NativeEnv.SyncObject) {
				nativeTakeRoute(route.getRouteBase());
			}
		} else {
			Logger.e(TAG, "[takeRoute] -> Uninitialized!");
		}
	}

	/** The route being guided along, null for none. */
	public RouteBase getRoute() {
		return mRoute;
	}

	/** Ends guidance and drops the route. */
	public void removeRoute() {
		if (mInited) {
			Logger.i(4, TAG, "[removeRoute]");
			mRoute = null;
			synchronized (NativeEnv.SyncObject) {
				nativeRemoveRoute();
			}
		} else {
			Logger.e(TAG, "[removeRoute] -> Uninitialized!");
		}
	}

	public void pauseNavi() {
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativePauseNavi();
			}
		} else {
			Logger.e(TAG, "[pauseNavi] -> Uninitialized!");
		}
	}

	public void resumeNavi() {
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativeResumeNavi();
			}
		} else {
			Logger.e(TAG, "[resumeNavi] -> Uninitialized!");
		}
	}

	public boolean isNaviPaused() {
		boolean paused = false;
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				paused = nativeIsNaviPaused();
			}
		}
		return paused;
	}

	/** Drives along the taken route by itself; simNaviBegin, then newNaviData each step. */
	public void startSimulation() {
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativeStartSimulation();
			}
		} else {
			Logger.e(TAG, "[startSimulation] -> Uninitialized!");
		}
	}

	public void pauseSimulation() {
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativePauseSimulation();
			}
		} else {
			Logger.e(TAG, "[pauseSimulation] -> Uninitialized!");
		}
	}

	/** Ends the simulation; simNaviEnd follows. */
	public void endSimulation() {
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativeEndSimulation();
			}
		} else {
			Logger.e(TAG, "[endSimulation] -> Uninitialized!");
		}
	}

	public boolean isInSimulation() {
		boolean simulating = false;
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				simulating = nativeIsInSimulation();
			}
		}
		return simulating;
	}

	public void enableSound(boolean enable) {
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativeEnableSound(enable);
			}
		} else {
			Logger.e(TAG, "[enableSound] -> Uninitialized!");
		}
	}

	public boolean isSoundEnabled() {
		boolean enabled = false;
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				enabled = nativeIsSoundEnabled();
			}
		}
		return enabled;
	}

	private static native void nativeInit(EventHandler handler, boolean autoTakeRoute,
			boolean enableOnlineJunctionView, int modules, boolean useNaviCoreGPS);

	private static native void nativeEnableModule(int modules, boolean enable);

	private static native void nativeSetSignalLostDelay(int delay);

	private static native void nativeSetSimulationInterval(int interval);

	private static native void nativeSetDataPreference(int preference);

	private static native void nativeSetGuidanceMode(int mode);

	private static native void nativeStartRoute(long routePlan, int routeNumber);

	private static native boolean nativeIsRouting();

	private static native void nativeCancelRouting();

	private static native void nativeTakeRoute(long routeBase);

	private static native void nativeRemoveRoute();

	private static native void nativePauseNavi();

	private static native void nativeResumeNavi();

	private static native boolean nativeIsNaviPaused();

	private static native void nativeStartSimulation();

	private static native void nativePauseSimulation();

	private static native void nativeEndSimulation();

	private static native boolean nativeIsInSimulation();

	private static native void nativeEnableSound(boolean enable);

	private static native boolean nativeIsSoundEnabled();
}
