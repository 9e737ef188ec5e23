// Stand-in for the app's backend API: its small place table (city centres with area codes), used for the
// help areas list, for reverse geocoding photo coordinates, and for a card's city and travelled distance.
package stubserver;

class Places {

	static class City {
		final String code, name, province;
		final double lon, lat;

		City(String code, String name, String province, double lon, double lat) {
			this.code = code;
			this.name = name;
			this.province = province;
			this.lon = lon;
			this.lat = lat;
		}
	}

	/** A point belongs to the nearest city centre within this distance. */
	static final double RADIUS_KM = 50;

	static final City[] CITIES = {
			new City("110100", "北京", "北京市", 116.407, 39.904),
			new City("310100", "上海", "上海市", 121.474, 31.230),
			new City("120100", "天津", "天津市", 117.200, 39.084),
			new City("500100", "重庆", "重庆市", 106.551, 29.563),
			new City("440100", "广州", "广东省", 113.264, 23.129),
			new City("440300", "深圳", "广东省", 114.058, 22.543),
			new City("330100", "杭州", "浙江省", 120.155, 30.274),
			new City("320100", "南京", "江苏省", 118.797, 32.060),
			new City("320500", "苏州", "江苏省", 120.585, 31.299),
			new City("510100", "成都", "四川省", 104.066, 30.573),
			new City("610100", "西安", "陕西省", 108.940, 34.341),
			new City("420100", "武汉", "湖北省", 114.305, 30.593),
			new City("430100", "长沙", "湖南省", 112.939, 28.228),
			new City("350200", "厦门", "福建省", 118.089, 24.480),
			new City("370200", "青岛", "山东省", 120.383, 36.067),
			new City("370100", "济南", "山东省", 117.000, 36.675),
			new City("410100", "郑州", "河南省", 113.625, 34.746),
			new City("210100", "沈阳", "辽宁省", 123.431, 41.806),
			new City("210200", "大连", "辽宁省", 121.615, 38.914),
			new City("230100", "哈尔滨", "黑龙江省", 126.535, 45.803),
			new City("530100", "昆明", "云南省", 102.833, 24.880),
			new City("530700", "丽江", "云南省", 100.227, 26.856),
			new City("532900", "大理", "云南省", 100.268, 25.607),
			new City("450300", "桂林", "广西壮族自治区", 110.290, 25.274),
			new City("460200", "三亚", "海南省", 109.512, 18.253),
			new City("540100", "拉萨", "西藏自治区", 91.117, 29.647),
			new City("650100", "乌鲁木齐", "新疆维吾尔自治区", 87.617, 43.826),
			new City("810000", "香港", "香港特别行政区", 114.169, 22.319),
	};

	static City byCode(String code) {
		for (City c : CITIES)
			if (c.code.equals(code))
				return c;
		return null;
	}

	/** The nearest city centre within RADIUS_KM, or null. */
	static City nearest(Double lon, Double lat) {
		if (lon == null || lat == null)
			return null;
		City best = null;
		double bestKm = RADIUS_KM;
		for (City c : CITIES) {
			double d = km(lon, lat, c.lon, c.lat);
			if (d <= bestKm) {
				best = c;
				bestKm = d;
			}
		}
		return best;
	}

	/** Great-circle distance in km. */
	static double km(double lon1, double lat1, double lon2, double lat2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
