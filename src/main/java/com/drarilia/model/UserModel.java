/*
 * Holds a user's profile as Strings: identity, contact, avatar, location with its update time,
 * birthday and age, notification setting, sex, city, guide flag with kinds, dream, help and follow
 * counts, and whether the signed-in user follows them. Each setter writes only its own field, so
 * no link is kept between related values such as u_is_guide and u_kinds, or u_birthday and u_age.
 * It is Serializable with a fixed serialVersionUID, so earlier serialized copies keep loading only
 * while the field types stay compatible.
 */
package com.drarilia.model;

import java.io.Serializable;

public class UserModel implements Serializable {

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 3853165412988062660L;
	/**
	 * 用户ID
	 */
	private String u_id;
	/**
	 * 用户名称
	 */
	private String u_name;
	/**
	 * 用户电话号码
	 */
	private String u_mobile;
	/**
	 * 用户头像
	 */
	private String u_avatar_path;
	/**
	 * 用户纬度
	 */
	private String u_latitude;
	/**
	 * 用户经度
	 */
	private String u_longitude;
	/**
	 * 定位更新时间
	 */
	private String u_location_updated;
	/**
	 * 用户城市
	 */
	private String u_location_name;
	/**
	 * 用户生日
	 */
	private String u_birthday;
	/**
	 * 用户是否接收通知
	 */
	private String u_is_apns_enable;
	private String u_access_id;
	/**
	 * 用户性别
	 */
	private String u_sex;
	/**
	 * 用户所在城市
	 */
	private String u_city;
	/**
	 * 是否导游标记
	 */
	private String u_is_guide;
	/**
	 * 梦的数量
	 */
	private String dream;
	/**
	 * 订梦数量
	 */
	private String help;
	/**
	 * 梦分类(导游标记1(已认证)为必传项)
	 */
	private String u_kinds;

	/**
	 * 被关注量
	 */
	private String attention;
	/**
	 * 关注量
	 */
	private String byattention;
	/**
	 * 登陆人是否关注此人
	 */
	private String attentionflg;

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public String getU_mobile() {
		return u_mobile;
	}

	public void setU_mobile(String u_mobile) {
		this.u_mobile = u_mobile;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public void setU_avatar_path(String u_avatar_path) {
		this.u_avatar_path = u_avatar_path;
	}

	/**
	 * Coordinates are text, so a distance or map position needs Double.parseDouble on both
	 * u_latitude and u_longitude. That call throws NumberFormatException when a value is empty or
	 * not a number, and NullPointerException when it was never set.
	 */
	public String getU_latitude() {
		return u_latitude;
	}

	public void setU_latitude(String u_latitude) {
		this.u_latitude = u_latitude;
	}

	public String getU_longitude() {
		return u_longitude;
	}

	public void setU_longitude(String u_longitude) {
		this.u_longitude = u_longitude;
	}

	public String getU_location_updated() {
		return u_location_updated;
	}

	public void setU_location_updated(String u_location_updated) {
		this.u_location_updated = u_location_updated;
	}

	public String getU_location_name() {
		return u_location_name;
	}

	public void setU_location_name(String u_location_name) {
		this.u_location_name = u_location_name;
	}

	public String getU_birthday() {
		return u_birthday;
	}

	public void setU_birthday(String u_birthday) {
		this.u_birthday = u_birthday;
	}

	public String getU_is_apns_enable() {
		return u_is_apns_enable;
	}

	public void setU_is_apns_enable(String u_is_apns_enable) {
		this.u_is_apns_enable = u_is_apns_enable;
	}

	public String getU_access_id() {
		return u_access_id;
	}

	public void setU_access_id(String u_access_id) {
		this.u_access_id = u_access_id;
	}

	public String getU_sex() {
		return u_sex;
	}

	public void setU_sex(String u_sex) {
		this.u_sex = u_sex;
	}

	public String getU_city() {
		return u_city;
	}

	public void setU_city(String u_city) {
		this.u_city = u_city;
	}

	public String getU_is_guide() {
		return u_is_guide;
	}

	public void setU_is_guide(String u_is_guide) {
		this.u_is_guide = u_is_guide;
	}

	public String getDream() {
		return dream;
	}

	public void setDream(String dream) {
		this.dream = dream;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * This field is stored independently of u_is_guide: setting the guide flag neither requires
	 * nor fills it, so any pairing its field comment describes is left to the code that fills the
	 * model.
	 */
	public String getU_kinds() {
		return u_kinds;
	}

	public void setU_kinds(String u_kinds) {
		this.u_kinds = u_kinds;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getByattention() {
		return byattention;
	}

	public void setByattention(String byattention) {
		this.byattention = byattention;
	}

	public String getU_age() {
		return u_age;
	}

	public void setU_age(String u_age) {
		this.u_age = u_age;
	}

	public String getAttentionflg() {
		return attentionflg;
	}

	public void setAttentionflg(String attentionflg) {
		this.attentionflg = attentionflg;
	}

	/**
	 * u_age is declared after the accessors. Where a field sits in the source has no effect on
	 * access, and Java serialization matches fields by name, not position.
	 */
	private String u_age;

}
