package com.draderen.manager;

import com.draderen.utils.NotProguard;

/**
 * Reports a throwable, either with or without the thread it came from.
 */
public interface ExceptionManager extends NotProguard{

	/**
	 * 通知异常
	 * @param e
	 */
	void notifyException(Throwable e);

	/**
	 * 通知异常
	 * @param t 线程
	 * @param e 异常
	 */
	void notifyException(Thread t, Throwable e);
	
	/**
	 * 手动调用后 app会自动收集异常信息
	 */
	void enableAutoCatchException();
}
