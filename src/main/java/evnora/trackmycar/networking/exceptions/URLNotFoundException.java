/*
 * HttpException subtype that Service.handleResponse throws when a reply has code 404.
 */
package evnora.trackmycar.networking.exceptions;

import retrofit2.HttpException;
import retrofit2.Response;

public class URLNotFoundException extends HttpException
{
    public URLNotFoundException(Response<?> response)
    {
        super(response);
    }
}
