/*
 * Lazily builds the method descriptors for the Firestore Listen and Write calls, and creates async
 * stubs for the service. Each getter builds its descriptor once, using double-checked locking on a
 * volatile field under a class-wide lock, so callers on any thread share one instance. Both calls
 * are bidirectional streams. Their request and response marshallers are made from the messages'
 * default instances.
 */
package unnamed;

/**
 * Method descriptors and stub factory for the Firestore service.
 */
public final class FirestoreGrpc {

  /**
   * The private constructor keeps the class static-only.
   */
  private FirestoreGrpc() {}

  private static volatile RpcMethodDescriptor<ListenRequest,
      ListenResponse> listenMethodDescriptor;

  public static RpcMethodDescriptor<ListenRequest,
      ListenResponse> getListenMethod() {
    // Reading the volatile field once into a local avoids a second volatile read on the fast path.
    // The lock is taken only while the field is null, and the field is checked again inside the
    // lock so two racing threads build only one descriptor.
    RpcMethodDescriptor<ListenRequest, ListenResponse> Listen;
    if ((Listen = FirestoreGrpc.listenMethodDescriptor) == null) {
      synchronized (FirestoreGrpc.class) {
        if ((Listen = FirestoreGrpc.listenMethodDescriptor) == null) {
          FirestoreGrpc.listenMethodDescriptor = Listen =
              RpcMethodDescriptor.newBuilder()
              .setType(RpcMethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(RpcMethodDescriptor.generateFullMethodName("google.firestore.v1.Firestore", "Listen"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoMarshallers.marshaller(ListenRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoMarshallers.marshaller(ListenResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return Listen;
  }

  private static volatile RpcMethodDescriptor<WriteRequest,
      WriteResponse> writeMethodDescriptor;

  public static RpcMethodDescriptor<WriteRequest,
      WriteResponse> getWriteMethod() {
    RpcMethodDescriptor<WriteRequest, WriteResponse> Write;
    // Same pattern as getListenMethod, with its own field, so each descriptor is built
    // independently.
    if ((Write = FirestoreGrpc.writeMethodDescriptor) == null) {
      synchronized (FirestoreGrpc.class) {
        if ((Write = FirestoreGrpc.writeMethodDescriptor) == null) {
          FirestoreGrpc.writeMethodDescriptor = Write =
              RpcMethodDescriptor.newBuilder()
              .setType(RpcMethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(RpcMethodDescriptor.generateFullMethodName("google.firestore.v1.Firestore", "Write"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoMarshallers.marshaller(WriteRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoMarshallers.marshaller(WriteResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return Write;
  }

  /**
   * Creates a new stub for the Firestore service on the given channel.
   */
  public static FirestoreStub newStub(RpcChannel channel) {
    // The anonymous factory is how the base class makes the FirestoreStub for this channel.
    return AsyncStubBase.newStub(
        new StubBase.StubFactory<FirestoreStub>() {
          @Override
          public FirestoreStub newStub(RpcChannel channel,
              RpcCallOptions callOptions) {
            return new FirestoreStub(channel, callOptions);
          }
        }, channel);
  }

  /**
   * A stub for calls to the Firestore service.
   */
  public static final class FirestoreStub extends AsyncStubBase<FirestoreStub> {
    @Override
    protected FirestoreStub build(RpcChannel channel,
                                           RpcCallOptions callOptions) {
      // Returns a new stub on the given channel and options, so stubs the base class derives keep
      // the FirestoreStub type.
      return new FirestoreStub(channel, callOptions);
    }

    /**
     * Private, so stubs come only from newStub or build.
     */
    private FirestoreStub(RpcChannel channel, RpcCallOptions callOptions) {
      super(channel, callOptions);
    }

  }
}
