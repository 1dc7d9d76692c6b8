/*
 * Builds a two-level tree of Area nodes once, when the class loads: Area.f splits each province's
 * comma-separated string into leaf children. Wheels can show PROV through toString and, for a
 * chosen province, its getChildren list. PROV comes from Arrays.asList and so has a fixed size,
 * while each node's children list stays a mutable ArrayList.
 */
package com.ixviren.util.type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The provinces (all 34 provincial-level divisions) with a few cities of each, for the
 * province/city wheels. Not a full gazetteer.
 */
public class AreaData {

	public static final List<Area> PROV = Arrays.asList(
			Area.f("北京市", "东城区,西城区,朝阳区,海淀区"),
			Area.f("天津市", "和平区,河西区,南开区,滨海新区"),
			Area.f("上海市", "黄浦区,徐汇区,静安区,浦东新区"),
			Area.f("重庆市", "渝中区,江北区,南岸区,万州区"),
			Area.f("河北省", "石家庄市,唐山市,保定市,邯郸市"),
			Area.f("山西省", "太原市,大同市,运城市"),
			Area.f("内蒙古自治区", "呼和浩特市,包头市,鄂尔多斯市"),
			Area.f("辽宁省", "沈阳市,大连市,鞍山市"),
			Area.f("吉林省", "长春市,吉林市,四平市"),
			Area.f("黑龙江省", "哈尔滨市,齐齐哈尔市,大庆市"),
			Area.f("江苏省", "南京市,苏州市,无锡市,常州市"),
			Area.f("浙江省", "杭州市,宁波市,温州市,绍兴市"),
			Area.f("安徽省", "合肥市,芜湖市,蚌埠市"),
			Area.f("福建省", "福州市,厦门市,泉州市"),
			Area.f("江西省", "南昌市,赣州市,九江市"),
			Area.f("山东省", "济南市,青岛市,烟台市,潍坊市"),
			Area.f("河南省", "郑州市,洛阳市,开封市"),
			Area.f("湖北省", "武汉市,宜昌市,襄阳市"),
			Area.f("湖南省", "长沙市,株洲市,岳阳市"),
			Area.f("广东省", "广州市,深圳市,佛山市,东莞市"),
			Area.f("广西壮族自治区", "南宁市,柳州市,桂林市"),
			Area.f("海南省", "海口市,三亚市"),
			Area.f("四川省", "成都市,绵阳市,宜宾市"),
			Area.f("贵州省", "贵阳市,遵义市,六盘水市"),
			Area.f("云南省", "昆明市,曲靖市,玉溪市"),
			Area.f("西藏自治区", "拉萨市,日喀则市"),
			Area.f("陕西省", "西安市,宝鸡市,咸阳市"),
			Area.f("甘肃省", "兰州市,天水市,酒泉市"),
			Area.f("青海省", "西宁市,海东市"),
			Area.f("宁夏回族自治区", "银川市,石嘴山市,吴忠市"),
			Area.f("新疆维吾尔自治区", "乌鲁木齐市,克拉玛依市,吐鲁番市"),
			Area.f("台湾省", "台北市,台中市,高雄市"),
			Area.f("香港特别行政区", "中西区,湾仔区,九龙城区"),
			Area.f("澳门特别行政区", "澳门半岛,氹仔,路环"));

	public static class Area {
		private String value;
		/**
		 * Starts empty and is filled only by f; nodes built from names with no children keep it
		 * empty.
		 */
		private List<Area> children = new ArrayList<Area>();

		/**
		 * An area named value whose children are the comma-separated names in children ("" for
		 * none).
		 */
		public static Area f(String value, String children) {
			Area area = new Area();
			area.value = value;
			// Recurses so each name becomes a leaf node with no children; blank names, as from a
			// doubled comma, are skipped.
			for (String name : children.split(",")) {
				if (name.length() > 0) {
					area.children.add(f(name, ""));
				}
			}
			return area;
		}

		public String getValue() {
			return value;
		}

		public List<Area> getChildren() {
			return children;
		}

		/** The wheel shows an area by its name. */
		@Override
		public String toString() {
			// Returns the bare name, which is what ArrayWheelAdapter's String.valueOf puts in the
			// row.
			return value;
		}
	}
}
