package BelveTro;

/**
 * Base64 coder (mode 1). process(4) encodes input into output; encode and decode convert between
 * decodedData and encodedData.
 */
public class MessageWriter {
	public int mode;
	public byte[] output, encodedData, decodedData;
	private byte[] input;

	public MessageWriter(Object listener, Object lock) {
	}

	public void setInput(byte[] b) {
		input = b;
	}

	public void process(int op) throws ProtocolException {
		// Only operation 4 exists; any other code throws 702, "Not supported.".
		if (op != 4) throw new ProtocolException(702);
		// Basic Base64, without line breaks.
		output = TextCodec.encode(input);
	}

	public void setEncodedData(byte[] b) {
		encodedData = b;
	}

	public void setDecodedData(byte[] b) {
		decodedData = b;
	}

	public void encode() {
		encodedData = TextCodec.encode(decodedData);
	}

	public void decode() {
		// encodedData that is not Base64 comes back unchanged, so a failed decode cannot be told
		// apart.
		decodedData = TextCodec.decode(encodedData);
	}
}
