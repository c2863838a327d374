/*
 * HttpException subtype for 401 replies; its code triggers the single token refresh and retry.
 */
package evnora.trackmycar.networking.exceptions;

import retrofit2.HttpException;
import retrofit2.Response;

public class UnauthorizedException extends HttpException
{
    public UnauthorizedException(Response<?> response)
    {
        super(response);
    }
}
