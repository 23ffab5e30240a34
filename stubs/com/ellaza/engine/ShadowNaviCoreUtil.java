// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.mapdal.NaviCoreUtil
// that the map and navigation reach: distance and bearing between map points (degrees x 1e5), the
// map point of a GPS point (the same point: no offset is applied) and sunrise/sunset (UTC) of a day
// at a point, by the usual solar almanac formula.
package com.ellaza.engine;

import android.graphics.Point;

import com.ellaza.mapdal.DateTime;
import com.ellaza.mapdal.NaviCoreUtil;

import java.util.Calendar;
import java.util.TimeZone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NaviCoreUtil.class)
public class ShadowNaviCoreUtil {

    @Implementation
    protected static int nativeDistance(int x1, int y1, int x2, int y2) {
        return Engine.distance(x1, y1, x2, y2);
    }

    @Implementation
    protected static int nativeAngle(int x1, int y1, int x2, int y2) {
        return Engine.angle(x1, y1, x2, y2);
    }

    @Implementation
    protected static Point nativeEncryptPoint(int x, int y) {
        return new Point(x, y);
    }

    @Implementation
    protected static DateTime[] nativeGetSunriseSunsetTimeOfDay(short hours, short minutes, short seconds, short year,
            short month, short day, int longitude, int latitude) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        int n = c.get(Calendar.DAY_OF_YEAR);
        return new DateTime[] {sunTime(year, month, day, n, longitude / 1e5, latitude / 1e5, true),
                sunTime(year, month, day, n, longitude / 1e5, latitude / 1e5, false)};
    }

    private static DateTime sunTime(int year, int month, int day, int n, double lon, double lat, boolean rise) {
        double lngHour = lon / 15;
        double t = n + ((rise ? 6 : 18) - lngHour) / 24;
        double m = 0.9856 * t - 3.289;
        double l = norm(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634);
        double ra = norm(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(l)))));
        ra = (ra + Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90) / 15;
        double sinDec = 0.39782 * sin(l);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (Math.cos(Math.toRadians(90.833)) - sinDec * sin(lat)) / (cosDec * Math.cos(Math.toRadians(lat)));
        cosH = Math.max(-1, Math.min(1, cosH));
        double h = (rise ? 360 - Math.toDegrees(Math.acos(cosH)) : Math.toDegrees(Math.acos(cosH))) / 15;
        double ut = ((h + ra - 0.06571 * t - 6.622 - lngHour) % 24 + 24) % 24;
        int minutes = (int) Math.round(ut * 60) % (24 * 60);
        return new DateTime((short) year, (short) month, (short) day, (short) (minutes / 60), (short) (minutes % 60),
                (short) 0);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double norm(double degrees) {
        return (degrees % 360 + 360) % 360;
    }
}
