package BrateVia;

/**
 * The DeliveryRequest class is used to create a delivery request message.
 * <p/>
 */
public class DeliveryRequest extends XmlRequestBuilder
{
    private OutputBuffer contentPath = new OutputBuffer();
    private OutputBuffer secureTransportPath = new OutputBuffer();
    private OutputBuffer dateTimePath = new OutputBuffer();
    private OutputBuffer receiverDomainPath = new OutputBuffer();
    private OutputBuffer receiverIdPath = new OutputBuffer();
    private OutputBuffer receiverLocationPath = new OutputBuffer();
    private OutputBuffer senderDomainPath = new OutputBuffer();
    private OutputBuffer senderIdPath = new OutputBuffer();
    private OutputBuffer senderLocationPath = new OutputBuffer();
    private OutputBuffer trackingIdPath = new OutputBuffer();
    private boolean valid = true;


    /**
     * Creates a delivery request object.
     *
     * @param app	The owner object.
     */
    public DeliveryRequest(Object app)
    {
        super(app,"Delivery");
        initialize();
    }


    /**
     * Resets the request to its initial state.
     * <p/>
     */
    protected void initialize()
    {
        try
        {
            setSecureTransport(true);
            setDateTime("");
            setReceiverDomain("DUNS");
            setReceiverId("");
            setReceiverLocation("");
            setSenderDomain("DUNS");
            setSenderId("");
            setSenderLocation("");
            setTrackingId("");
        }
        catch (EdiException ignore)
        {
            return;
        }
        finally
        {
            super.clearModified();
        }
    }


    /**
     * Builds the XML request by inserting data items at the appropriate path
     * locations.
     *
     * @throws EdiException If an error occurs while processing the request.
     */
    @Override
    protected void populate()
            throws EdiException
    {
        writeValue(secureTransportPath,"/DeliveryHeader/isSecureTransportRequired/AffirmationIndicator",true);
        writeValueAt(dateTimePath,"/DeliveryHeader/messageDateTime/DateTimeStamp","../..",true);

        setPartner("messageReceiverIdentification",receiverDomainPath,receiverIdPath,receiverLocationPath);
        if (!receiverDomainPath.hasValue("DUNS"))
            throw new EdiException(3008,"Unknown value for message receiver domain.");

        setPartner("messageSenderIdentification",senderDomainPath,senderIdPath,senderLocationPath);
        if (!senderDomainPath.hasValue("DUNS"))
            throw new EdiException(3008,"Unknown value for message sender domain.");

        writeValue(trackingIdPath,"/DeliveryHeader/messageTrackingID/InstanceIdentifier",true);
    }


    /**
     * Constructs a Partner section in the request, and sets its values.
     *
     * @param path			The base path for the Partner identification.
     * @param domainPath	The path where the id domain is located.
     * @param idPath		The path where the id value is located.
     * @param locationPath	The path where the id location is located.
     * @throws EdiException If a processing error occurs.
     */
    private void setPartner(String path, OutputBuffer domainPath, OutputBuffer idPath, OutputBuffer locationPath)
            throws EdiException
    {
        moveTo(path + "/PartnerIdentification",true);
        if (moveTo("domain",false))
        {
            writeValueAt(domainPath,"FreeFormText/","../..",true);
        }
        else
        {
            domainPath.setValue("DUNS");
        }
        writeValueAt(idPath,"GlobalBusinessIdentifier","..",true);
        if (moveTo("locationID/Value",false))
        {
            locationPath.setValue(getCurrentText());
            moveTo("../..",true);
        }
        moveTo("../..",true);
    }


    /**
     * Sets the delivery content.
     *
     * @param value The current delivery content.
     */
    public void setContent(String value)
    {
        setValue(contentPath,value);
    }


    /**
     * Sets whether the request is valid.
     *
     * @param value The new valid state.
     */
    public void setValid(boolean value)
    {
        valid = value;
    }


    /**
     * Sets the delivery date and time.
     *
     * @param value	The new delivery date and time,
     * @throws EdiException				If an error occurs while setting the value.
     */
    public void setDateTime(String value) throws EdiException
    {
        setValue(dateTimePath,value);
    }


    /**
     * Sets the receiver id.
     *
     * @param value	The new receiver id,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setReceiverId(String value) throws EdiException
    {
        setValue(receiverIdPath,value);
    }


    /**
     * Sets the receiver domain.
     *
     * @param value	The new receiver domain,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setReceiverDomain(String value) throws EdiException
    {
        setValue(receiverDomainPath,value);
    }


    /**
     * Sets the receiver location.
     *
     * @param value	The new receiver location,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setReceiverLocation(String value) throws EdiException
    {
        setValue(receiverLocationPath,value);
    }


    /**
     * Sets the sender id.
     *
     * @param value	The new sender id,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setSenderId(String value) throws EdiException
    {
        setValue(senderIdPath,value);
    }


    /**
     * Sets the sender domain.
     *
     * @param value	The new sender domain,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setSenderDomain(String value) throws EdiException
    {
        setValue(senderDomainPath,value);
    }


    /**
     * Sets the sender location.
     *
     * @param value	The new sender location,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setSenderLocation(String value) throws EdiException
    {
        setValue(senderLocationPath,value);
    }


    /**
     * Sets the tracking id.
     *
     * @param value	The new tracking id,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setTrackingId(String value) throws EdiException
    {
        setValue(trackingIdPath,value);
    }


    /**
     * Sets the secure transport state.
     *
     * @param value	The new secure transport state,
     * @throws EdiException					If an error occurs while setting the value.
     */
    public void setSecureTransport(boolean value) throws EdiException
    {
        setFlag(secureTransportPath,value);
    }
}
