/*
 * Serializable record of one image: id, thumbnail path, full path and selection flag.
 */
package cn.ixviren.app.activity.publish.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = 811413155322809894L;

	public String imageId;
	public String thumbnailPath;
	
	public String imagePath;
	public boolean isSelected = false;
}
