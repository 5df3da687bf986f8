package BrateVia;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class EdiWriter
extends BaseEdiWriter {

    /**
     *  Creates an EdiWriter with the given event listener and document model.
     * 
     *  @param eventListener the listener to receive output events
     *  @param dataModel document data model
     */
    public EdiWriter(Object eventListener, 
    Object dataModel) {
        super(dataModel);

        this.eventListener = null;
        this.output = null;
        this.ownsOutput = false;

        if ((eventListener != null) && ((eventListener instanceof EdiListener))) {
            this.eventListener = ((EdiListener)eventListener);
        }

        initialize();
        this.encoding = DEFAULT_ENCODING;

        this.includeUna = true;

        this.transactionOnly = false;
        this.includeEmptyElements = true;
        this.expandQualifierValues = false;
        this.controllingAgency = "UN";
        this.crossFieldValidationEnabled = false;
        this.fieldDatatypeValidationEnabled = false;
        this.closeStreamAfterInterchange = false;
        this.suppressBuffer = false;
    }

    /**
     *  Closes the output when disposing is true.
     * 
     *  @param disposing true to close the output
     */
    @Override
    public void dispose(boolean disposing) {
        try
        {
            if (disposing) {
                closeOutput();
            }
        } catch (Exception ex) {
        }
    }

    /**
     *  Gets a value that indicates whether cross-field validation will be performed during the write operation.
     */
    public boolean isCrossFieldValidationEnabled()
    {
        return this.crossFieldValidationEnabled;
    }

    /**
     *  Sets a value that indicates whether cross-field validation will be performed during the write operation.  Default value is false.
     */
    public void setCrossFieldValidationEnabled(boolean crossFieldValidationEnabled)
    {
        this.crossFieldValidationEnabled = crossFieldValidationEnabled;
    }

    /**
     *  Gets a value specifying whether field datatype validation will be performed during the write operation.
     */
    public boolean isFieldDatatypeValidationEnabled()
    {
        return this.fieldDatatypeValidationEnabled;
    }

    /**
     *  Sets a value specifying whether field datatype validation will be performed during the write operation.
     */
    public void setFieldDatatypeValidationEnabled(boolean fieldDatatypeValidationEnabled)
    {
        this.fieldDatatypeValidationEnabled = fieldDatatypeValidationEnabled;
    }

    /**
     *  Gets a value indicating how to handle files that already exist.
     */
    public int getFileWriteMode()
    {
        return this.fileWriteMode;
    }

    /**
     *  Sets a value indicating how to handle files that already exist.  Values outside 0 to 2 are replaced by 0.
     */
    public void setFileWriteMode(int fileWriteMode)
    {
        this.fileWriteMode = fileWriteMode;

        if ((this.fileWriteMode < 0) || (this.fileWriteMode > 2)) {
            this.fileWriteMode = 0;
        }
    }

    /**
     *  Gets whether only the transaction is written, closing the output when the transaction ends.
     */
    public boolean isTransactionOnly()
    {
        return this.transactionOnly;
    }

    /**
     *  Sets whether only the transaction is written, closing the output when the transaction ends.
     */
    public void setTransactionOnly(boolean transactionOnly)
    {
        this.transactionOnly = transactionOnly;
    }

    /**
     *  Gets whether empty elements are written.  The default is true.
     */
    public boolean isIncludeEmptyElements()
    {
        return this.includeEmptyElements;
    }

    /**
     *  Sets whether empty elements are written.
     */
    public void setIncludeEmptyElements(boolean includeEmptyElements)
    {
        this.includeEmptyElements = includeEmptyElements;
    }

    /**
     *  Gets a value that indicates whether qualifier values are expanded when segments are formatted.
     */
    public boolean isExpandQualifierValues() {
        return this.expandQualifierValues;
    }

    /**
     *  Sets a value that indicates whether qualifier values are expanded when segments are formatted.
     */
    public void setExpandQualifierValues(boolean expandQualifierValues)
    {
        this.expandQualifierValues = expandQualifierValues;
    }

    /**
     *  A value that identifies the controlling agency.  This is used to set the value for UNH element 2. 
     */
    public String getControllingAgency()
    {
        return this.controllingAgency;
    }

    /**
     *  A value that identifies the controlling agency.  This is used to set the value for UNH element 2.  
     */
    public void setControllingAgency(String controllingAgency)
    {
        this.controllingAgency = controllingAgency;
    }

    /**
     *  Gets the character encoding to use when writing the EDI data.  The default is 'ascii'.
     */
    public String getEncoding() {
        return this.encoding;
    }

    /**
     *  Sets the character encoding to use when writing the EDI data.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     *  Sets the name of the output file.
     */
    public void setFileName(String value)
    {
        this.fileName = value;
        this.headerWritten = false;
    }

    /**
     *  Gets the line ending written after each segment: 0 none (default), 1 CR, 2 LF, any other value CRLF.
     */
    public int getSegmentSuffix() {
        return this.segmentSuffix;
    }

    /**
     *  Sets the line ending written after each segment: 0 none, 1 CR, 2 LF, any other value CRLF.
     *  Ignored while a document is being written.
     */
    public void setSegmentSuffix(int value)
    {
        if (this.writeState == 0) {
            this.segmentSuffix = value;
        }
    }

    /**
     *  Gets whether or not to include the UNA segment.
     */
    public boolean isIncludeUna() {
        return this.includeUna;
    }

    /**
     *  Sets whether or not to include the UNA segment.
     */
    public void setIncludeUna(boolean includeUna)
    {
        this.includeUna = includeUna;
    }

    /**
     *  Specifies whether or not the header has been written
     */
    public void setHeaderWritten(boolean value) {
        this.headerWritten = value;
    }

    /**
     *  Passes the option to the current format when it is the X12 or the XML format.
     */
    public void applyDocumentOption(boolean enabled)
    {
        if ((formatType() == 2) && (getFormat() != null)) {
            ((X12Format)getFormat()).setOption(enabled);
        }

        if (formatType() == 6) {
            XmlFormat fmt = (XmlFormat)getFormat();

            if (fmt != null)
            fmt.setOption(enabled);
        }
    }

    /**
     *  Gets a boolean value indicating whether the OutputStream should be closed after each interchange.
     */
    public boolean isCloseStreamAfterInterchange() {
        return this.closeStreamAfterInterchange;
    }

    /**
     *  Sets a boolean value indicating whether the OutputStream should be closed after each interchange.
     */
    public void setCloseStreamAfterInterchange(boolean closeStreamAfterInterchange)
    {
        this.closeStreamAfterInterchange = closeStreamAfterInterchange;
    }

    /**
     *  When set, no in-memory buffer is created if no output file is given.
     */
    public void setSuppressBuffer(boolean value)
    {
        this.suppressBuffer = value;
    }

    /**
     *  Prepares the component for a new EDI document.  Call this method
     *  between documents.
     */
    public void reset()
    throws EdiException {
        initialize();
    }

    /**
     *  Starts a new interchange.  Call this method after setting the
     *  configuration properties.
     * 
     *  @param creationDateTime the date/time passed to the format for the interchange header
     */
    public void startInterchange(String creationDateTime)
    throws EdiException {
        EdiFormat fmt = getFormat();
        EdiException ex = null;

        closeUntilState(0);

        if (formatType() == 6) {
            segmentName = ((XmlFormat)fmt).rootName;
        }

        try {
            prepareOutput();

            if ((formatType() != 2) && 
            (getDelimiters().getSegmentDelimiter() == 0) && (segmentSuffix == 0) && (fmt.getSuffixLength() <= 0)) {
                throw new EdiException(1010, 
                "Suffix is required when segment delimiter is empty.");
            }

            fmt.setCreationDateTime(creationDateTime);

            if ((includeUna) && (!headerWritten))
            {
                headerWritten = true;
                writeRaw(fmt.getServiceStringAdvice());
            }

            writeState = 1;

            if (fmt.hasInterchangeHeader()) {
                interchangeHeader = new Segment();

                fmt.buildInterchangeHeader(interchangeHeader);
                setCurrentSegment(interchangeHeader);
            }

            functionalGroupCount = 0;
        } catch (EdiException error) {
            ex = error;
        } finally {
            if (ex != null)
            onError(ex.getCode(), 
            ex.getMessage());
        }

        if (ex != null) {
            throw ex;
        }
    }

    /**
     *  Starts a new functional group.
     */
    public void startFunctionalGroup()
    throws EdiException {
        EdiException ex = null;
        EdiFormat fmt = getFormat();

        closeUntilState(1);

        try {
            prepareOutput();

            if ((currentSegment != null) && 
            ((writeState != 1) || (formatType() != 5) || (currentSegment.getElementCount() > 0))) {
                writeCurrentSegment();
            }
            writeState = 2;

            functionalGroupHeader = new Segment();

            fmt.buildGroupHeader(functionalGroupHeader);
            setCurrentSegment(functionalGroupHeader);

            transactionCount = 0;
            functionalGroupCount += 1;
        } catch (EdiException error) {
            ex = error;
        } finally
        {
            if (ex != null)
            onError(ex.getCode(), 
            ex.getMessage());
        }

        if (ex != null)
        throw ex;
    }

    /**
     *  Starts a new transaction set.
     * 
     *  @param docCode the transaction set code used to look up the schema
     */
    public void startTransaction(String docCode)
    throws EdiException {
        EdiException ex = null;
        EdiFormat fmt = getFormat();

        closeUntilState(2);

        try {
            prepareOutput();

            if ((currentSegment != null) && 
            ((writeState != 1) || (formatType() != 5) || (currentSegment.getElementCount() > 0))) {
                writeCurrentSegment();
            }

            transactionSchema = findSchema(docCode);
            if (transactionSchema == null) {
                onError(1005, 
                "Could not find schema for transaction set " + docCode);
            }
            previousState = writeState;
            writeState = 3;

            if (fmt.hasTransactionHeader()) {
                transactionHeader = new Segment();

                if (fmt.getStandard() == 1) {
                    ((EdifactFormat)fmt).setControllingAgency(getControllingAgency());
                }
                else if (fmt.getStandard() == 2) {
                    ((X12Format)fmt).setControllingAgency(getControllingAgency());
                }

                fmt.buildTransactionHeader(transactionSchema, 
                docCode, 
                transactionHeader);

                setCurrentSegment(transactionHeader);
                segmentInTransactionCount = 1;
            } else {
                segmentInTransactionCount = 0;
            }

            transactionCount += 1;
            loopStack = new Vector();
        } catch (EdiException error) {
            ex = error;
        } finally {
            if (ex != null)
            onError(ex.getCode(), 
            ex.getMessage());
        }

        if (ex != null)
        throw ex;
    }

    /**
     *  Creates a new EDI segment.  The segment is written when the next one is
     *  started or when flushSegment is called.
     * 
     *  @param segmentName the name (tag) of the EDI segment
     *  @param alias alias for the segment
     *  @param elementValues the element values of the segment
     *  @param writeAtInterchangeLevel true to allow the segment outside a transaction
     */
    public void writeSegment(String segmentName, 
    String alias, 
    String elementValues, 
    boolean writeAtInterchangeLevel)
    throws EdiException {
        if (segmentName.equals("TA1"))
        {
            if (writeState != 1)
            {
                throw EdiErrors.invalidState("Cannot create a new TA1 segment before creating a interchange first.");
            }

        }
        else if ((writeState != 3) && (!writeAtInterchangeLevel)) {
            throw EdiErrors.invalidState("Cannot create a new segment before creating a transaction first.");
        }

        if (currentSegment != null) {
            writeCurrentSegment();
        }

        if (transactionSchema != null) {
            SegmentDefinition segDef = transactionSchema.findSegment(segmentName);

            if (segDef == null) {
                segDef = getFormat().findSegmentDefinition(segmentName);
            }

            if (segDef == null) {
                throw EdiErrors.unknownSegment(segmentName);
            }

            Segment seg = new Segment();
            seg.setDefinition(segDef);

            if (!EdiErrors.isNullOrEmpty(alias)) {
                seg.setName(alias);
            }
            if (!EdiErrors.isNullOrEmpty(elementValues)) {
                seg.setElementValues(elementValues);
            }

            setCurrentSegment(seg);
        } else {
            Segment seg = new Segment();

            seg.setName(EdiErrors.isNullOrEmpty(alias) ? segmentName : 
            alias);

            if (!EdiErrors.isNullOrEmpty(elementValues)) {
                seg.setElementValues(elementValues);
            }

            setCurrentSegment(seg);
        }

        segmentInTransactionCount += 1;
    }

    /**
     *  Writes current segment.
     */
    public void flushSegment()
    throws EdiException {
        writeCurrentSegment();
    }

    /**
     *  Ends the current transaction set.
     */
    public void endTransaction()
    throws EdiException {
        writeCurrentSegment();

        EdiFormat fmt = getFormat();

        if ((writeState == 3) && (fmt.hasTransactionTrailer())) {
            segmentInTransactionCount += 1;

            currentSegment = new Segment();
            fmt.buildTransactionTrailer(transactionSchema, 
            transactionHeader, 
            currentSegment, segmentInTransactionCount);

            writeCurrentSegment();
        }

        transactionSchema = null;
        transactionHeader = null;

        if (isTransactionOnly()) {
            writeState = 0;
            closeOutput();
        }
        else {
            writeState = previousState;
        }
    }

    /**
     *  Ends the current functional group.
     */
    public void endFunctionalGroup()
    throws EdiException {
        writeCurrentSegment();
        if (writeState == 3) {
            endTransaction();
        }

        if (writeState != 2) {
            throw EdiErrors.invalidState("There is no open functional group");
        }

        EdiFormat fmt = getFormat();

        if (fmt.getStandard() != 5) {
            currentSegment = new Segment();

            fmt.buildGroupTrailer(functionalGroupHeader, 
            currentSegment, transactionCount);
            writeCurrentSegment();
        }

        writeState = 1;
        functionalGroupHeader = null;
    }

    /**
     *  Ends the current interchange.
     */
    public void endInterchange()
    throws EdiException {
        writeCurrentSegment();
        if (writeState == 2) {
            endFunctionalGroup();
        }
        else if (writeState == 3) {
            if (previousState == 2) {
                endFunctionalGroup();
            }
            else {
                endTransaction();
            }
        }

        EdiFormat fmt = getFormat();

        if ((writeState == 1) && (fmt.hasInterchangeTrailer())) {
            currentSegment = new Segment();
            fmt.buildInterchangeTrailer(interchangeHeader, 
            currentSegment, 
            functionalGroupCount == 0 ? transactionCount : functionalGroupCount);

            writeCurrentSegment();
        }

        writeState = 0;
        interchangeHeader = null;

        closeOutput();
    }

    /**
     *  Sets the value of the current element or of the last written element.
     * 
     *  @param value Element value.
     *  @param lastWritten true set the last written element or
     *     false set the current element.
     */
    public void setElementValue(String value, 
    boolean lastWritten)
    {
        int position = lastWritten ? elementPosition - 1 : 
        elementPosition;
        SegmentData sd = null;

        if (position < currentSegment.getElementCount()) {
            sd = currentSegment.getElement(position);
        }

        if (sd == null)
        {
            currentSegment.ensureElement(position);

            sd = currentSegment.getElement(position);
        }

        sd.setValue(value);
    }

    /**
     *  Starts a loop.  Loops named "*" write no loop tags.
     * 
     *  @param loopId the loop name
     */
    public void startLoop(String loopId)
    throws EdiException {
        if (writeState != 3)
        {
            throw EdiErrors.invalidState("Cannot start a loop before creating a transaction first.");
        }

        if (currentSegment != null) {
            writeCurrentSegment();
        }
        loopStack.add(loopId);

        if ((formatType() == 2) && (compare(loopId, 
        "*") != 0)) {
            writeRaw("<" + loopId + " " + typeAttr + 
            "=\"" + "Loop" + "\">");
        }

        if ((formatType() == 6) && (compare(loopId, 
        "*") != 0))
        {
            ((XmlFormat)getFormat()).setWriter(xmlWriter);
            xmlWriter.beginElement();
            xmlWriter.writeAttribute(segmentName, 
            "Loop", 
            2);
            xmlWriter.writeValue(loopId);
            xmlWriter.closeStartTag();
        }
    }

    /**
     *  Ends the innermost open loop.
     */
    public void endLoop()
    throws EdiException {
        if (loopStack.size() == 0) {
            throw EdiErrors.invalidState("No loop need to end.");
        }

        if (currentSegment != null) {
            writeCurrentSegment();
        }

        String endOfLoop = (String)loopStack.lastElement();

        loopStack.removeElementAt(loopStack.size() - 
        1);

        if ((formatType() == 2) && (compare(endOfLoop, 
        "*") != 0)) {
            writeRaw("</" + endOfLoop + ">");
        }

        if ((formatType() == 6) && (compare(endOfLoop, 
        "*") != 0))
        {
            xmlWriter.endValue();
            xmlWriter.endElement();
        }
    }

    /**
     *  Writes a data element.  A segment must have been started first.
     *  This is the same as calling startElement, setting the value and calling endElement.
     * 
     *  @param elementValue string representation of the data element.
     */
    public void writeElement(String elementValue)
    {
        checkSegmentStarted();
        startElement();
        currentSegment.setElement(elementPosition, 
        elementValue);
        endElement();
    }

    /**
     *  Starts a new data element.  This method must be called before writing
     *  a component using writeComponent.  Call endElement when done
     *  with the element.
     */
    public void startElement()
    {
        checkSegmentStarted();

        if (elementStarted) {
            endElement();
        }

        if ((currentSegment.getElementDefinition(elementPosition) == null) && 
        (currentSegment.getDefinition() != null)) {
            throw new EdiException(1010, 
            "Transaction schema does not include a data element at position " + 
            elementPosition);
        }

        componentPosition = -1;
        repetitionPosition = -1;
        elementStarted = true;
    }

    /**
     *  Ends the current element and moves to the next position.
     */
    public void endElement()
    {
        checkSegmentStarted();
        if (elementStarted) {
            elementPosition += 1;
            elementStarted = false;
        }
    }

    /**
     *  Starts a new repetition of the current element.  This is different from
     *  startElement since it doesn't start a new element.
     */
    public void startRepeatingElement()
    {
        checkSegmentStarted();
        if (!getFormat().supportsRepetition()) {
            throw new EdiException(1010, 
            "The current EDI standard/version does not support repeatable elements.");
        }

        if (getDelimiters().getRepetitionChar() == 0) {
            throw new EdiException(1010, 
            "A RepeatDelimiter must be set before starting a new document if repeated elements are used.");
        }

        if (!elementStarted) {
            elementPosition -= 1;
        }
        currentSegment.getElement(elementPosition).addRepetition();
        componentPosition = -1;
        repetitionPosition = -1;
    }

    /**
     *  Writes a component in the current element.  startElement must be called before
     *  writing a component.
     * 
     *  @param compon the string representation of the component to write.
     */
    public void writeComponent(String compon)
    {
        checkSegmentStarted();
        if (!elementStarted) {
            throw new EdiException(1010, 
            "StartElement must be called before calling WriteComponentString.");
        }

        componentPosition += 1;
        currentSegment.setComponent(elementPosition, 
        componentPosition, 
        compon);
        repetitionPosition = -1;
    }

    /**
     *  Writes a sub component in the current component.
     * 
     *  @param subComponent the string representation of the sub component to write.
     */
    public void writeSubComponent(String subComponent)
    {
        checkSegmentStarted();
        if (!elementStarted) {
            throw new EdiException(1010, 
            "StartElement must be called before calling WriteComponentString.");
        }

        repetitionPosition += 1;
        currentSegment.setSubComponent(elementPosition, 
        componentPosition, 
        repetitionPosition, 
        subComponent);
    }

    public void writeFunctionalGroupTag(boolean start)
    {
        if (formatType() == 2) {
            if ((currentSegment != null) && (currentSegment.getElementCount() > 0)) {
                writeCurrentSegment();
            }
            writeRaw("<" + (start ? "FunctionalGroup" : "/FunctionalGroup") + ">");
        }
    }

    @Override
    protected String getProperty(ParameterSet parameters)
    throws EdiException {
        if (parameters.isNamed("ElementDelimiter")){
            if (parameters.isGet())
            return "" + getElementDelimiter();
            setElementDelimiter(getCharValue(parameters));
        } else if (parameters.isNamed("SegmentDelimiter")){
            if (parameters.isGet())
            return "" + getSegmentDelimiter();
            setSegmentDelimiter(getDelimiterValue(parameters, true));
        } else if (parameters.isNamed("ComponentDelimiter")){
            if (parameters.isGet())
            return "" + getComponentDelimiter();
            setComponentDelimiter(getCharValue(parameters));
        } else if (parameters.isNamed("ReleaseChar")){
            if (parameters.isGet())
            return "" + getReleaseChar();
            setReleaseChar(getCharValue(parameters));
        } else if (parameters.isNamed("RepetitionChar")){
            if (parameters.isGet())
            return "" + getRepetitionChar();
            setRepetitionChar(getCharValue(parameters));
        } else if (parameters.isNamed("IncludeUNA")){
            if (parameters.isGet())
            return "" + isIncludeUna();
            setIncludeUna(parameters.getBoolean());
        } else if (parameters.isNamed("EdifactSyntaxVersion")){
            if (parameters.isGet())
            return getEdifactSyntaxVersion();
            setEdifactSyntaxVersion(parameters.getString());
        } else if (parameters.isNamed("SegmentSuffix")){
            if (parameters.isGet())
            return "" + getSegmentSuffix();
            setSegmentSuffix(parameters.getInt());
        } else if (parameters.isNamed("encoding")){
            if (parameters.isGet())
            return getEncoding();
            setEncoding(parameters.getString());
        } else if (parameters.isNamed("CloseStreamAfterInterchange")){
            if (parameters.isGet())
            return "" + isCloseStreamAfterInterchange();
            setCloseStreamAfterInterchange(parameters.getBoolean());
        } else if (parameters.isNamed("CrossFieldValidationEnabled")){
            if (parameters.isGet())
            return "" + isCrossFieldValidationEnabled();
            setCrossFieldValidationEnabled(parameters.getBoolean());
        } else if (parameters.isNamed("FieldDatatypeValidationEnabled")){
            if (parameters.isGet())
            return "" + isFieldDatatypeValidationEnabled();
            setFieldDatatypeValidationEnabled(parameters.getBoolean());
        } else if (parameters.isNamed("TransactionOnly")){
            if (parameters.isGet())
            return "" + isTransactionOnly();
            setTransactionOnly(parameters.getBoolean());
        } else if (parameters.isNamed("IncludeEmptyElements")){
            if (parameters.isGet())
            return "" + isIncludeEmptyElements();
            setIncludeEmptyElements(parameters.getBoolean());
        } else if (parameters.isNamed("ExpandQualifierValues")){
            if (parameters.isGet())
            return "" + isExpandQualifierValues();
            setExpandQualifierValues(parameters.getBoolean());
        } else if (parameters.isNamed("UNH2ControllingAgency")){
            if (parameters.isGet())
            return getControllingAgency();
            setControllingAgency(parameters.getString());
        } else {
            return super.getProperty(parameters);
        }
        return "";
    }

    public void writeSegmentData(SegmentData data, 
    String value)
    {
        SegmentDefinition segDef = currentSegment.getDefinition();
        SegmentPosition sp = data.getPosition();
        if ((sp != null) && (segDef != null)) {
            for (SegmentPosition segPosition = currentSegment.getElementDefinition(elementPosition); !segPosition.isSameAs(sp); 
            segPosition = currentSegment.getElementDefinition(elementPosition)) {
                elementPosition += 1;

                if (elementPosition >= segDef.getMaxElements())
                throw EdiErrors.unknownSegment(data.getName());
            }
        }
        if (data.isComposite()) {
            int count = data.getRepetitionCount();
            int c;
            if (count > 0) {
                startElement();

                for (c = 0; c < count; c++) {
                    data.selectRepetition(c);
                    if (c > 0) {
                        startRepeatingElement();
                    }

                    CompositeData combo = data.getComposite();
                    int comboCount;
                    if ((combo != null) && (combo.getComponentCount() > 0))
                    {
                        for (comboCount = 0; comboCount < combo.getComponentCount(); comboCount++) {
                            Component comp = combo.getComponent(comboCount);
                            boolean writeNull = comp.hasSubComponents();

                            writeComponent(writeNull ? "" : 
                            comp.getValue());

                            if (writeNull) {
                                if (comp.getSubComponentCount() <= 0)
                                {
                                    writeSubComponent(comp.getValue());
                                }
                                else
                                {
                                    for (int subComboCount = 0; subComboCount < comp.getComponentCount(); subComboCount++) {
                                        writeSubComponent(comp.getComponent(subComboCount).getValue());
                                    }
                                }

                            }
                        }

                    }
                    else
                    {
                        writeComponent(data.getValue());
                    }
                }
                endElement();
            } else {
                startElement();

                CompositeData combo = data.getComposite();
                if ((combo != null) && (combo.getComponentCount() > 0)) {
                    count = 0;
                    for (; count < combo.getComponentCount(); count++) {
                        Component comp = combo.getComponent(count);
                        boolean writeNull = comp.hasSubComponents();

                        writeComponent(writeNull ? "" : 
                        comp.getValue());

                        if (writeNull) {
                            if (comp.getSubComponentCount() <= 0) {
                                writeSubComponent(comp.getValue());
                            } else {
                                for (c = 0; c < comp.getComponentCount(); c++) {
                                    writeSubComponent(comp.getComponent(c).getValue());
                                }
                            }
                        }
                    }
                } else {
                    writeComponent(data.getValue());
                }
                endElement();
            }
        } else {
            int count = data.getRepetitionCount();
            if (count > 0) {
                for (int c = 0; c < count; c++) {
                    data.selectRepetition(c);
                    if (c > 0) {
                        startRepeatingElement();
                    }
                    writeElement(data.getValue());
                }
            } else {
                writeElement(data.getValue());
            }
        }

        setElementValue(value, true);
    }

    /**
     *  Resets the writer state before writing a document.
     */
    private void initialize()
    {
        this.segmentSuffix = 0;
        this.fileWriteMode = 0;
        this.headerWritten = false;

        this.previousState = 0;
        this.transactionSchema = null;
        this.loopStack = null;
        this.fileName = "";

        this.outputBuffer.clear();
        setState(0);

        resetInterchangeState();

        if (this.output != null)
        {
            try
            {
                this.output.close();
            }
            catch (IOException ex) {
            }
            this.output = null;
        }

        this.xmlWriter = new XmlWriter(this.eventListener, 
        this.dataModel);
    }

    private void resetInterchangeState()
    {
        this.writeState = 0;
        this.segmentCount = 0;
        this.segmentInTransactionCount = 0;
        this.functionalGroupCount = 0;
        this.transactionCount = 0;
        this.currentSegment = null;

        this.functionalGroupHeader = null;
        this.interchangeHeader = null;
        this.transactionHeader = null;

        this.elementPosition = 0;
        this.componentPosition = 0;
        this.repetitionPosition = 0;
        this.elementStarted = false;
    }

    protected char getComponentDelimiter()
    {
        return getDelimiters().getComponentDelimiter();
    }

    protected void setComponentDelimiter(char componentDelimiter)
    {
        if (this.writeState == 0)
        getDelimiters().setComponentDelimiter(componentDelimiter);
    }

    protected char getElementDelimiter()
    {
        return getDelimiters().getElementDelimiter();
    }

    protected void setElementDelimiter(char elementDelimiter)
    {
        if (this.writeState == 0)
        getDelimiters().setElementDelimiter(elementDelimiter);
    }

    protected char getSegmentDelimiter()
    {
        return getDelimiters().getSegmentDelimiter();
    }

    protected void setSegmentDelimiter(char segmentDelimiter)
    {
        if (this.writeState == 0)
        getDelimiters().setSegmentDelimiter(segmentDelimiter);
    }

    protected char getRepetitionChar()
    {
        return getDelimiters().getRepetitionChar();
    }

    protected void setRepetitionChar(char repetitionChar)
    {
        if (this.writeState == 0)
        getDelimiters().setRepetitionChar(repetitionChar);
    }

    protected char getReleaseChar()
    {
        return getDelimiters().getReleaseChar();
    }

    protected void setReleaseChar(char releaseChar)
    {
        if (this.writeState == 0)
        getDelimiters().setReleaseChar(releaseChar);
    }

    private String getEdifactSyntaxVersion()
    {
        String version = "1";

        if (formatType() == 1) {
            version = ((EdifactFormat)getFormat()).getSyntaxVersion();
        }

        return version;
    }

    private void setEdifactSyntaxVersion(String version)
    {
        if (formatType() == 1)
        ((EdifactFormat)getFormat()).setSyntaxVersion(version);
    }

    /**
     *  Prepares the output stream for writing a new interchange.
     */
    private void prepareOutput()
    throws EdiException {
        if (writeState != 0) {
            return;
        }

        if ((fileName.length() > 0) && (getFileWriteMode() == 0) && 
        (EdiErrors.fileExists(fileName))) {
            throw new EdiException(306, 
            "File \"" + fileName + "\" exists and FileWriteMode is not set to overwrite or append.");
        }

        resetInterchangeState();

        this.ownsOutput = false;

        if (this.output == null) {
            if (fileName.length() > 0) {
                try {
                    this.output = new FileOutputStream(fileName, 
                    getFileWriteMode() == 2);
                } catch (FileNotFoundException fe) {
                    throw new EdiException(306, 
                    "An I/O exception has occurred: " + 
                    EdiException.describe(fe));
                }
            }
            else if (!this.suppressBuffer) {
                this.output = new ByteArrayOutputStream();
            }
            this.ownsOutput = true;
        } else {
            this.ownsOutput = this.closeStreamAfterInterchange;
        }
    }

    /**
     *  Closes all open levels, flushes the output stream and closes it if it is owned.
     */
    private void closeOutput()
    throws EdiException {
        closeUntilState(0);
        try {
            if (this.output != null) {
                this.output.flush();

                if (this.ownsOutput) {
                    if ((this.output instanceof ByteArrayOutputStream)) {
                        this.outputBuffer.setData(((ByteArrayOutputStream)this.output).toByteArray());
                    }

                    this.output.close();
                    this.output = null;
                }
            }
        } catch(IOException e) {
            throw new EdiException(306, 
            "Error writing data.");
        }
    }

    /**
     *  Closes everything beyond the state provided (e.g., 0 closes all or 1 closes all beyond state 1).
     */
    private void closeUntilState(int keepState)
    throws EdiException {
        while (this.writeState > keepState)
        closeCurrentLevel();
    }

    private void checkSegmentStarted()
    throws EdiException {
        if (currentSegment == null) {
            throw new EdiException(1010, 
            "A new segment must be started before writing elements or components to it.");
        }
    }

    /**
     *  Close the current open level (i.e., interchange, functional group, or transaction).
     */
    private void closeCurrentLevel()
    throws EdiException {
        writeCurrentSegment();
        switch (this.writeState) {
        case 0:
            break;
        case 1:
            endInterchange();
            break;
        case 2:
            endFunctionalGroup();
            break;
        case 3:
            endTransaction();
        }
    }

    /**
     *  Writes the current segment to the output stream and notifies the listener.
     */
    private void writeCurrentSegment()
    throws EdiException {
        StringBuilder raw = new StringBuilder();

        String suffix = "";
        byte[] bytes = null;
        int rawMode = 0;
        try {
            if (currentSegment != null) {
                registerSpecialSegment();

                if (getValidationLevel() != 0)
                {
                    currentSegment.setDatatypeValidation(isFieldDatatypeValidationEnabled());

                    currentSegment.validate(this, 
                    true);

                    if (isCrossFieldValidationEnabled())
                    currentSegment.validateCrossField(this);
                }
                if (formatType() == 2) {
                    if (segmentSuffix == 1) {
                        suffix = "\r";
                    }
                    else if (segmentSuffix == 2) {
                        suffix = "\n";
                    }
                    else if (segmentSuffix != 0) {
                        suffix = "\r\n";
                    }
                    X12Format fmt = (X12Format)getFormat();

                    fmt.setOptions(getOptions());

                    fmt.format(currentSegment, 
                    suffix, isIncludeEmptyElements(), isExpandQualifierValues(), raw);
                }
                else if (formatType() == 6) {
                    ((XmlFormat)getFormat()).format(currentSegment, 
                    isIncludeEmptyElements(), isExpandQualifierValues(), raw, xmlWriter);
                }
                else {
                    if ((formatType() == 5) && (
                    ((writeState == 1) && (EdiErrors.tagEquals(currentSegment.getTag(), "FHS"))) || (
                    (writeState == 2) && (EdiErrors.tagEquals(currentSegment.getTag(), "BHS"))) || (
                    (writeState == 3) && (EdiErrors.tagEquals(currentSegment.getTag(), "MSH"))))) {
                        rawMode = 1;
                    }

                    currentSegment.format(getDelimiters(), rawMode, 
                    isIncludeEmptyElements(), raw);
                }

                bytes = MathUtils.toBytes(raw.toString(), 
                getEncoding());

                if (this.output != null) {
                    this.output.write(bytes);
                }
                notifyOutput(bytes);

                currentSegment = null;

                if (formatType() != 6) writeLineEnding();
            }
        }
        catch (IOException ioe) {
            throw EdiErrors.fromIOException(ioe);
        } finally {
            currentSegment = null;
            elementPosition = 0;
            componentPosition = -1;
            repetitionPosition = -1;
        }
    }

    private void registerSpecialSegment()
    throws EdiException {
        if ((currentSegment == interchangeHeader) || (currentSegment == functionalGroupHeader) || (currentSegment == transactionHeader)) {
            getFormat().registerHeader(currentSegment);
        }
    }

    private void setCurrentSegment(Segment segment)
    {
        currentSegment = segment;
        repetitionPosition = -1;
        componentPosition = -1;
        elementPosition = 0;
        elementStarted = false;

        segment.setIndex(segmentCount++);
    }

    private void writeRaw(String text)
    {
        byte[] bytes = MathUtils.toBytes(text, 
        getEncoding());
        writeBytes(bytes, 0, bytes.length);
    }

    private void writeBytes(byte[] bytes, 
    int offset, int count)
    throws EdiException {
        try
        {
            if ((bytes != null) && (count > 0)) {
                if (this.output != null) {
                    this.output.write(bytes, 
                    offset, count);
                }
                notifyOutput(bytes);
                writeLineEnding();
            }
        } catch (IOException ioe) {
            throw EdiErrors.fromIOException(ioe);
        }
    }

    private void writeLineEnding()
    throws IOException {
        byte[] buffer = null;

        if (segmentSuffix == 1) {
            buffer = MathUtils.toBytes("\r", 
            getEncoding());
        }
        else if (segmentSuffix == 2) {
            buffer = MathUtils.toBytes("\n", 
            getEncoding());
        }
        else if (segmentSuffix == 0) {
            return;
        }
        else {
            buffer = MathUtils.toBytes("\r\n", 
            getEncoding());
        }

        if (this.output != null) {
            this.output.write(buffer);
        }
        notifyOutput(buffer);
    }

    /**
     *  Passes an error to the event listener.
     * 
     *  @param statusCode an error status code
     *  @param statusMessage a human-readable error message
     */
    @Override
    public void onError(int statusCode, 
    String statusMessage)
    {
        if (this.eventListener != null)
        this.eventListener.onError(statusCode, statusMessage);
    }

    /**
     *  Forwards element data to notifyElement, leaving out the previous segment tag
     *  and the last two positions.
     */
    @Override
    public void onElementData(int elementId, 
    String elementDescription, 
    int segmentIdx, 
    String segmentTag, 
    String prevSegmentTag, 
    String elementData, 
    String compositeData, 
    int elementPosition, 
    int elementOccurrence, 
    int componentOccurrence) {
        notifyElement(elementId, 
        elementDescription, 
        segmentIdx, 
        segmentTag, 
        elementData, 
        compositeData, 
        elementPosition);
    }

    /**
     *  Notifies the event listener of an element.
     *  This method may be overridden to invoke a custom event handler.
     */
    public void notifyElement(int elementIndex, 
    String elementId, 
    int segmentIdx, 
    String segmentTag, 
    String elementData, 
    String compositeData, 
    int compositePosition) {
        if (this.eventListener != null)
        this.eventListener.onElement(elementIndex, 
        elementId, segmentIdx, segmentTag, 
        elementData, compositeData, compositePosition);
    }

    /**
     *  Notifies the event listener when a block of data is written.
     *  This method may be overridden to invoke a custom event handler.
     * 
     *  @param bytes the data written.
     */
    public void notifyOutput(byte[] bytes) {
        if (this.eventListener != null)
        this.eventListener.onOutput(bytes);
    }

    private static final String typeAttr = "type";
    private static final String DEFAULT_ENCODING = "ascii";

    private String segmentName = "";
    private int segmentSuffix;
    private int fileWriteMode;
    private String fileName = "";
    private OutputBuffer outputBuffer = new OutputBuffer();
    private boolean headerWritten;
    private int writeState;
    private int previousState;
    private int functionalGroupCount;
    private int transactionCount;
    private int segmentInTransactionCount;
    private int segmentCount;
    private int elementPosition;
    private int componentPosition;
    private int repetitionPosition;
    private boolean elementStarted;
    private Vector loopStack;
    private Segment currentSegment;
    private Segment interchangeHeader;
    private Segment functionalGroupHeader;
    private Segment transactionHeader;
    private TransactionSchema transactionSchema;
    private OutputStream output;
    private boolean ownsOutput;
    private EdiListener eventListener;
    private XmlWriter xmlWriter;
    private boolean includeUna;
    private boolean transactionOnly;
    private boolean includeEmptyElements;
    private boolean expandQualifierValues;
    private String controllingAgency;
    private String encoding;
    private boolean crossFieldValidationEnabled;
    private boolean fieldDatatypeValidationEnabled;
    private boolean closeStreamAfterInterchange = false;

    private boolean suppressBuffer = false;
}
