/*
 * A reverse-geocode result holding a city and a province, with no setters. Serializable, so it can
 * be written inside a serialized LocalPhotoModel.
 */
package com.drarilia.model;

import java.io.Serializable;

/**
 * 逆地理编码结果实体类
 * 
 */
public class SogouPlaceModel implements Serializable {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 1L;
	/** 城市 **/
	private String city;
	/** 省份 **/
	private String province;

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

}
