package com.calbedor.tasdk.httpservice;

/**
 * http请求结果：成功时 response 为返回的内容、e 为空；失败时 e 为异常
 */
public interface HttpStringRequestListener {
	/**
	 * sendTaDate calls this once, on the main thread, with exactly one of the two arguments null.
	 */
	void onCompletion(String response, Exception e);
}
