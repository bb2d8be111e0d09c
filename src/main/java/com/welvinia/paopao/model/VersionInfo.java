/*
 * A version record with four strings: version name, force-update flag, update text and download
 * URL.
 */
package com.welvinia.paopao.model;

/**
 * 版本
 */
public class VersionInfo {
	/**
	 * version is raw text; Utils.getVersion returns the installed versionName, but no comparison
	 * happens here.
	 */
	private String version;
	/**
	 * forceUpdate is a String, not a boolean, so callers must compare its text.
	 */
	private String forceUpdate;
	private String updateContent;
	private String downloadUrl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
