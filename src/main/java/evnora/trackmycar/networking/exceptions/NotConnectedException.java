/*
 * Checked exception whose message is shown when no network connection exists.
 */
package evnora.trackmycar.networking.exceptions;

public class NotConnectedException extends Exception
{
    public NotConnectedException(String message)
    {
        super(message);
    }
}
