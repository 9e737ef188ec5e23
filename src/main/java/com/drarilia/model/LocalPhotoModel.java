/*
 * A local photo: its grid position comes from LayoutModel, and it adds the file path, coordinates
 * kept as strings, the capture time in milliseconds and in seconds, a place name, a
 * reverse-geocode result and a selected flag. The photo is Serializable, and spm is serialized
 * with it. LayoutModel itself is not Serializable, so after deserialization top, left and bottom
 * come back as 0.
 */
package com.drarilia.model;

import java.io.Serializable;

import android.view.View;

/**
 * 本地照片实体类
 * 
 */
public class LocalPhotoModel extends LayoutModel implements Serializable {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 1L;
	/** 照片路径 **/
	private String path;
	/** 经度 **/
	private String longitude;
	/** 纬度 **/
	private String latitude;
	/** 拍摄时间（毫秒） **/
	private Long timeStamp;
	/** 拍摄时间（秒） **/
	private String phpTimeStamp;
	/** 所在地名称 **/
	private String local;
	/** 逆地理编码结果 **/
	private SogouPlaceModel spm;
	/** 是否选中 **/
	private boolean ischecked;
	/** 网格中显示这张照片的视图 **/
	private transient View view;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public Long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * timeStamp and phpTimeStamp are set separately, and nothing here keeps phpTimeStamp equal to
	 * timeStamp / 1000; for example, 1500000000000 ms should pair with "1500000000".
	 */
	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getPhpTimeStamp() {
		return phpTimeStamp;
	}

	public void setPhpTimeStamp(String phpTimeStamp) {
		this.phpTimeStamp = phpTimeStamp;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public SogouPlaceModel getSpm() {
		return spm;
	}

	public void setSpm(SogouPlaceModel spm) {
		this.spm = spm;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public View getView() {
		return view;
	}

	/**
	 * view is transient, so serialization skips it and a deserialized copy has a null view.
	 */
	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Dropping the reference means a photo that outlives its grid no longer keeps that view
	 * reachable.
	 */
	public void removeView() {
		this.view = null;
	}

}
