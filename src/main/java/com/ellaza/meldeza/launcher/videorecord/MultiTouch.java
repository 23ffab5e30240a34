/*
 * Keeps the latest position of each active touch pointer, keyed by pointer id, with one coordinate
 * pair per pointer. addPoint inserts or overwrites an entry, getAll packs every position into
 * parallel x and y arrays in map iteration order, and removeUp drops an entry whose last event was
 * ACTION_UP.
 */
package com.ellaza.meldeza.launcher.videorecord;

import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

class MultiTouch {
	public int wPhone;
	public int hPhone;
	public int wDevice;
	public int hDevice;
	public HashMap<Integer,TouchObject> tp=new HashMap<Integer,TouchObject>();
	
	public void setPhoneWH(int w,int h) {
		this.wPhone=w;
		this.hPhone=h;
	}
	public void setDeviceWH(int w,int h) {
		this.wDevice=w;
		this.hDevice=h;
	}
	/**
	 * Returns true only for the first event of an id; later calls overwrite the stored type and
	 * coordinates.
	 */
	public boolean addPoint(int id, int type, int x,int y) {
		TouchObject to=tp.get(id);
		boolean isNew=to==null;
		if(to==null) {
			to=new TouchObject(1);
		}	
		to.id=id;
		to.type=type;
		to.touchPoint.x[0]=x;
		to.touchPoint.y[0]=y;
		
		tp.put(id,to);
		return isNew;
		
	}
	public TouchPoint getAll() {
		TouchPoint tpall=new TouchPoint(tp.size());
		int i=0;
		for(Map.Entry<Integer,TouchObject> entry : tp.entrySet()) {

			tpall.x[i]=entry.getValue().touchPoint.x[0];
			tpall.y[i]=entry.getValue().touchPoint.y[0];
			i++;
		}
		return tpall;
		
	}
	public void clearCache() {
		tp.clear();
	}
	public void removeUp() {
		int id=-1;
		// Only the first ACTION_UP entry found is removed. If there is none, id stays -1 and
		// remove does nothing unless a pointer with id -1 exists.
		for(Map.Entry<Integer,TouchObject> entry : tp.entrySet()) {
			
			if(entry.getValue().type==MotionEvent.ACTION_UP) {
				id=entry.getValue().id;
				break;
			}
		}
		tp.remove(id);
	}
	public String print() {
		String sll="";
		int i=0;
		for(Map.Entry<Integer,TouchObject> entry : tp.entrySet()) {
			TouchObject to=entry.getValue();

			sll+="["+"id="+to.id+",type="+to.type+",x="+to.touchPoint.x[0]+",y="+to.touchPoint.y[0]+"],";
			i++;
		}
		return sll;
	}
	
	class TouchObject {
		int id,type;
		TouchPoint touchPoint;
		public TouchObject(int cnt) {
			touchPoint=new TouchPoint(cnt);
		}
	}
	class TouchPoint {
		int[] x,y;
		public TouchPoint(int cnt) {
			x=new int[cnt];
			y=new int[cnt];
		}
	}
}
