package BrateVia;

import java.nio.charset.Charset;

/** Where converted values come from: the character set their bytes are text in. */
public class InputSource
{
	protected Charset charset = java.nio.charset.StandardCharsets.UTF_8;

	public Charset getCharset() { return charset; }
}
