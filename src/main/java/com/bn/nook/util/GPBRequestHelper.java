package com.bn.nook.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestManager;
import com.bn.cloud.BnCloudRequestStatus;
import com.bn.cloud.IBnCloudCallbackHandler;
import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.cloud.IBnCloudStreamCallbackHandler;
import com.bn.cloud.ServiceUnavailableException;
import com.bn.gpb.GpbCommons;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Wraps a cloud request handler that arrives asynchronously. Most calls need ready() to be true
 * first; only the stream submit overload waits for it.
 */
public class GPBRequestHelper {
    private final static String TAG = GPBRequestHelper.class.getSimpleName();
    private static final int BNCLOUD_REQUEST_HANDLER_READY = 1;
    private static final int OBTAIN_BNCLOUD_REQUEST_HANDLER = 2;
    private final static int DEFAULT_TIMEOUT = 30;
    private Context mContext;

    private volatile IBnCloudRequestHandler mCloudRequestHandler;
    private GPBRequestHelperReadyListener mGPBRequestHelperReadyListener;

    public interface GPBRequestHelperReadyListener
    {
        public void onGPBRequestHelperReady();
    }
    
    /**
     * m_handler is a field initializer, so it already exists here even though it is declared
     * below. It binds to the calling thread's Looper, so this constructor must run on a thread
     * that has one.
     */
    public GPBRequestHelper(Context c) {
        super();
        mContext = c;
        Log.d(TAG, "+GPBRequestHelper()");
        // Start obtaining the cloud request handler
        m_handler.sendEmptyMessage(OBTAIN_BNCLOUD_REQUEST_HANDLER);

        Log.d(TAG, "-GPBRequestHelper()");
    }

    /**
     * Messages run on the constructing thread's Looper. Throwables are logged and swallowed so one
     * failed attempt does not break that looper.
     */
    private Handler m_handler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                // Carries no work; readiness is the non-null mCloudRequestHandler itself.
                case BNCLOUD_REQUEST_HANDLER_READY:
                    // Nothing
                    break;

                case OBTAIN_BNCLOUD_REQUEST_HANDLER:
                    obtainBnCloudRequestHandler();
                    break;

