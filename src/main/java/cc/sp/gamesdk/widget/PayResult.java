/*
 * Parses a raw pay result string of semicolon-separated key={value} parts and keeps only the
 * status and result values. Any other part, such as memo, is ignored. A key that never appears
 * leaves its field null.
 */
package cc.sp.gamesdk.widget;

/**
 * 支付宝支付结果，原始格式: resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            // The resultStatus test must come first, because "resultStatus" also starts with
            // "result" and would otherwise be taken as the result part.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    /**
     * 取 key={value} 中的 value
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // The value runs from just after "key={" to the last "}". For "result={abc}" the prefix is
        // 8 characters long, so this yields "abc". A part with no closing brace makes substring
        // throw.
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    /**
     * 9000 支付成功，8000 结果确认中，其它为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
