/*
 * Serializable type with no fields beyond its serialVersionUID.
 */
package com.ixviren.shangdao.bean;

import java.io.Serializable;

/**
 * 资讯
 */
public class News implements Serializable {

	private static final long serialVersionUID = 1L;
}
