/*
 * Holds an address and a binary payload behind the wireless messaging BinaryMessage interface;
 * setters store values as given and getters return them unchanged.
 */
package org.briviro.plugin.gcf.util;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;

public class AndroidBinaryMessage implements BinaryMessage
{
    private String addr;
    /**
     * Null until setPayloadData runs; the caller's array reference is stored, so later changes to
     * that array show through getPayloadData.
     */
    private byte[] data;

    /*
     * (non-Javadoc)
     * 
     * @see javax.wireless.messaging.Message#getAddress()
     */
    public String getAddress()
    {

        return addr;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.wireless.messaging.BinaryMessage#getPayloadData()
     */
    public byte[] getPayloadData()
    {

        return data;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.wireless.messaging.Message#getTimestamp()
     */
    public Date getTimestamp()
    {

        // Gives the time of each call rather than a stored time, so repeated calls return
        // different values.
        return new Date();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.wireless.messaging.Message#setAddress(java.lang.String)
     */
    public void setAddress(String addr)
    {
        this.addr = addr;

    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.wireless.messaging.BinaryMessage#setPayloadData(byte[])
     */
    public void setPayloadData(byte[] data)
    {
        this.data = data;

    }

}
