/*
 * Carries an image's raw bytes, its width and height, and a start and end coordinate pair, and can
 * hand the bytes back as Base64 text. Each field is set on its own through a setter, and nothing
 * ties the coordinates to the width or height.
 */
package com.wm.monitor.dto;

import com.wm.util.codec.Base64;

public class ProcessImageDTO {
	private byte[] imageBytes;
	private int width;
	private int height;
	private int xCoordinateStart=0;
	private int yCoordinateStart=0;
	private int xCoordinateEnd=0;
	private int yCoordinateEnd=0;
	
	
	public byte[] getImageBytes() {
		return imageBytes;
	}
	
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}

	/**
	 * Encodes the current imageBytes on every call and builds the String with the platform default
	 * charset; imageBytes stays null until setImageBytes is called.
	 */
	public String getEncodedImageBytesAsString(){
		return new String(Base64.encode(this.imageBytes, false));
	}

	public int getxCoordinateStart() {
		return xCoordinateStart;
	}

	public void setxCoordinateStart(int xCoordinateStart) {
		this.xCoordinateStart = xCoordinateStart;
	}

	public int getyCoordinateStart() {
		return yCoordinateStart;
	}

	public void setyCoordinateStart(int yCoordinateStart) {
		this.yCoordinateStart = yCoordinateStart;
	}

	public int getxCoordinateEnd() {
		return xCoordinateEnd;
	}

	public void setxCoordinateEnd(int xCoordinateEnd) {
		this.xCoordinateEnd = xCoordinateEnd;
	}

	public int getyCoordinateEnd() {
		return yCoordinateEnd;
	}

	public void setyCoordinateEnd(int yCoordinateEnd) {
		this.yCoordinateEnd = yCoordinateEnd;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
