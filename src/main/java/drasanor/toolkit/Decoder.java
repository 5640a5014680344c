package drasanor.toolkit;

/**
 * Encoding of the stored connection values. The maker's encoding is not written: both methods
 * return their argument unchanged, so those values are kept as plain text.
 */
public class Decoder
{

public String decode (String str)
{
	return str;
}

/**
 * Pairs with decode: decode(encodeStr(s)) equals s for every s.
 */
public String encodeStr (String str)
{
	return str;
}

} // end class Decoder
