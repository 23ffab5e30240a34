/*
 * Wraps a native route-plan object, held as a long handle, and forwards each setting and
 * destination edit to a static native method, logging most calls. The destination list is ordered:
 * index 0 is the start, the last entry is the end, and any entries between them are way points.
 * The extension methods near the end turn start, end and way-point operations into index-based
 * edits of that list. Apart from the constructors, each method that calls native code first checks
 * mRoutePlan against 0. When it is 0, the method skips the call and returns 0, false or null where
 * a value is due. The native object is released in finalize only when this instance owns it.
 */
package com.ellaza.navi;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.PoiFavorite;

public class RoutePlan {
    /**
     * Integer rule codes for setRule; setRule passes its argument to native code without a range
     * check, so other values are not rejected here.
     */
    public class Rule {
    	public static final int recommended = 0;
    	public static final int shortest    = 1;
    	public static final int fastest     = 2;
    	public static final int economic    = 3;
    	public static final int walk        = 4;
    }
    
    /**
     * Result codes for verify; none equals 0, which is also what verify returns when there is no
     * native plan.
     */
    public class ErrorCode {
    	public static final int none               = 0;
    	public static final int incomplete         = 1;
    	public static final int noRoadAroundStartPoint = 2;
    	public static final int noRoadAroundEndPoint   = 3;
    	public static final int noRoadAroundViaPoint   = 4;
    	public static final int startEndTooNear    = 5;
    	public static final int startViaTooNear    = 6;
    	public static final int endStartTooNear    = 7;
    	public static final int endViaTooNear      = 8;
    	public static final int viaStartTooNear    = 9;
    	public static final int viaEndTooNear      = 10;
    	public static final int viaViaTooNear      = 11;
    }
    
    private static final String TAG = "[RoutePlan]";
    
    /**
     * Native handle; 0 means there is no native plan, and every guarded method below takes its
     * default path in that case.
     */
    private long mRoutePlan = 0L;
    /**
     * True when this instance owns the handle and must release it in finalize; it stays false for
     * wrappers made by the private constructor.
     */
    private boolean mCreated = false;
    
    public RoutePlan() {
    	mRoutePlan = nativeCreate();
    	mCreated = true;
    }
    
    /**
     * Builds the native plan from the given file; the handle is stored without a zero check, so if
     * the native call returns 0, later calls take their default paths.
     */
    public RoutePlan(String filenameWithExt){
    	mRoutePlan = nativeCreateWithFile(filenameWithExt);
    	mCreated = true;
    }
    
    /**
     * Wraps an existing handle without taking ownership, so finalize zeroes the field but does not
     * release the native object.
     */
    private RoutePlan(long routePlan) {
        mRoutePlan = routePlan;
        mCreated = false;
    }
    
    /**
     * Copies another plan's native object through nativeCopy and owns the result; plan must be
     * non-null because its handle is read directly.
     */
    public RoutePlan(RoutePlan plan) {
    	mRoutePlan = nativeCopy(plan.getRoutePlan());
    	mCreated = true;
    }
    
    /**
     * Exposes the raw handle, which the copy constructor uses to reach another plan's native
     * object.
     */
    public long getRoutePlan() {
    	return mRoutePlan;
    }
    
    /**
     * Hashes only the handle, to match equals: the 64-bit value is folded by XORing its high and
     * low halves, e.g. handle 0x100000002 gives 1 ^ 2 = 3 and a result of 31 + 3 = 34.
     */
    @Override
    public int hashCode() {
    	final int prime = 31;
    	int result = 1;
    	result = prime * result + (int)(mRoutePlan ^ (mRoutePlan >>> 32));
    	return result;
    }
    
