/*
 * Static bridge to a native camera engine: it forwards filter, voice and distance settings, reads
 * camera data, and manages a list of user-defined cameras, logging most results. Engine events
 * reach one inner handler, which is registered natively the first time addEventHandler runs and
 * passes each event to every handler in a shared static list. Adding and replacing a user camera
 * unpack UserCameraData into separate position, type, limit, name and user-data arguments and
 * return ErrorCode values. saveUserCamera2File writes the current user camera list through the
 * engine.
 */
package com.ellaza.navi;

import com.ellaza.mapdal.Logger;

import java.util.ArrayList;

public class CameraSystem {

	//用户自定义摄像头最大个数
	public final static int MAX_USER_CAMERA_NUMBER = 99;
	
	//UI事件回调
	public interface CameraEventHandler {
		/**
		 * innerEventHandler passes both the event code and the payload on unchanged to every
		 * registered handler.
		 */
		public void onCameraEvent(int event, Object obj);
	}
	
	//摄像头事件类型
	public class CameraEvent {
		public final static int none = 0;
		public final static int overspeed = 1;
		public final static int broadcastText = 2;		
	}
	
	//摄像头过滤模式
	public class FilterMode {
		public final static int simple = 0;
		/**
		 * The value 1 is not assigned here, so pass these constants rather than counting from 0.
		 */
		public final static int standard = 2;
		public final static int all = 3;
	}
	
	//用户自定义摄像头错误类型
	public class ErrorCode {
		public final static int noError = 0;			///无错误
		public final static int userCameraNoUserFile = 1;  ///用户自定义电子眼文件未加载 
		public final static int userCameraInvalidIndex = 2;///错误的摄像头索引
		public final static int userCameraFull = 3;		///摄像头个数已达上限。
		public final static int userCameraGrabFailed = 4;	///下载更新数据失败
		public final static int userCameraRepeat = 5;		///自定义摄像头与已有的摄像头重复
		public final static int userCameraInvalidId = 6;	///无效的摄像头id
		public final static int userCameraInvalidPos = 7; 	///无效的地理坐标 
		public final static int userCameraInvalidType = 8; 	///无效的摄像头类型		
	}
	
	/**
	 * Stays null until the first addEventHandler call, and that null check is what limits native
	 * registration to one time. removeEventHandler never sets it back to null, so registration is
	 * not repeated.
	 */
	private static ArrayList<CameraEventHandler> eventHandlers = null;
	/**
	 * This is the only callback handed to native code. It forwards each event to the handlers in
	 * insertion order, and because it is registered only after eventHandlers is created, the list
	 * exists whenever it is called.
	 */
	private static CameraEventHandler innerEventHandler = new CameraEventHandler() {

		@Override
		public void onCameraEvent(int event, Object obj) {
			for (CameraEventHandler h : eventHandlers) {
				h.onCameraEvent(event, obj);
			}
		}
	};
	
	/**
	 * The first call creates the list and registers innerEventHandler with the engine. The list
	 * accepts duplicates, so a handler added twice is called twice for each event.
	 */
	public static void addEventHandler(CameraEventHandler handler) {
		if (eventHandlers == null) {
			eventHandlers = new ArrayList<CameraEventHandler>();
			//向引擎注册事件回调
			nativeSetHandler(innerEventHandler);
		}
		eventHandlers.add(handler);
	}
	
	/**
	 * Removes only the first matching entry. Before any add it does nothing.
	 */
	public static void removeEventHandler(CameraEventHandler handler) {
		if (eventHandlers != null) {
			eventHandlers.remove(handler);
		}
	}
	
	/**
	 * 用于设置摄像头过滤类型。
	 * @param type  - int类型如下：
	 *                SIMPLE = 0;	
	 *                STANDARD = 2;	
	 *                ALL = 3;
	 */
	public static void setFilterMode(int type) {
		Logger.i(4, "[CameraSystem]", "[setFilterMode] -> mode = "+type);
		// The mode is passed through with no range check against FilterMode.
		nativeSetFilterMode(type);
	}
	
	/**
	 * 用于通知引擎设置过滤标准，请按标准过滤摄像头，其它类型的不必过滤。
	 * @param types  - types为CameraType类型数组
	 * @param enable - 是否过滤标志位，ture为要过滤。
	 */
	public static void setFilter(int[] types, boolean enable) {
		// An array with more than 148 entries is logged and dropped without reaching the engine;
		// for example, 149 types changes nothing. A null array is passed on to native code.
		if (types != null && types.length > 148) 
		{
			Logger.e("[CameraSystem]", "[setFilter] types length should less than or equal to CameraType.max 148");
		}
		else 
		{
			nativeSetFilter(types, enable);
		}
	}
	
	/**
	 * 用于使能、关闭引擎语音
	 * @param enable -是否语音标志位，true为允许语音播报
	 */
	public static void enableVoice(boolean enable) {
		Logger.i(4, "[CameraSystem]", "[enableVoice] -> enable = "+enable);
		nativeEnableVoice(enable);
	}
	
	/**
	 * 获取摄像头信息
	 */
	public static CameraData[] getCameras() {
		CameraData[] res = nativeGetCameras();
		Logger.i(4, "[CameraSystem]", "[getCameras] -> result size = "+res.length);
		return res;
	}
	
	
	/**
	 * 设置摄像头过滤距离
	 * @param distance
	 */
	public static void setCameraFilterDistance(int distance) {
		nativeSetCameraFilterDistance(distance);
	}

