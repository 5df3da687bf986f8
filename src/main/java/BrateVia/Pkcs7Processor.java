/*
 * Holds the settings for a PKCS#7 signing and encryption job and routes its logging. The
 * constructor passes config to AbstractRandom, keeps the callback object if it is a LogListener,
 * and then calls reset to load defaults. getOrSetOption handles named options: a query returns the
 * current value as text, and a set stores it and returns an empty string, while unknown names go
 * to the superclass. log sends events to the listener and, once a log directory is set, appends
 * them to a file. writeOutput and appendOutput also append to a file, using the content type as
 * its suffix.
 */
package BrateVia;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class Pkcs7Processor extends AbstractRandom implements LogSink, DataWriter {

    // User options.
    private boolean detachedSignature = true;
    private boolean encryptEnabled = false;
    private boolean signEnabled = false;
    private boolean detachedContent = false;
    private boolean addSigningTime = true;
    private boolean encodeBase64 = false;
    private boolean compressContent = false;
    private boolean requireOaep = false;
    private boolean requirePss = false;
    private boolean useOaepParams = false;
    private boolean compressBeforeSign = false;
    private boolean wrapDigestInfo = true;
    private boolean includeHeaders = true;
    private boolean useDefaultOptions = true;
    private boolean useRandomFilling = true;
    private boolean strictMode = false;
    private boolean includeInternalHeaders = true;
    private boolean useAlgorithmOids = false;
    private Vector certificates = new Vector();
    private Vector crls = new Vector();
    private Vector recipientCerts = new Vector();
    private KeyStoreRef keyStore = null;
    private String oaepRsaHashAlgorithm = "sha256";
    private String oaepMgf1HashAlgorithm = "";
    private String oaepParams = "";
    /**
     * Returned and replaced as text through the ContentTypeOID option.
     */
    private String contentTypeOid = "1.2.840.113549.1.7.1";
    private String signatureTimestamp = "";
    private String encryptionAlgorithm = "";
    private String digestAlgorithm = "";
    private String signerCertSubject = "";
    private String recipientCert = "";
    private String recipientCertFile = "";
    private String inputMessageHeaders = "";
    private String outputFileName = "";
    private String outputMessageHeaders = "";
    private String inputContentType = "";
    private String inputContentTransferEncoding = "";
    private String logFileName = "";
    private String logDirectory = "";
    private String logFilePath = "";
    /**
     * setFormat stores 0 for SMIME, 1 for PEM and 2 for DER; reset sets 0, and the constructor
     * calls reset, so a new instance starts at 0.
     */
    private int format = 1;
    private int version = 1;
    private int state = 0;
    private int signerInfoType = 0;
    private int recipientInfoType = 0;
    /**
     * log handles only events whose level is at or below this value: with 1, a level-2 event is
     * dropped and a level-1 event is kept.
     */
    private int logLevel = 1;
    /**
     * reset restores this to an empty array.
     */
    private byte[] iv = EMPTY_BYTES;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private LogListener listener = null;
    private String contentDescription;
    private byte[] sessionKey;
    private String outputFileNameValue;
    private byte[] inputData;
    private InputStream inputStreamSource = null;
    /**
     * Changed only through the CloseInputStreamAfterProcess option and cleared by reset.
     */
    private boolean closeInputStreamAfterProcess;
    private boolean closeOutputStreamAfterProcess;
    private CertKeyInfo keyInfo = null;

    /**
     * If callbackObject is not a LogListener, listener stays null and every forward and log call
     * skips the listener step.
     */
    public Pkcs7Processor(Object callbackObject, Object config) {
        super(config);
        if (callbackObject instanceof LogListener) {
            this.listener = (LogListener)callbackObject;
        }
        // Running reset here means the starting encryption algorithm follows the FIPS mode that is
        // in effect when the object is built.
        reset();
    }

    @Override
    protected String getOrSetOption(ParameterSet ps) throws EdiException {
        if (ps.matches("GenerateSignatureTimestamp")) {
            if (ps.isQuery()) {
                return addSigningTime + "";
            }
            addSigningTime = ps.booleanValue();
            return "";

        } else if (ps.matches("CloseInputStreamAfterProcess")) {
            if (ps.isQuery()) {
                return closeInputStreamAfterProcess + "";
            }
            closeInputStreamAfterProcess = ps.booleanValue();
            return "";

        } else if (ps.matches("CloseOutputStreamAfterProcess")) {
            if (ps.isQuery()) {
                return closeOutputStreamAfterProcess + "";
            }
            closeOutputStreamAfterProcess = ps.booleanValue();
            return "";

        } else if (ps.matches("CompressBeforeSign")) {
            if (ps.isQuery()) {
                return compressBeforeSign + "";
            }
            compressBeforeSign = ps.booleanValue();
            return "";

        } else if (ps.matches("ContentTypeOID")) {
            if (ps.isQuery()) {
                return contentTypeOid;
            }
            contentTypeOid = ps.stringValue();
            return "";

        } else if (ps.matches("IncludeHeaders")) {
            if (ps.isQuery()) {
                return includeHeaders + "";
            }
            this.includeHeaders = ps.booleanValue();
            return "";

        } else if (ps.matches("IncludeInternalHeaders")) {
            if (ps.isQuery()) {
                return includeInternalHeaders + "";
            }
            includeInternalHeaders = ps.booleanValue();
            return "";

        } else if (ps.matches("InputContentType")) {
            if (ps.isQuery()) {
                return inputContentType + "";
            }
            inputContentType = ps.stringValue();
            return "";

        } else if (ps.matches("InputContentTransferEncoding")) {
            if (ps.isQuery()) {
                return inputContentTransferEncoding + "";
            }
            inputContentTransferEncoding = ps.stringValue();
            return "";

        } else if (ps.matches("InputMessageHeaders")) {
            if (ps.isQuery()) {
                return inputMessageHeaders;
            }
            inputMessageHeaders = ps.stringValue();
            return "";

        } else if (ps.matches("LogDirectory")) {
            if (ps.isQuery()) {
                return logDirectory;
            }
            logDirectory = ps.stringValue();
            return "";

        } else if (ps.matches("LogFileName")) {
            if (ps.isQuery()) {
                return logFileName;
            }
            logFileName = ps.stringValue();
            return "";

        } else if (ps.matches("LogLevel")) {
            if (ps.isQuery()) {
                return logLevel + "";
            }
            // intValue parses the value; the log method reads the stored level on every call.
            logLevel = ps.intValue();
            return "";

        } else if (ps.matches("OutputMessageHeaders")) {
            if (ps.isQuery()) {
                return outputMessageHeaders;
            }
            outputMessageHeaders = ps.stringValue();
            return "";

        } else if (ps.matches("OAEPRSAHashAlgorithm")) {
            // Goes through the accessors, so a subclass that overrides them changes what this
            // option reads and writes.
            if (ps.isQuery()) {
                return getOaepRsaHashAlgorithm() + "";
            }
            setOaepRsaHashAlgorithm(ps.stringValue());
            return "";

        } else if (ps.matches("OAEPMGF1HashAlgorithm")) {
            if (ps.isQuery()) {
                return getOaepMgf1HashAlgorithm() + "";
            }
            setOaepMgf1HashAlgorithm(ps.stringValue());
            return "";

        } else if (ps.matches("OAEPParams")) {
            if (ps.isQuery()) {
                return getOaepParams() + "";
            }
            setOaepParams(ps.stringValue());
            return "";

        } else if (ps.matches("RecipientCert")) {
            if (ps.isQuery()) {
                return recipientCert;
            }
            recipientCert = ps.stringValue();
            return "";

        } else if (ps.matches("RecipientCertFile")) {
            if (ps.isQuery()) {
                return recipientCertFile;
            }
            recipientCertFile = ps.stringValue();
            return "";

        } else if (ps.matches("RecipientInfoType")) {
            if (ps.isQuery()) {
                return recipientInfoType + "";
            }
            recipientInfoType = ps.intValue();
            return "";

        } else if (ps.matches("RequireOAEP")) {
            if (ps.isQuery()) {
                return requireOaep + "";
            }
            requireOaep = ps.booleanValue();
            return "";

        } else if (ps.matches("RequirePSS")) {
            if (ps.isQuery()) {
                return requirePss + "";
            }
            requirePss = ps.booleanValue();
            return "";

        } else if (ps.matches("SignatureTimeStamp")) {
            if (ps.isQuery()) {
                return signatureTimestamp;
            }
            signatureTimestamp = ps.stringValue();
            return "";

        } else if (ps.matches("SignerInfoType")) {
            if (ps.isQuery()) {
                return signerInfoType + "";
            }
            signerInfoType = ps.intValue();
            return "";

        } else if (ps.matches("UseAlgorithmOIDs")) {
            if (ps.isQuery()) {
                return useAlgorithmOids + "";
            }
            useAlgorithmOids = ps.booleanValue();
            return "";

        } else if (ps.matches("UseRandomFilling")) {
            if (ps.isQuery()) {
                return useRandomFilling + "";
            }
            useRandomFilling = ps.booleanValue();
            return "";

        } else if (ps.matches("WrapDigestInfo")) {
            if (ps.isQuery()) {
                return wrapDigestInfo + "";
            }
            wrapDigestInfo = ps.booleanValue();
            return "";
        } else if (ps.matches("UseFIPSCompliantAPI")) {
            // A query is answered by the superclass, which owns the FIPS flag.
            if (ps.isQuery()) {
                return super.getOrSetOption(ps);
            }
            // The superclass is called only when the requested value differs from the current
            // mode, so setting the same value changes nothing here.
            if (AbstractRandom.fipsMode != ps.booleanValue()) {
                super.getOrSetOption(ps);
                // After FIPS is turned on with "3DES" selected and Triple DES is not supported,
                // the algorithm becomes "AESCBC256"; any other algorithm is kept.
                if (AbstractRandom.fipsMode && encryptionAlgorithm.equals("3DES")) {
                    if (!SecureRandomSource.isTripleDesSupported()) {
                        encryptionAlgorithm = "AESCBC256";
                    }
                }            
            }
            return "";

        } else {
            // Names not matched above go to the superclass, which decides how they are handled.
            return super.getOrSetOption(ps);
        }
    }

    public void setDetachedSignature(boolean detach) {
        detachedContent = detach;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public void setEncryptionAlgorithm(String encAlgorithm) {
        encryptionAlgorithm = encAlgorithm;
    }

    public void setDigestAlgorithm(String hashAlgorithm) {
        // The name is upper-cased, passed to MathUtils.normalize and then to Encoder.toHashName; a
        // null name throws NullPointerException at toUpperCase.
        digestAlgorithm = Encoder.toHashName(MathUtils.normalize(hashAlgorithm.toUpperCase()));
    }

    public void setCompressed(boolean compressContent) {
        this.compressContent = compressContent;
    }

    public void setEncoded(boolean encodeBase64) {
        this.encodeBase64 = encodeBase64;
    }
    
    public void setOaepRsaHashAlgorithm(String oaepRsaHash) {
        oaepRsaHashAlgorithm = oaepRsaHash;
    }
    
    public String getOaepRsaHashAlgorithm() {
        return oaepRsaHashAlgorithm;
    }
    
    public void setOaepMgf1HashAlgorithm(String oaepMgf1Hash) {
        oaepMgf1HashAlgorithm = oaepMgf1Hash;
    }
    
    public String getOaepMgf1HashAlgorithm() {
        return oaepMgf1HashAlgorithm;
    }
    
    public void setOaepParams(String value) {
        oaepParams = value;
    }

    public String getOaepParams() {
        return oaepParams;
    }

    public void setUseOaepParams(boolean useOaepParams) {
        this.useOaepParams = useOaepParams;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFormat(String value) {
        // Trimming and case-insensitive matching let " pem " select PEM (1); any other text,
        // including an empty string, throws EdiException 10220, and null throws
        // NullPointerException.
        value = value.trim();
        if (MathUtils.equalsIgnoreCase(value, "SMIME")) {
            format = 0;
        } else if (MathUtils.equalsIgnoreCase(value, "PEM")) {
            format = 1;
        } else if (MathUtils.equalsIgnoreCase(value, "DER")) {
            format = 2;
        } else {
            throw new EdiException(10220, "invalid format,  it should be in the format of 'SMIME', 'PEM' or 'DER' ");
        }
    }

    @Override
    public void forwardLogEvent(int logLevel, String logEvent) {
        if (listener != null) {
            listener.onLogEvent(logLevel, logEvent);
        }
    }

    @Override
    public void forwardStringData(String logPrefix, String dataName, String addenda, String data) {
        if (listener != null) {
            listener.onStringData(logPrefix, dataName, addenda, data);
        }
    }

    @Override
    public void forwardBinaryData(String logPrefix, String dataName, String addenda, byte[] data) {
        if (listener != null) {
            listener.onBinaryData(logPrefix, dataName, addenda, data);
        }
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void log(int logLevel, String logEvent, String logName) {

        // Forward log events to callback object if log level allows it.
        if (this.logLevel >= logLevel && listener != null) {
            listener.onLog(logLevel, logEvent, logName);
        }

        // Don't write log files unless explicit log path is set
        if (this.logLevel >= logLevel && !MathUtils.isNullOrEmpty(logDirectory)) {
            // Each line holds the current time, the level, the log name and the event, ending in
            // CRLF.
            String msg = OutputBuffer.format("[%s] [%d] [%s] %s\r\n", TimeUtils.now(), Integer.valueOf(logLevel), logName, logEvent);
            byte[] byteData = MathUtils.toBytes(msg);
            // The ".log" suffix is appended to the path built from logDirectory and logFileName.
            writeToLogFile(".log", byteData, 0, byteData.length);
        }
    }

    @Override
    public void writeOutput(String contentType, byte[] data, int offset, int len) {
        writeToLogFile(contentType, data, offset, len);
    }

    @Override
    public void appendOutput(String contentType, byte[] data, int offset, int len) {
        writeOutput(contentType, data, offset, len);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Shared by log and writeOutput: it rebuilds the path on each call, opens the file for
     * appending, writes the slice offset to offset+len, and closes it.
     */
    private void writeToLogFile(String logSuffix, byte[] data, int offset, int len) {

        // Do not write log if log directory is not set.
        if (MathUtils.isNullOrEmpty(logDirectory)) {
            return;
        }
        // The combined path is stored in logFilePath so that the error message below can name it.
        logFilePath = new java.io.File(logDirectory, logFileName).getPath();
        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(logFilePath + logSuffix, true);
            writer.write(data, offset, len);
            writer.flush();

        } catch (Exception e) {
            // A failed write does not throw; it is sent to the listener as event 304 with the
            // exception description.
            forwardLogEvent(304, "Unable to write log file " + logFilePath + ": " + EdiException.describe(e));

        } finally {
            if (writer != null) {
                try {
                    // An error while closing is ignored, because the data was already written and
                    // flushed or the failure was already reported.
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setOutputFileName(String outputFileName) {
        this.outputFileNameValue = outputFileName;
    }

    /**
     * Brings the job back to its starting state: it clears buffers and lists, resets the options,
     * and picks defaults again.
     */
    public void reset() throws EdiException
    {
        state = 0;
        detachedContent = false;
        iv = EMPTY_BYTES;
        sessionKey = EMPTY_BYTES;
        inputData = EMPTY_BYTES;
        this.crls.clear();
        this.certificates.clear();
        resetOptions(true);
        // The default depends on the FIPS mode when reset runs: "AESCBC256" under FIPS and "3DES"
        // otherwise; it is set after resetOptions so that resetOptions cannot overwrite it.
        setEncryptionAlgorithm((fipsMode) ? "AESCBC256" : "3DES");
        // Goes through setDigestAlgorithm so the name is normalized the same way as a caller's
        // value.
        setDigestAlgorithm("SHA256");
        contentDescription = "";
        outputFileNameValue = "";
        outputFileName = "";
        closeOutputStreamAfterProcess = false;
        closeInputStreamAfterProcess = false;
        useRandomFilling = true;
        useDefaultOptions = true;
        // 0 selects SMIME, the same value setFormat assigns for "SMIME".
        format = 0;
        inputStreamSource = null;
    }
}
