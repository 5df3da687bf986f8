package BrateVia;

public interface FacebookRecordSink {
  void addIndexedValue(int index, String s);

  void addDetailedRecord(int index, String recordType, int keySize, String key, String path, String hashPath, String value,
      int type);

  void addPair(String fieldName, String fieldValue);

  void addTriple(String path, String key, String value);

  void putTriple(String path, String key, String value);

  void addQuad(String path, String key, String value1, String value2);

  void addValue(String s);

  void flush();

  void addTypedPair(String fieldName, String fieldValue, int type, String path);

  void putTypedPair(String fieldName, String fieldValue, int type, String path);

  void putRecord(String path, String key, String value);

  void putQuad(String path, String key, String value1, String value2);
}
