/*
 * Carries the upload path and the name of one image; both stay null until set, and neither setter
 * checks its value.
 */
package com.obvetra.soa.servicemodel;

public class ImageBlobData {

	private String uploadPath;
	private String name;
	
	public String getUploadPath() {
		return uploadPath;
	}

	public void setUploadPath(final String imageUploadPath) {
		uploadPath = imageUploadPath;
	}
	
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}
	
}