    /**
     * Two plans are equal only when they are the same class and hold the same native handle, so
     * equal routes held in separate native objects with different handles compare unequal.
     */
    @Override
    public boolean equals(Object obj) {
    	if (this == obj) {
    		return true;
    	}
    	if (obj == null) {
    		return false;
    	}
    	if (getClass() != obj.getClass()) {
    		return false;
    	}
    	RoutePlan other = (RoutePlan)obj;
    	if (mRoutePlan != other.mRoutePlan) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Releases the native plan only when this instance owns it, then zeroes the handle so a second
     * run does nothing; super.finalize runs even if cleanup throws.
     */
    @Override
    protected void finalize() throws Throwable {
    	try {
    		if (mRoutePlan != 0L) {
    			if (mCreated) {
    				Logger.d(4, TAG, "[finalize]");
    				nativeCleanup(mRoutePlan);
    				mCreated = false;
    			}
    			mRoutePlan = 0L;
    		}
    	}
    	finally {
    		super.finalize();
    	}
    }
    
	public void setOrigionOrientation(short orientation) {
		if (mRoutePlan != 0L) {
			Logger.d(4, TAG, "[setOrigionOrientation] -> orientation = " + orientation);
			nativeSetOrigionOrientation(mRoutePlan, orientation);
		} else {
			Logger.w(TAG, "[setOrigionOrientation] -> RoutePlan Native Object is NULL!");
		}
	}
	
	/**
	 * The native getter returns a short, which is widened to int here; 0 is returned when there is
	 * no native plan.
	 */
	public int getOrigionOrientation() {
		int orientation = 0;
		
		if (mRoutePlan != 0L) {
			orientation = nativeGetOrigionOrientation(mRoutePlan);
			Logger.d(4, TAG, "[getOrigionOrientation] -> orientation = " + orientation);
		} else {
			Logger.w(TAG, "[getOrigionOrientation] -> RoutePlan Native Object is NULL!");
		}
		
		return orientation;
	}
    
	public void setRule(int rule) {
		if (mRoutePlan != 0L) {
			Logger.d(4, TAG, "[setRule] -> rule = " + rule);
			nativeSetRule(mRoutePlan, rule);
		} else {
			Logger.w(TAG, "[setRule] -> RoutePlan Native Object is NULL!");
		}
	}
    
	/**
	 * Returns 0, the value of Rule.recommended, when there is no native plan, so callers cannot
	 * tell that case apart from a real recommended rule.
	 */
	public int getRule() {
		int rule = 0;
		
		if (mRoutePlan != 0L) {
			rule = nativeGetRule(mRoutePlan);
			Logger.d(4, TAG, "[getRule] -> rule = " + rule);
		} else {
			Logger.w(TAG, "[getRule] -> RoutePlan Native Object is NULL!");
		}
		
		return rule;
	}

    
	public void setAvoidRoadType(int avoid) {
		if (mRoutePlan != 0L) {
			Logger.d(4, TAG, "[setAvoidRoadType] -> avoid = " + avoid);
			nativeSetAvoidRoadType(mRoutePlan, avoid);
		} else {
			Logger.w(TAG, "[setAvoidRoadType] -> RoutePlan Native Object is NULL!");
		}
	}
	
    public void setUseTmc(boolean use) {
        if (mRoutePlan != 0L) {
            Logger.d(4, TAG, "[setUseTmc] -> use = " + use);
            nativeSetUseTmc(mRoutePlan, use);
        } else {
            Logger.w(TAG, "[setUseTmc] -> RoutePlan Native Object is NULL!");
        }
    }
    
    public boolean getUseTmc() {
        boolean use = false;
        
        if (mRoutePlan != 0L) {
            use = nativeGetUseTmc(mRoutePlan);
            Logger.d(4, TAG, "[getUseTmc] -> use = " + use);
        } else {
            Logger.w(TAG, "[getUseTmc] -> RoutePlan Native Object is NULL!");
        }
        
        return use;
    }

	public int getAvoidRoadType() {
		int avoid = 0;
		
		if (mRoutePlan != 0L) {
			avoid = nativeGetAvoidRoadType(mRoutePlan);
			Logger.d(4, TAG, "[getAvoidRoadType] -> type = " + avoid);
		} else {
			Logger.w(TAG, "[getAvoidRoadType] -> RoutePlan Native Object is NULL!");
		}
		
		return avoid;
	}
	
	/**
	 * Counts all entries, start and end included; the extension methods below derive start, end
	 * and way-point state from this value, and it is 0 when there is no native plan.
	 */
	public int getDestinationNum() {
		int number = 0;
		
		if (mRoutePlan != 0L) {
			number = nativeGetDestinationNum(mRoutePlan);
			Logger.d(4, TAG, "[getDestinationNum] -> number = " + number);
		} else {
			Logger.w(TAG, "[getDestinationNum] -> RoutePlan Native Object is NULL!");
		}
		
		return number;
	}
	
	/**
	 * Returns the PoiFavorite built by native code for index, or null when there is no native
	 * plan; index is not bounds-checked here.
	 */
	public PoiFavorite getDestination(int index) {
		PoiFavorite favorite = null;
		
		if (mRoutePlan != 0L) {
			Logger.d(4, TAG, "[getDestination] -> index = " + index);
			favorite = nativeGetDestination(mRoutePlan, index);
		} else {
			Logger.w(TAG, "[getDestination] -> RoutePlan Native Object is NULL!");
		}
		
		return favorite;
	}
	

	/**
	 * Overwrites the entry at index by unpacking favorite into primitive and string fields;
	 * favorite, favorite.pos and favorite.displayPos must be non-null, because their fields are
	 * read before the native call.
	 */
	public void setDestination(int index, PoiFavorite favorite) {
		if (mRoutePlan != 0L) {
			Logger.d(4, TAG, "[setDestination] -> index = " + index);
			nativeSetDestination(mRoutePlan, index,
					             favorite.type,
					             favorite.pos.x, favorite.pos.y,
					             favorite.displayPos.x, favorite.displayPos.y,
					             favorite.poiId,
					             favorite.childPoiNum,
					             favorite.name,
					             favorite.address,
					             favorite.phoneNumber,
					             favorite.regionName,
					             favorite.typeName);
		} else {
			Logger.w(TAG, "[setDestination] -> RoutePlan Native Object is NULL!");
		}
	}
	

	/**
	 * Unpacks favorite the same way as setDestination but inserts at index, so entries from index
	 * onward shift up by one; addWayPoint relies on this to keep the end point last.
	 */
	public void insertDestination(int index, PoiFavorite favorite) {
		if (mRoutePlan != 0L) {
			Logger.d(4, TAG, "[insertDestination] -> index = " + index);
			nativeInsertDestination(mRoutePlan, index,
					                favorite.type,
					                favorite.pos.x, favorite.pos.y,
					                favorite.displayPos.x, favorite.displayPos.y,
					                favorite.poiId,
					                favorite.childPoiNum,
					                favorite.name,
					                favorite.address,
					                favorite.phoneNumber,
					                favorite.regionName,
					                favorite.typeName);
		} else {
			Logger.w(TAG, "[insertDestination] -> RoutePlan Native Object is NULL!");
		}
	}

	/**
	 * Appends by inserting at the current count; e.g. with 2 entries the new one goes to index 2.
	 */
	public void addDestination(PoiFavorite favorite) {
		if (mRoutePlan != 0L) {
			Logger.d(4, TAG, "[addDestination]");
			insertDestination(getDestinationNum(), favorite);
		} else {
			Logger.w(TAG, "[addDestination] -> RoutePlan Native Object is NULL!");
		}
	}
	

	/**
	 * Removing an entry shifts later ones down, which removeAllWayPoint relies on when it removes
	 * index 1 repeatedly.
	 */
	public void removeDestination(int index) {
		if (mRoutePlan != 0L) {
			Logger.d(4, TAG, "[removeDestination] -> index = " + index);
			nativeRemoveDestination(mRoutePlan, index);
		} else {
			Logger.w(TAG, "[removeDestination] -> RoutePlan Native Object is NULL!");
		}
	}
	
	public void clearDestinations() {
		if (mRoutePlan != 0L) {
			Logger.d(4, TAG, "[clearDestinations]");
			nativeClearDestination(mRoutePlan);
		} else {
			Logger.w(TAG, "[clearDestinations] -> RoutePlan Native Object is NULL!");
		}
	}
	
	public void swapDestinations(int index1, int index2) {
		if (mRoutePlan != 0L) {
			Logger.d(4, TAG, "[swapDestinations] -> index1 = " + index1 + ", index2 = " + index2);
			nativeSwapDestinations(mRoutePlan, index1, index2);
		} else {
			Logger.w(TAG, "[swapDestinations] -> RoutePlan Native Object is NULL!");
		}
	}
	
	/**
	 * Passes ownerId through and returns the native result code, or 0 when there is no native
	 * plan.
	 */
	public int verify(int ownerId) {
		int errorCode = 0;
		
		if (mRoutePlan != 0L) {
			errorCode = nativeVerify(mRoutePlan, ownerId);
			Logger.d(4, TAG, "[verify] ->index = " + ownerId + ", errorCode = " + errorCode);
		} else {
			Logger.w(TAG, "[verify] -> RoutePlan Native Object is NULL!");
		}
		
		return errorCode;
	}
	
	public void updateStartPointByGps() {
		if (mRoutePlan != 0L) {
			Logger.d(4, TAG, "[updateStartPointByGps]");
			nativeUpdateStartPointByGps(mRoutePlan);
		} else {
			Logger.w(TAG, "[updateStartPointByGps] -> RoutePlan Native Object is NULL!");
		}
	}
	
	/**
	 * Returns false both when there is no native plan and when the native save reports failure.
	 */
	public boolean save(String filenameWithExt) {
		boolean save = false;
		
		if (mRoutePlan != 0L) {
			save = nativeSave(mRoutePlan, filenameWithExt);
			Logger.d(4, TAG, "[save] -> fileName = " + filenameWithExt +
					                       ", save " + save);
		} else {
			Logger.w(TAG, "[save] -> RoutePlan Native Object is NULL!");
		}
		
		return save;
	}
	
	/**
	 * Unpacks vehicleInfo field by field, so it must be non-null; it is logged only after the
	 * native call.
	 */
	public void setVehicleInfo(VehicleInfo vehicleInfo) {
		if (mRoutePlan != 0L) {			
			nativeSetVehicleInfo(mRoutePlan,
					             vehicleInfo.height,
					             vehicleInfo.width,
					             vehicleInfo.payload,
					             vehicleInfo.axelWeight,
					             vehicleInfo.axelCount,
					             vehicleInfo.purpose,
					             vehicleInfo.hasPassport,
					             vehicleInfo.seatNum,
					             vehicleInfo.truckLoadType,
					             vehicleInfo.truckType,
					             vehicleInfo.truckFunction,
					             vehicleInfo.energyType,
					             vehicleInfo.emissionStandard,
					             vehicleInfo.plateNumber,
					             vehicleInfo.plateColor,
					             vehicleInfo.isTemporaryPlate);
			Logger.d(4, TAG, "[setVehicleInfo] -> vehicleInfo = " + vehicleInfo);
		} else {
			Logger.w(TAG, "[setVehicleInfo] -> RoutePlan Native Object is NULL!");
		}
	}
	
	/**
	 * Returns a VehicleInfo built by native code, or null when there is no native plan.
	 */
	public VehicleInfo getVehicleInfo() {
		VehicleInfo vehicleInfo = null;
		
		if (mRoutePlan != 0L) {
			vehicleInfo = nativeGetVehicleInfo(mRoutePlan);
			Logger.d(4, TAG, "[getVehicleInfo] -> vehicleInfo = " + vehicleInfo);
		} else {
			Logger.w(TAG, "[getVehicleInfo] -> RoutePlan Native Object is NULL!");
		}
		
		return vehicleInfo;
	}
    
	/**
	 * Replaces mRoutePlan with the handle returned for the file, passing the old handle in; a 0
	 * result leaves this wrapper without a native plan, so every later guarded call takes its
	 * default path. mCreated is not touched, so finalize releases the new handle only if this
	 * instance owned the original one.
	 */
	public boolean load(String filenameWithExt) {
		boolean load = false;
		
		if (mRoutePlan != 0L) {
			mRoutePlan = nativeLoadWithFile(mRoutePlan, filenameWithExt);
			if (mRoutePlan != 0L) {
				load = true;
			}
		} else {
			Logger.w(TAG, "[load] -> RoutePlan Native Object is NULL!");
		}
		
		return load;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// 路径规划扩展
	///////////////////////////////////////////////////////////////////////////////////////
	public void setStartPoint(PoiFavorite startPoint) {
		Logger.d(4, TAG, "[setStartPoint]");
		if (getDestinationNum() == 0) {
			addDestination(startPoint);
		}
		else {
			setDestination(0, startPoint);
		}
	}
	
	/**
	 * Needs a start first: with 0 entries it returns false, with 1 it appends the end at index 1,
	 * and with more it overwrites the last entry, e.g. with 3 entries index 2 is replaced.
	 */
	public boolean setEndPoint(PoiFavorite endPoint) {
		boolean result = true;
		int number = getDestinationNum();
		if (number < 1) {
			result = false;
		} else if (number == 1){
			addDestination(endPoint);
		} else {
			setDestination(number - 1, endPoint);
		}
		
		Logger.d(4, TAG, "[setEndPoint] -> " + result);
		
		return result;
	}
	
	/**
	 * Refuses when fewer than 2 entries exist (no start and end yet) or exactly 5 exist, which
	 * caps way points added here at three; the point goes just before the end, e.g. with 2 entries
	 * it lands at index 1 and the end moves to index 2.
	 */
	public boolean addWayPoint(PoiFavorite wayPoint) {
		boolean result = true;
		int number = getDestinationNum();
		if ((number < 2) || (number == 5)) {
			result = false;
		} else {
			insertDestination(number - 1, wayPoint);
		}
		
		Logger.d(4, TAG, "[addWayPoint] -> " + result);
		
		return result;
	}
	
	/**
	 * index counts way points from 0 and maps to list index index + 1, past the start; it must be
	 * 0 to 2 and below the current way-point count, e.g. with 4 entries indices 0 and 1 are
	 * accepted and 2 is refused.
	 */
	public boolean setWayPoint(int index, PoiFavorite wayPoint) {
		boolean result = true;
		int number = getDestinationNum();
		if ((index < 0) || (number <= 2) || (index > 2)) {
			result = false;
		} else if (index >= (number - 2)) {
			result = false;
		} else {
			// 第一个点为起点
			setDestination(index + 1, wayPoint);
		}
		
		Logger.d(4, TAG, "[setWayPoint] -> " + result);
		
		return result;
	}
	
	/**
	 * Way points are the entries between start and end, so 3 entries give 1 and any count of 2 or
	 * less gives 0.
	 */
	public int getWayPointNumber() {
		int number = getDestinationNum();
		if (number <= 2) {
			number = 0;
		} else {
			number -= 2;
		}
		Logger.d(4, TAG, "[getWayPointNumber] -> number = " + number);
		return number;
	}
	
	/**
	 * Uses the same index checks and mapping as setWayPoint and removes list index index + 1.
	 */
	public boolean removeWayPoint(int index) {
		boolean result = true;
		int number = getDestinationNum();
		if ((index < 0) || (number <= 2) || (index > 2)) {
			result = false;
		} else if (index >= (number - 2)) {
			result = false;
		} else {
			// 第一个点为起点
			removeDestination(index + 1);
		}
		
		Logger.d(4, TAG, "[removeWayPoint] -> index = " + index + ", " + result);
		
		return result;
	}
	
	/**
	 * Removes index 1 once per way point, using the count taken before the loop, because each
	 * removal shifts the next way point into index 1; e.g. 5 entries give three removals and leave
	 * only start and end.
	 */
	public void removeAllWayPoint() {
		Logger.d(4, TAG, "[removeAllWayPoint]");
		int number = getDestinationNum();
		if (number > 2) {
			for (int i = 1; i < (number - 1); i++) {
				removeDestination(1);
			}
		}
	}
	
	public boolean hasStartPoint() {
		int number = getDestinationNum();
		Logger.d(4, TAG, "[hasStartPoint] -> " + (number >= 1));
	    return (number >= 1);
	}
	
	/**
	 * True once at least a start and an end are present.
	 */
	public boolean hasDestinationPoint() {
        int number = getDestinationNum();
        Logger.d(4, TAG, "[hasDestinationPoint] -> " + (number >= 2));
	    return (number >= 2);
	}
	
	/**
	 * Unlike the other setters, the enable methods do nothing and log nothing when there is no
	 * native plan.
	 */
	public void enablePhysicalRestriction(boolean enabled){
        if (mRoutePlan != 0L) {
            Logger.d(4, TAG, "enableConditionRestriction");
            nativeEnablePhysicalRestriction(mRoutePlan, enabled);
        }
	}
	
	/**
	 * Returns false when there is no native plan, logging at debug level rather than warning
	 * level.
	 */
	public boolean isPhysicalRestrictionEnabled(){
        boolean enabled = false;
        
        if (mRoutePlan != 0L) {
            enabled = nativeIsPhysicalRestrictionEnabled(mRoutePlan);
            Logger.d(4, TAG, "is conditionRestriction enabled? " + enabled);
        } else {
            Logger.d(4, TAG, "isConditionRestrictionEnabled mRoutePlan is 0L");
        }
	    
	    return enabled;
	}
	
	public void enableTimeCondition(boolean enabled){
        if (mRoutePlan != 0L) {
            Logger.d(4, TAG, "enableTimeCondition");
            nativeEnableTimeCondition(mRoutePlan, enabled);
        }
	}
	public boolean isTimeConditionEnabled(){
		boolean enabled = false;
        
        if (mRoutePlan != 0L) {
            enabled = nativeIsTimeConditionEnabled(mRoutePlan);
            Logger.d(4, TAG, "isTimeConditionEnabled enabled? " + enabled);
        } else {
            Logger.d(4, TAG, "isTimeConditionEnabled mRoutePlan is 0L");
        }
		
		return enabled;
	}
	
    public void enableRegulationCondition(boolean enabled){
        if (mRoutePlan != 0L) {
            Logger.d(4, TAG, "enableRegulationCondition");
            nativeEnableRegulationCondition(mRoutePlan, enabled);
        }
    }
    
    public boolean isRegulationConditionEnabled(){
        boolean enabled = false;
        
        if (mRoutePlan != 0L) {
            enabled = nativeIsRegulationConditionEnabled(mRoutePlan);
            Logger.d(4, TAG, "is isRegulationConditionEnabled enabled? " + enabled);
        } else {
            Logger.d(4, TAG, "isRegulationConditionEnabled mRoutePlan is 0L");
        }
        
        return enabled;
    }
	
    ///////////////////////////////////////////////////////////////////////////////////////
    // 路径规划Native方法
    ///////////////////////////////////////////////////////////////////////////////////////
    private static native long nativeCreate();
    
    private static native long nativeCreateWithFile(String filenameWithExt);

    private static native void nativeCleanup(long routePlan);
    
    private static native long nativeCopy(long src);
    
    private static native boolean nativeIsFull(long routePlan);
    
    private static native void nativeSetOrigionOrientation(long routePlan, short orientation);
    
    private static native short nativeGetOrigionOrientation(long routePlan);
    
    private static native void nativeSetRule(long routePlan, int rule);
    
    private static native int nativeGetRule(long routePlan);
    
    private static native void nativeSetUseTmc(long routePlan, boolean use);

    private static native boolean nativeGetUseTmc(long routePlan);
    
    private static native void nativeSetAvoidRoadType(long routePlan, int avoid);
    
    private static native int nativeGetAvoidRoadType(long routePlan);
    
    private static native int nativeGetDestinationNum(long routePlan);
    
    private static native PoiFavorite nativeGetDestination(long routePlan, int index);

    /**
     * The parameter order must match the unpacking in setDestination and insertDestination.
     */
    private static native void nativeSetDestination(long routePlan, int index,
			                                        int type,
			                                        int posX, int posY,
			                                        int displayPosX, int displayPosY,
			                                        long poiID,
			                                        int childPoiNum,
			                                        String name,
			                                        String address,
			                                        String phoneNumber,
			                                        String regionName,
			                                        String typeName);
	
	private static native void nativeInsertDestination(long routePlan, int index,
			                                           int type,
			                                           int posX, int posY,
			                                           int displayPosX, int displayPosY,
			                                           long poiID,
			                                           int childPoiNum,
			                                           String name,
			                                           String address,
			                                           String phoneNumber,
			                                           String regionName,
			                                           String typeName);

	private static native void nativeRemoveDestination(long routePlan, int index);

	private static native void nativeClearDestination(long routePlan);
	
	private static native void nativeSwapDestinations(long routePlan, int fromIndex, int toIndex);
	
	private static native int nativeVerify(long routePlan, int ownerId);
	
	private static native void nativeUpdateStartPointByGps(long routePlan);
	
	private static native boolean nativeSave(long routePlan, String filenameWithExt);
	
	private static native void nativeSetVehicleInfo(long routePlan,
			                                        float height,
					                                float width,
					                                int payload,
					                                int axelWeight,
					                                int axelCount,
					                                int purpose,
					                                boolean hasPassport,
					                                int seatNum,
					                                int truckLoadType,
					                                int truckType,
					                                int truckFunction,
					                                int energyType,
					                                int emissionStandard,
					                                String plateNumber,
					                                int plateColor,
					                                boolean isTemporaryPlate);
	
	
	private static native VehicleInfo nativeGetVehicleInfo(long routePlan);

    /**
     * Receives the current handle and returns the handle that load keeps.
     */
    private static native long nativeLoadWithFile(long old, String filenameWithExt);

    private static native void nativeEnablePhysicalRestriction(long routePlan, boolean enabled);

    private static native boolean nativeIsPhysicalRestrictionEnabled(long routePlan);

    private static native void nativeEnableTimeCondition(long routePlan, boolean enabled);
    
    private static native boolean nativeIsTimeConditionEnabled(long routePlan);

    private static native void nativeEnableRegulationCondition(long routePlan, boolean enabled);

    private static native boolean nativeIsRegulationConditionEnabled(long routePlan);	
}
