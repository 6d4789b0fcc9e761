/*
 * Runs each command object through the filters given to the constructor and passes it to onHandle
 * only when no filter returns true.
 */
package com.elvano.push.handler;

import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.handler.filter.Filter;

/**
 * 命令处理基类
 * 
 * @param <T>
 */
abstract class BaseHandler<T> {

	/**
	 * 命令处理，任一过滤器命中时不处理
	 * 
	 * @param object
	 */
	public void handle(T object)
	{
		boolean result = false;
		// With a null or empty filter array, every object reaches onHandle.
		if (mFilters != null && mFilters.length > 0)
		{
			for (Filter<T> filter : mFilters)
			{
				if (filter.onFilter(object))
				{
					result = true;
					break;
				}
			}
		}
		LogUtils.print("BaseHandler:" + result);
		if (!result)
		{
			onHandle(object);
		}
	}

	abstract void onHandle(T object);

	private Filter<T>[]	mFilters	= null;

	public BaseHandler(Filter<T>... filters){
		mFilters = filters;
	}
		
}
