/*
 * Envelope that stores a request, session, response type and status code, set once by the
 * package-private constructor and exposed through getRequest and getResponse.
 */
package unnamed;

public final class RequestEnvelope extends Envelope {

    private final RequestImpl request;
    private final Session session;
    private final ResponseType responseType;
    private final Integer statusCode;

    RequestEnvelope(RequestImpl request, Session session, ResponseType responseType, Integer statusCode, RequestEnvelopeFlags flags) {
        this.request = request;
        this.session = session;
        this.responseType = responseType;
        this.statusCode = statusCode;
    }

    @Override
    public final BaseRequest getRequest() {
        // The RequestImpl is handed out under its BaseRequest type.
        return request;
    }

    @Override
    public final ResponseType getResponse() {
        return responseType;
    }
}
