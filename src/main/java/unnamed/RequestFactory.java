/*
 * Abstract factory whose subclasses supply settings, sessions, outgoing requests, and responses
 * built from a request and flow-control settings.
 */
package unnamed;

public abstract class RequestFactory {
   public abstract ServiceSettings createSettings();

   public abstract ServiceResponse createResponse(ServiceRequest request, FlowControlSettings flowControlSettings);

   public abstract EventCallback createSession();

   public abstract OutgoingRequest createRequest();
}
