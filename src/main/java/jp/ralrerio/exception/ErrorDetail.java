package jp.ralrerio.exception;

/**
 * An error code with its text; the text is the message of the ClusterException that carries it.
 */
public class ErrorDetail
{
    private final String text;

    public ErrorDetail(int code, String text)
    {
        this.text = text;
    }

    public String getMessage()
    {
        return text;
    }
}
