/*
 * Checked exception holding only an optional message, with no cause.
 */
package jp.ralrerio.exception;

public class PlainException extends Exception
{
    public PlainException() {
    }

    public PlainException(String s) {
        super(s);
    }

}
