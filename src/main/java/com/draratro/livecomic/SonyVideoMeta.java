package com.draratro.livecomic;

/**
 * SonyVideoMeta defines a set of buffer clip data used in SSM.
 * 
 */
public class SonyVideoMeta
{
    /**
     * Internal data to hold the metadata.
     */
    public byte[] data = null;


    /**
     * Length of the data.
     */
    public int length = 0;



    /**
     * Method to allocate data for setting the metadata.
     * @param size Size of the data set.
     *
     */
    public void allocateData(int size)
    {
        // length is set even for size 0 or below, while data then keeps its old value, null or an
        // earlier array. Example: allocateData(8) then allocateData(0) leaves length 0 and an
        // 8-byte data.
        length = size;
        if ( length > 0 )
        {
            data = new byte[size];
        }
    }


    /**
     * Method to get the data from SonyVideoMeta.
     * @return byte array set in SonyVideoMeta.
     *
     */
    public byte[] getData()
    {
        // Returns a copy, so caller edits do not reach data. data must be non-null, which needs a
        // positive allocateData size first.
        return data.clone();
    }


}
