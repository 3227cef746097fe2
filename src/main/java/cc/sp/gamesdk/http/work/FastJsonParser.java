/*
 * BaseParser backed by fastjson; when the target is String the raw response is returned without
 * parsing.
 */
package cc.sp.gamesdk.http.work;

import cc.sp.gamesdk.http.parserinterface.BaseParser;

import com.alibaba.fastjson.JSON;

/**
 * 用fastjson把响应内容解析成指定的类；String直接返回响应内容
 */
public class FastJsonParser<T> implements BaseParser<T> {

	private Class<T> mClazz;

	public FastJsonParser(Class<T> clazz) {
		mClazz = clazz;
	}

	@Override
	public T parse(String responseString) {
		if (String.class == mClazz) {
			// cast keeps the result typed as T without an unchecked conversion.
			return mClazz.cast(responseString);
		}
		return JSON.parseObject(responseString, mClazz);
	}
}
