package unnamed;

import java.security.GeneralSecurityException;

/** Interface for a function that transforms a binary data block */
public interface ByteTransform {
  /**
   * Gets the transformed contents of the byte buffer
   *
   * @param contentBuffer the data to transform
   * @param additionalData additional input to the transformation
   * @return the transformed data
   * @throws GeneralSecurityException if the operation is unsuccessful
   */
  byte[] apply(byte[] contentBuffer, byte[] additionalData) throws GeneralSecurityException;
}
