package unnamed;

import java.nio.ByteBuffer;

/**
 * Box of type 'mvhd' whose header carries a version byte.
 */
public abstract class MovieHeaderBox extends BoxBase implements VersionedBox {
	private int version;

	protected MovieHeaderBox(String type) {
		// The type argument is ignored, so every subclass reports type "mvhd".
		super("mvhd"); // the type argument is ignored
	}

	/**
	 * Gets the version of this header box, parsing the box first if needed.
	 * 
	 * @return the version
	 */
	public final int getVersion() {
		// The first call triggers a parse, so the version is valid even before any explicit parse.
		if (!parsed) {
			parse();
		}
		return version;
	}

	protected final long parseHeader(ByteBuffer content) {
		// The version is read as unsigned, so byte 0xFF gives 255 rather than -1.
		version = ByteReader.toUnsignedInt(content.get());
		ByteReader.readFlags(content);
		// Reports the header length as 4 to the caller.
		return 4;
	}
}
