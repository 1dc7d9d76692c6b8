/*
 * An empty serializable type with no state of its own.
 */
package com.ixviren.shangdao.bean;

import java.io.Serializable;

/**
 * 头衔
 */
public class Title implements Serializable {

	private static final long serialVersionUID = 1L;
}
