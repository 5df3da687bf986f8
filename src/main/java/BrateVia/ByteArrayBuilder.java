package BrateVia;

/** OutputBuffer under the name Pkcs12KeyDeriver uses. */
public class ByteArrayBuilder extends OutputBuffer
{
}
