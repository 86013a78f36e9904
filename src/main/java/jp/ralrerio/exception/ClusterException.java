/*
 * Checked exception that carries an ErrorDetail. Every constructor leads into the two-argument
 * one, which takes its message from the detail and keeps the detail for getErrorInfo. The
 * code-and-text forms build the detail first.
 */
package jp.ralrerio.exception;

public class ClusterException extends Exception
{
    /** エラー情報 */
    ErrorDetail errorInfo;

    public ClusterException(int code, String text)
    {
        this(new ErrorDetail(code, text));
    }

    public ClusterException(int code, String text, Exception e)
    {
        this(new ErrorDetail(code, text), e);
    }

    public ClusterException(ErrorDetail errDetail)
    {
        this(errDetail, null);
    }

    public ClusterException(ErrorDetail errDetail, Exception innerEx)
    {
        // errDetail must not be null, since getMessage is called on it here.
        super(errDetail.getMessage(), innerEx);
        this.errorInfo = errDetail;
    }

    /** エラー情報の取得 */
    public ErrorDetail getErrorInfo()
    {
        return errorInfo;
    }

}
