// Stand-in for the map engine's 4S dealer search (the natives of com.ellaza.navi.FourServices in
// libmapbar_navicore): a Robolectric shadow. A query keeps the dealers (type 汽车4S店) of
// navi_data.txt of the brand ("全部品牌"/"all": any) within the radius of the point, nearest first.
package com.ellaza.engine;

import com.ellaza.navi.FourServices;
import com.ellaza.navi.FourServicesInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FourServices.class)
public class ShadowFourServices {

    private static final String TYPE = "汽车4S店";
    private static final List<FourServicesInfo> sResults = new ArrayList<FourServicesInfo>();

    @Implementation
    protected static void nativeQueryByBrand(int x, int y, int cityId, String brand, int radius) {
        sResults.clear();
        boolean any = brand == null || "全部品牌".equals(brand) || "all".equals(brand);
        for (EngineData.Poi p : EngineData.search(TYPE, null, x, y, radius)) {
            if (any || p.brand.contains(brand) || brand.contains(p.brand)) {
                sResults.add(new FourServicesInfo(p.name, p.brand, p.address, p.phone, p.x, p.y,
                        EngineData.distance(x, y, p.x, p.y)));
            }
        }
    }

    @Implementation
    protected static int nativeGetResultNumber() {
        return sResults.size();
    }

    @Implementation
    protected static FourServicesInfo[] nativeGetResults(int start, int number) {
        List<FourServicesInfo> list = new ArrayList<FourServicesInfo>();
        for (int i = Math.max(0, start); i < start + number && i < sResults.size(); i++) {
            list.add(sResults.get(i));
        }
        return list.toArray(new FourServicesInfo[0]);
    }
}
