/*
 * Splits a payment answer into its status, result and memo fields, which the getters hand out as
 * strings; toString joins them back in status, memo, result order.
 */
package io.aldalio.live.Alipay;

/**
 * The answer of PayTask.pay, e.g. resultStatus={9000};result={...};memo={...}. A field's value is
 * what stands between its "={" and the "}" that closes it, so a result holding ";" stays whole.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        // A null answer leaves all three fields null.
        if (rawResult == null) {
            return;
        }
        // The split happens only at a ';' that is followed by one of the three known keys and
        // '={'. For resultStatus={9000};result={a;b};memo={} it yields three pieces, and the ';'
        // inside a;b stays in the result.
        for (String resultParam : rawResult.split(";(?=(resultStatus|result|memo)=\\{)")) {
            int start = resultParam.indexOf("={");
            // Each piece holds one field, so the last '}' is that field's closing brace. A piece
            // without '={', or whose last brace comes before it, is skipped and that field stays
            // null.
            int end = resultParam.lastIndexOf("}");
            if (start < 0 || end < start) {
                continue;
            }
            String key = resultParam.substring(0, start);
            String value = resultParam.substring(start + 2, end);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            } else if (key.equals("memo")) {
                memo = value;
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
