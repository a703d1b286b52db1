/*
 * Plain holder for a version code string and an update type string, both null until set.
 */
package com.zz.testengine;

public class Version {

	private String code;

	private String updatetype;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(String updatetype) {
		this.updatetype = updatetype;
	}
}
