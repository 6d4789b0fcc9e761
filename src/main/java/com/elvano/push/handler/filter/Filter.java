package com.elvano.push.handler.filter;

/**
 * 过滤器
 */
public interface Filter<T> {

	/**
	 * @return true to stop the object from being handled
	 */
	boolean onFilter(T object);
}
