// Part of the AMap SDK stand-in (not served by Maven Central; its servers are not reachable here): the small data set
// that its location, geocode, POI and district searches answer from: a few districts of five cities, each with its
// centre, its streets and some places.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceData {
    /** A district of a city, with its streets (name, latitude, longitude). */
    public static final class District {
        public final String province;
        public final String city;
        public final String cityCode;
        public final String name;
        public final String adCode;
        public final LatLonPoint center;
        public final List<Object[]> streets;

        District(String province, String city, String cityCode, String name, String adCode, double lat, double lng,
                 Object[]... streets) {
            this.province = province;
            this.city = city;
            this.cityCode = cityCode;
            this.name = name;
            this.adCode = adCode;
            this.center = new LatLonPoint(lat, lng);
            List<Object[]> list = new ArrayList<>();
            Collections.addAll(list, streets);
            this.streets = Collections.unmodifiableList(list);
        }
    }

    /**
     * The searches answer only from these nine districts and the places below, where the SDK asks
     * its servers.
     */
    public static final List<District> DISTRICTS = Collections.unmodifiableList(java.util.Arrays.asList(
            new District("北京市", "北京市", "010", "朝阳区", "110105", 39.921506, 116.443108,
                    new Object[]{"建外街道", 39.908700, 116.453200}, new Object[]{"三里屯街道", 39.936500, 116.453700},
                    new Object[]{"望京街道", 39.996600, 116.470700}),
            new District("北京市", "北京市", "010", "海淀区", "110108", 39.959912, 116.298056,
                    new Object[]{"中关村街道", 39.984000, 116.316000}, new Object[]{"学院路街道", 39.992000, 116.346000}),
            new District("上海市", "上海市", "021", "浦东新区", "310115", 31.221517, 121.544379,
                    new Object[]{"陆家嘴街道", 31.236300, 121.505500}, new Object[]{"张江镇", 31.205500, 121.592000}),
            new District("上海市", "上海市", "021", "徐汇区", "310104", 31.188523, 121.436525,
                    new Object[]{"徐家汇街道", 31.193000, 121.436000}),
            new District("广东省", "广州市", "020", "天河区", "440106", 23.124680, 113.361200,
                    new Object[]{"天河南街道", 23.138000, 113.325000}, new Object[]{"冼村街道", 23.122000, 113.333000}),
            new District("广东省", "深圳市", "0755", "南山区", "440305", 22.531221, 113.930390,
                    new Object[]{"粤海街道", 22.533000, 113.944000}, new Object[]{"南头街道", 22.544000, 113.919000}),
            new District("广东省", "深圳市", "0755", "福田区", "440304", 22.541009, 114.050960,
                    new Object[]{"福田街道", 22.530000, 114.055000}),
            new District("浙江省", "杭州市", "0571", "西湖区", "330106", 30.259240, 120.130030,
                    new Object[]{"西溪街道", 30.276000, 120.138000}, new Object[]{"文新街道", 30.288000, 120.116000}),
            new District("四川省", "成都市", "028", "高新区", "510109", 30.540000, 104.060000,
                    new Object[]{"肖家河街道", 30.600000, 104.060000})));

    private static final Object[][] POIS = {
            {"国贸大厦", "建国门外大街1号", "110105", 39.908700, 116.460000, "国贸"},
            {"望京SOHO", "望京街10号", "110105", 39.996300, 116.480800, "望京"},
            {"三里屯太古里", "三里屯路19号", "110105", 39.935600, 116.454600, "三里屯"},
            {"中关村大厦", "中关村大街27号", "110108", 39.983600, 116.316400, "中关村"},
            {"东方明珠", "世纪大道1号", "310115", 31.239700, 121.499800, "陆家嘴"},
            {"张江高科技园区", "张江路665号", "310115", 31.204000, 121.590000, "张江"},
            {"徐家汇商城", "肇嘉浜路1111号", "310104", 31.195000, 121.437000, "徐家汇"},
            {"天河城", "天河路208号", "440106", 23.132000, 113.327000, "天河城"},
            {"深圳湾科技生态园", "高新南十道", "440305", 22.528000, 113.945000, "科技园"},
            {"深圳市民中心", "福中三路", "440304", 22.544000, 114.059000, "市民中心"},
            {"西溪湿地", "天目山路518号", "330106", 30.270000, 120.068000, "西溪"},
    };

    private PlaceData() {
    }

    public static District districtByAdCode(String adCode) {
        for (District district : DISTRICTS) {
            if (district.adCode.equals(adCode)) {
                return district;
            }
        }
        return null;
    }

    /** Every place: the listed ones and each district's streets. */
    public static List<PoiItem> allPois() {
        List<PoiItem> pois = new ArrayList<>();
        for (Object[] row : POIS) {
            District d = districtByAdCode((String) row[2]);
            // Ids are made from the list position, so they stay the same only while the lists
            // above keep their order.
            pois.add(new PoiItem("P" + pois.size(), new LatLonPoint((Double) row[3], (Double) row[4]), (String) row[0],
                    d.name + row[1], d.province, d.city, d.cityCode, d.name, d.adCode, (String) row[5]));
        }
        for (District d : DISTRICTS) {
            for (Object[] street : d.streets) {
                String name = (String) street[0];
                pois.add(new PoiItem("P" + pois.size(), new LatLonPoint((Double) street[1], (Double) street[2]), name,
                        d.city + d.name + name, d.province, d.city, d.cityCode, d.name, d.adCode, name));
            }
        }
        return pois;
    }

    /** The district whose centre or street lies nearest to the point. */
    public static District nearestDistrict(double lat, double lng) {
        District best = null;
        double bestDistance = Double.MAX_VALUE;
        for (District d : DISTRICTS) {
            double distance = distance(lat, lng, d.center.getLatitude(), d.center.getLongitude());
            for (Object[] street : d.streets) {
                distance = Math.min(distance, distance(lat, lng, (Double) street[1], (Double) street[2]));
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                best = d;
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371008.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Whether a city was named by the given name or code ("" or null: everywhere). */
    public static boolean inCity(District d, String city) {
        return city == null || city.isEmpty() || d.city.equals(city) || d.city.startsWith(city) || city.startsWith(d.city)
                || d.cityCode.equals(city) || d.adCode.equals(city);
    }
}
