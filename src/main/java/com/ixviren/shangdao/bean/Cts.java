/*
 * Shared constants for separators, status codes, error-message keys and flag values; fields of an
 * interface are implicitly public, static and final.
 */
package com.ixviren.shangdao.bean;

/**
 * 常量类
 */
public interface Cts {

	//协议
	String SCHEMA = "http";
	
	String STRIGULA = "-";
	String UNDERLINE = "_";
	String COMMA = ",";
	
	short SC_OK = 200;
	short SC_NO_INSERT = 201;
	short SC_ERROR = 500;

	String SERVICE_RESOURCE_NOT_FOUND = "service_resource_not_found";
	String MSG_ERROR = "error";
	String MSG_ERROR_DESCRIPTION = "error_description";

	short FLAG_OK = 1;
	
	String DONE = "1";

	String FORGOT = "1";
	String SIGNUP = "0";
	
	Short ISSAME = 1;
	
}
