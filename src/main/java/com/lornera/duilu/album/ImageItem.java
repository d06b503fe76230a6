/*
 * Serializable data for one album image: title, thumbnail URL, image path and a selected flag.
 */
package com.lornera.duilu.album;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String title;
	public String thumbnailUrl;
	public String imagePath;
	public boolean selected = false;
}
