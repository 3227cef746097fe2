package cc.sp.gamesdk.http.parserinterface;

/**
 * 响应内容解析器
 */
public interface BaseParser<T> {
	/**
	 * @param responseString 响应内容
	 * @return 解析结果
	 */
	public T parse(String responseString);
}
