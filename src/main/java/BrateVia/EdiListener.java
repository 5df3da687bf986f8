package BrateVia;

/**
 * Receives the events of an EDI writer.
 */
public interface EdiListener {

    void onError(int statusCode, String statusMessage);

    void onElement(int elementIndex, String elementId, int segmentIdx, String segmentTag,
            String elementData, String compositeData, int compositePosition);

    void onOutput(byte[] bytes);
}