	/**
	 * 获取用户自定义电子眼总数
	 * @return 用户自定义的电子眼总数
	 */
	public static int getUserCameraNum() {
		int num = nativeGetUserCameraNum();
		Logger.i(4, "[CameraSystem]", "[getUserCameraNum] -> num = "+num);
		return num;
	}
	
	/**
	 * 获取指定的用户自定义电子眼信息
	 * @param index 要获取的电子眼的索引，序号从0开始,若超出给定的范围则函数返回null
	 * @return 自定义摄像头数据
	 */	
	public static UserCameraData getUserCamera(int index) {
		Logger.i(4, "[CameraSystem]", "[getUserCamera] -> index = "+index);
		// Requests a range of length 1 starting at index. Any result length other than 1, such as
		// an empty array for an index past the end, becomes null.
		UserCameraData[] res = nativeGetUserCamera(index, 1);
		if(res.length == 1)
			return res[0];
		else
			return null;
	}
	
	/**
	 * 获取指定的用户自定义电子眼信息
	 * @param start 要获取的第一个电子眼的索引
	 * @param number 要获取的电子眼的数量，当start + number大于系统中所有电子眼的数量的时候，则只返回存在的所有有电子眼
	 * @return 自定义摄像头数据，如果全部输入的摄像头值全部不合理，则返回的数组长度为0
	 */
	public static UserCameraData[] getUserCameras(int start, int number) {
		Logger.i(4, "[CameraSystem]", "[getUserCameras] -> start = "+start + ", number = "+number);
		// Clipping a range that runs past the end is left to the native call.
		return nativeGetUserCamera(start, number);
	}
	
	//自定义电子眼管理、操作接口
	/**
	 * 添加自定义电子眼
	 * @param camera 给定自定义电子眼名称、类型、限速、位置信息
	 * @return 操作成功或失败，失败类型见ErrorCode
	 */
	public static int addUserCamera(UserCameraData camera) {
		if (camera != null) {
			// camera.position must be non-null, because its x and y are read here.
			int errorcode = nativeAddUserCamera(camera.position.x,
												camera.position.y,
												camera.type,
												camera.speedLimit,
												camera.name, 
												camera.userData);
			Logger.i(4, "[CameraSystem]", "[addUserCamera] -> errorCode = "+errorcode);
			return errorcode;
		} else {
			Logger.w("[CameraSystem]", "[addUserCamera] UserCameraData is null!");
			// A null camera returns userCameraInvalidIndex (2) without calling the engine.
			return ErrorCode.userCameraInvalidIndex;
		}
	}

	/**
	 * 删除指定的自定义电子眼
	 * @param index 给定自定义电子眼索引
	 * @return 成功或失败
	 */
	public static boolean removeUserCamera(int index) {
		// Removes by position in the user list; removeUserCameraById removes by camera id.
		boolean res = nativeRemoveUserCamera(index);
		Logger.i(4, "[CameraSystem]", "[removeUserCamera] -> res = "+res);
		return res;
	}
	
	/**
	 * 根据摄像头Id删除自定义摄像头。
	 * @param id 给定自定义电子眼id
	 * @return 成功或失败
	 */
	public static boolean removeUserCameraById(int id) {
		boolean res = nativeRemoveUserCameraById(id);
		Logger.i(4, "[CameraSystem]", "[removeUserCameraById] -> res = "+res);
		return res;
	}
	
	
	/**
	 * 替换指定的自定义电子眼
	 * @param index 给定自定义电子眼索引
	 * @param newCamera 给定自定义电子眼名称、类型、限速、位置信息
	 * @return 操作成功或失败，失败类型见ErrorCode
	 */
	public static int replaceUserCamera(int index, UserCameraData newCamera) {
		if (newCamera != null) {
			// Takes the same unpacked fields as addUserCamera, plus the index of the entry to
			// overwrite.
			int errorcode = nativeReplaceUserCamera(index, 
											newCamera.position.x,
											newCamera.position.y,
											newCamera.type,
											newCamera.speedLimit,
											newCamera.name, 
											newCamera.userData);
			Logger.i(4, "[CameraSystem]", "[replaceUserCamera] -> errorCode = "+errorcode);
			return errorcode;
		} else {
			Logger.w("[CameraSystem]", "[replaceUserCamera] UserCameraData is null!");
			return ErrorCode.userCameraInvalidIndex;
		}
	}
	
	/**
	 * 保存用户自定义电子眼文件到文件系统
	 * @return 成功与否
	 */
	public static boolean saveUserCamera2File() {
		return nativeSaveUserCamera2File();
	}	
	
	/**
	 * Native bindings. nativeSetHandler receives only innerEventHandler.
	 */
	private static native void nativeSetHandler(CameraEventHandler handler);	
	private static native void nativeSetFilterMode(int type);
	private static native void nativeSetFilter(int[] types, boolean enable);
	private static native void nativeEnableVoice(boolean enable);
	private static native CameraData[] nativeGetCameras();
	private static native void nativeSetCameraFilterDistance(int distance);	
	private static native UserCameraData[] nativeGetUserCamera(int start, int number);
	private static native int nativeGetUserCameraNum();
	private static native int nativeAddUserCamera(int x, int y, int type, 
												  short limit, 
												  String name, String udata);
	private static native int nativeReplaceUserCamera(int index, 
			  										  int x, int y, 
			  										  int type, 
			  										  short limit, 
			  										  String name, String udata);
	private static native boolean nativeRemoveUserCamera(int index);
	private static native boolean nativeRemoveUserCameraById(int id);
	private static native boolean nativeSaveUserCamera2File();

	
	private static final String TAG = "[CameraSystem]";
}
