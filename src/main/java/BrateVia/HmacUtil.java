package BrateVia;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC-SHA256 of data under a key (the Graph API's appsecret_proof). KeyDerivation is the same class. */
public class HmacUtil
{
	public static byte[] compute(byte[] data, byte[] key) throws Exception
	{
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data);
	}

	public static byte[] derive(byte[] data, byte[] key) throws Exception
	{
		return compute(data, key);
	}
}
