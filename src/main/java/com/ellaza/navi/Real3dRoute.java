/*
 * Carries a route in one of two forms: an opaque route-base pointer taken from a RouteBase, or
 * per-link arrays plus flattened shape-point coordinates. Each constructor fills only its own form
 * and leaves the other fields at 0 or null, so callers must tell which form they hold, for example
 * by a zero getRouteBase. Getters return the stored arrays themselves, which in the link form are
 * the very arrays passed to the constructor.
 */
package com.ellaza.navi;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NdsPoint;
import com.ellaza.mapdal.PointD;

import java.util.ArrayList;
import java.util.Arrays;

public class Real3dRoute
{
	private static final String TAG = "[Real3dRoute]";

	public Real3dRoute(RouteBase routeBase) {
		Logger.i(TAG, "[Real3dRoute] routeBase is " + routeBase);
		mRouteBasePtr = routeBase.getRouteBase();
	}
	public Real3dRoute(long[] linkIds, boolean[] linkDirs, int[] linkLengths, int[] linkShapePointNums,
			 ArrayList<ArrayList<PointD>> mLinkShapePoints, String versionCode) {

		Logger.i(TAG, "[Real3dRoute] use NavInfo links");
		mLinkIds = linkIds;
		mLinkDirs = linkDirs;
		mLinkLengths = linkLengths;
		mLinkShapePointNums = linkShapePointNums;
		mVersionCode = versionCode;
		mTotalPointNum = 0;
		// The total sizes the coordinate arrays: counts {2, 3} give 5 slots, with link 0's points
		// at indices 0 to 1 and link 1's at 2 to 4.
		for (int m = 0; m < mLinkShapePointNums.length; m++) {
			mTotalPointNum += mLinkShapePointNums[m];
		}

		mPointSetX = new int[mTotalPointNum];
		mPointSetY = new int[mTotalPointNum];

		// flatten the per-link shape points into NDS coordinate arrays
		int num = 0;
		// num runs across all links, so the lists must together hold no more points than the
		// counts add up to, or the writes run past the arrays; their order must match the link
		// order.
		for (int m = 0; m < mLinkShapePoints.size(); m++) {
			for (int n = 0; n < mLinkShapePoints.get(m).size(); n++) {
				PointD dstPointD = mLinkShapePoints.get(m).get(n);
				// Each PointD is converted through NdsPoint, and only its integer x and y are
				// kept.
				NdsPoint ndsPoint = new NdsPoint(dstPointD);
				mPointSetX[num] = ndsPoint.x;
				mPointSetY[num] = ndsPoint.y;

				num++;
			}
		}
	}

	public long getRouteBase() {
		return mRouteBasePtr;
	}

	public int getTotalPointNum() {
		return mTotalPointNum;
	}

	public long[] getLinkIds() {
		return mLinkIds;
	}

	public boolean[] getLinkDirs() {
		return mLinkDirs;
	}

	public int[] getLinkLengths() {
		return mLinkLengths;
	}

	public int[] getLinkShapePointNums() {
		return mLinkShapePointNums;
	}

	public int[] getPointX() {
		return mPointSetX;
	}

	public int[] getPointY() {
		return mPointSetY;
	}

	public String getVersionCode() {
		return mVersionCode;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Real3dRoute [mRouteBasePtr=").append(mRouteBasePtr)
				.append(", mTotalPointNum=").append(mTotalPointNum)
				.append(", mLinkIds=").append(Arrays.toString(mLinkIds))
				.append(", mLinkDirs=").append(Arrays.toString(mLinkDirs))
				.append(", mLinkLengths=")
				.append(Arrays.toString(mLinkLengths))
				.append(", mLinkShapePointNums=")
				.append(Arrays.toString(mLinkShapePointNums))
				.append(", mPointSetX=").append(Arrays.toString(mPointSetX))
				.append(", mPointSetY=").append(Arrays.toString(mPointSetY))
				.append(", mVersionCode=").append(mVersionCode).append("]");
		return builder.toString();
	}

	private long mRouteBasePtr = 0;
	private int mTotalPointNum = 0;
	private long[] mLinkIds = null;
	private boolean[] mLinkDirs = null;	
	private int[] mLinkLengths = null;	
	private int[] mLinkShapePointNums = null;	
	private int[] mPointSetX = null;	
	private int[] mPointSetY = null;	

	private String mVersionCode = null;

}
