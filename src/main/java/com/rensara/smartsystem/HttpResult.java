/*
 * Carries the status code and the start and end times of one HTTP request.
 */
package com.rensara.smartsystem;

// HttpResult对象，Http请求时返回结果
public final class HttpResult {
	int statusCode = 0;              // HTTP返回状态码
	long loadBeginTime = 0;          // 开始请求时间
	long loadEndTime = 0;            // 请求结束时间
}
