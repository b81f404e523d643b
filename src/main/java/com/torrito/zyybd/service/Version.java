/*
 * Serializable holder for a release described by the server. fastjson fills it from the data
 * object of the version reply, and it is passed to NewVersionUI as an Intent extra. Fields are
 * public and also have matching getters and setters.
 */
package com.torrito.zyybd.service;

import java.io.Serializable;

/**
 * 软件版本
 */
public class Version implements Serializable {
	public String id;
	/**
	 * Boxed so that an absent value stays null, which UpdateService treats as no new version.
	 */
	public Integer versioncode;
	public String versionname;
	public String descript;
	public String downloadurl;
	public String createuser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(Integer versioncode) {
		this.versioncode = versioncode;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getCreateuser() {
		return createuser;
	}

	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}

}
