package com.om.mxs.client.japi.data;

/**
 * Events of the streams and channels that create objects.
 */
public class ObjectEventNotifier
{
    private ObjectEventNotifier()
    {
    }

    /**
     * Told when a stream or channel has created a new object.
     */
    public interface ObjectEventListener
    {
        /**
         * @param objectId the id of the object, known once its data is closed
         */
        void objectCreated(String objectId);
    }
}