                default:
                    super.handleMessage(msg);

                }
            } catch (Throwable t) {
                Log.e(TAG, "Unexpected", t);
            }

        }

    };

    /**
     * Helper method that encapsulates Cloud Service connection negotiation logic
     */
    private void obtainBnCloudRequestHandler() {
        // On ServiceUnavailableException this retries every 3000 ms with no attempt limit.
        try {
            BnCloudRequestManager.getRequestHandler(mContext,
                    m_cloudRequestHandlerUser);
        } catch (ServiceUnavailableException ex) {
            Log.e(TAG, "Cannot get handle on BN Cloud Request Service", ex);
            // Try again
            m_handler.sendEmptyMessageDelayed(OBTAIN_BNCLOUD_REQUEST_HANDLER,
                    3000);
        }
    }

    /**
     * Cleanly shutdown the request handler.
     */
    public void shutdown() {
        if (mCloudRequestHandler != null) {
            mCloudRequestHandler.shutdown();
        }
    }

    /**
     * this(c) only queues the first attempt, and that attempt runs after the constructor returns,
     * so the listener is in place before any attempt starts.
     */
    public GPBRequestHelper(Context c, GPBRequestHelperReadyListener listener) {
        this(c);
        mGPBRequestHelperReadyListener = listener;
    }

    /**
     * Checks whether this handler is ready to perform operations
     * @return true if ready, otherwise false
     */
    public boolean ready() {
        // Only says that a handler was delivered; bnCloudRequestHandlerFailure sets it back to
        // null.
        return (mCloudRequestHandler != null);
    }

    /**
     * Cancel an existing requests previously submitted for execution.
     * 
     * @param requestId
     * the id of an existing request
     */
    public void cancel(long requestId) {
        // Any error is printed and swallowed, including a handler not yet obtained, so the caller
        // cannot tell whether the cancel took effect.
        try {
            Log.d(TAG, "********************");
            Log.d(TAG, "Cancelling request: " + requestId);
            Log.d(TAG, "********************");
            mCloudRequestHandler.cancel(requestId);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Submit a request for execution.
     * 
     * @param command the cloud command
     * @param vers the currently supported version of the command
     * @param data the request data in serialized form
     * @param handler a callback handler, which will receive the results of the server interaction
     * @return the request id
     * @throws ServiceUnavailableException
     */
    public long submit(String command, String vers, byte[] data, IBnCloudCallbackHandler handler) throws ServiceUnavailableException {
        // Fixed timeout of DEFAULT_TIMEOUT seconds.
        return submit(command, vers, data, DEFAULT_TIMEOUT, handler);
    }

    /**
     * Submit a request for execution.
     * 
     * @param timeout the maximum time (in seconds) for request execution
     * @param command the cloud command
     * @param vers the currently supported version of the command
     * @param data the request data in serialized form
     * @param handler a callback handler, which will receive the results of the server interaction
     * @return the request id
     * @throws ServiceUnavailableException
     */
    public long submit(String command, String vers, byte[] data, long timeout, IBnCloudCallbackHandler handler) throws ServiceUnavailableException {
        Log.d(TAG, "+submit command=" + command);
        long rid = 0;
        try {
            // fail if the GPB request service is not ready
            if (mCloudRequestHandler == null) {
                throw new ServiceUnavailableException("Service not ready");
            }
            // Every request from this overload uses the GPB protocol at HIGH priority.
            BnCloudRequest request = new BnCloudRequest(BnCloudRequest.Protocol.GPB, command, vers, data, timeout, BnCloudRequest.Priority.HIGH);
            rid = mCloudRequestHandler.execute(request, handler);
            Log.d(TAG, "********************");
            Log.d(TAG, "Starting request: " + rid);
            Log.d(TAG, "********************");
            Log.d(TAG, "Returning requestId " + rid);
            return rid;
        } finally {
            Log.d(TAG, "-submit");
        }
    }

    /**
     * Submit a request for execution with specified BnCloudRequest object
     * @param request the request to execute
     * @param handler a callback handler, which will receive the results of the server interaction
     * @return the request id, or 0 if the request was deferred until the service is ready
     * @throws ServiceUnavailableException
     */
    public long submit(final BnCloudRequest request, final IBnCloudStreamCallbackHandler handler) throws ServiceUnavailableException {
        Log.d(TAG, "+submit command=" + request.command());
        long rid = 0;
        
        // Deferred path returns 0, so the caller gets no id to cancel; the outcome comes only
        // through the handler.
        if (mCloudRequestHandler == null) {
            // Start a separate thread to submit the request when it's ready to take commands
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Sleeps 1, 2, 3, 4, 5 s, at most 15 s in total, and stops early once a
                    // handler arrives. An interrupt is printed and the wait goes on.
                    int counter = 1;
                    int retries = 5;
                    while (mCloudRequestHandler == null && counter <= retries) {
                        try {
                            Thread.sleep(counter * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        counter++;
                    }
                    
                    // If the service is still not ready, the request is dropped with only a
                    // printed stack trace, and this code never calls handler.
                    try {
                        // give up if the GPB request service is still not ready
                        if (mCloudRequestHandler == null) {
                            throw new ServiceUnavailableException("Service not ready");
                        }
                        // The request id is discarded on this path.
                        mCloudRequestHandler.execute(request, handler);
                    } catch (ServiceUnavailableException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            try {
                rid = mCloudRequestHandler.execute(request, handler);
            } finally {
                // The exit log is written only on the immediate path.
                Log.d(TAG, "-submit");
            }
        }
        return rid;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    public void finalize() throws Throwable {
        // Shuts the handler down if it is still held when the helper is collected.
        try {
            // Clean up
            if (mCloudRequestHandler != null) {
                mCloudRequestHandler.shutdown();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Determines whether the cloud response status indicates error 
     * @param respStatus a BnCloudRequestStatus instance
     * @param errorBuf protobuf-encoded error details
     * @return whether we are dealing with an error, or not
     */
    private boolean handleError(BnCloudRequestStatus respStatus, byte[] errorBuf) {
        // A failed transport status takes precedence over anything in errorBuf.
        if (!respStatus.isOk()) {
            Log.e(TAG, "Request execution failed, error code= " + respStatus.errorCode());
            return true;
        } else if (errorBuf != null) {
            // See if we got an error back from the server
            try {
                // Any non-null errorBuf counts as an error, whether or not it parses.
                GpbCommons.Error err = GpbCommons.Error.parseFrom(errorBuf);
                Log.e(TAG, "Request executed, but server returned an error{code= " + err.getErrorCode() + " text= " + err.getErrorText() + " desc= " + err.getErrorDesc() + "}");
                return true;
            } catch (InvalidProtocolBufferException ex) {
                Log.e(TAG, "Cannot parse error response/error", ex);
                return true;
            }
        }
        // Returns false only when the status is ok and errorBuf is null.
        return false;
    }

    /**
     * Listener for receiving notification that the BnCloudRequestHandler is
     * ready
     */
    private IBnCloudRequestHandler.IUser m_cloudRequestHandlerUser = new IBnCloudRequestHandler.IUser() {

        @Override
        public void bnCloudRequestHandlerReady(IBnCloudRequestHandler requestHandler) {
            // The handler is stored before the listener runs, so ready() is already true inside
            // onGPBRequestHelperReady. The listener is called directly on this callback's thread,
            // not through m_handler.
            Log.e(TAG, "bnCloudRequestHandlerReady");
            mCloudRequestHandler = requestHandler;
            m_handler.sendEmptyMessage(BNCLOUD_REQUEST_HANDLER_READY);
            if (mGPBRequestHelperReadyListener != null) {
                mGPBRequestHelperReadyListener.onGPBRequestHelperReady();
            }
        }

        @Override
        public void bnCloudRequestHandlerFailure() {
            Log.e(TAG, "bnCloudRequestHandlerFailure");
            // Cleared so ready() is false and submit fails or defers until a new handler arrives.
            mCloudRequestHandler = null;

            // Try again
            m_handler.sendEmptyMessageDelayed(OBTAIN_BNCLOUD_REQUEST_HANDLER,
                    3000);
        }

    };

}
