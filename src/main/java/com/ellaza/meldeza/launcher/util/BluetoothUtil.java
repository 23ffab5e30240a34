/*
 * Answers two Bluetooth questions from the default adapter: whether any headset-profile device is
 * connected, and whether one device, given by its MAC address, is connected. Both return false
 * when the device has no Bluetooth adapter.
 */
package com.ellaza.meldeza.launcher.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.LogManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 蓝牙工具
 */

public class BluetoothUtil {
	private static final String TAG = "Bluetooth";

	public static boolean checkConnectedState() {
		boolean res = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {// Device does not support Bluetooth
			LogManager.i(TAG, " --> bluetooth is not support.");
		} else {
			// Only the HEADSET profile is checked, and only STATE_CONNECTED counts; connecting and
			// disconnecting states return false.
			if (BluetoothProfile.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
				res = true;
			} else if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED) {

			}
		}
		return res;
	}
	
	/**
     * 返回当前连接的设备是不是需要判断的蓝牙
     * @return true:表示需要判断的蓝牙正在连接中，false:表示需要判断的蓝牙没有连接
     */
   public static boolean checkCurBT(String btMacAddress) {
       BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
       if (mBluetoothAdapter == null) {// Device does not support Bluetooth
           LogManager.i(TAG, " --> bluetooth is not support.");
           return false;
       }
       try {
           // getRemoteDevice throws IllegalArgumentException for an address not made of six
           // uppercase colon-separated hex pairs, and that exception is not among those caught
           // below; an empty address returns false.
           if (!TextUtils.isEmpty(btMacAddress)) {
               // 根据蓝牙设备的使用地址，初始化蓝牙设备
               BluetoothDevice bd = mBluetoothAdapter.getRemoteDevice(btMacAddress);
               boolean isConnected = false;
               // isConnected is looked up and called by reflection rather than through the public
               // BluetoothDevice API; a missing method or a failed call is printed and reported as
               // not connected.
               final Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
               isConnected = (Boolean) isConnectedMethod.invoke(bd, (Object[]) null);
               LogManager.i(TAG, " bluetooth name = " + bd.getName() 
                       + ", address = " + bd.getAddress()
                       + ", isConnected = " + isConnected);
               if (isConnected) {
                   return true;
               };
           }
       } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
           e.printStackTrace();
       }
       return false;
   }

}
