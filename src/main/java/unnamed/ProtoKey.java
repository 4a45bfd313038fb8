/*
 * Holds a key's type URL, parameters, variant, output prefix type and optional id requirement in
 * final fields, and is built only through create. create rejects a RAW prefix type that has an id
 * requirement and any other prefix type that lacks one. The constructor then fetches the KeyData
 * for the type URL from KeyDataRegistry.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class ProtoKey implements Key {
  private final String typeUrl;
  private final KeyData keyData;
  private final Bounds parameters;
  private final Variant variant;
  private final OutputPrefixType outputPrefixType;
  private final Integer idRequirement;

  private ProtoKey(
      String typeUrl,
      Bounds parameters, Variant variant,
      OutputPrefixType outPrefixType,
      Integer id) {
    this.typeUrl = typeUrl;
    // Fetched once at construction, so getKeyData returns whatever the registry held for this URL
    // at that time.
    this.keyData = KeyDataRegistry.getKeyData(typeUrl);
    this.parameters = parameters;
    this.variant = variant;
    this.outputPrefixType = outPrefixType;
    this.idRequirement = id;
  }

  public static ProtoKey create(
          String typeUrl,
          Bounds parameters,
          Variant variant,
          OutputPrefixType outputPrefixType,
          Integer id
  ) throws GeneralSecurityException {
    // RAW forbids an id requirement; every other prefix type, including null, needs one.
    if (outputPrefixType == OutputPrefixType.RAW) {
      if (id != null) {
        throw new GeneralSecurityException("Keys with output prefix type raw should not have an id requirement.");
      }
    } else if (id == null) {
      throw new GeneralSecurityException("Keys with output prefix type different from raw should have an id requirement.");
    }
    return new ProtoKey(typeUrl, parameters, variant, outputPrefixType, id);
  }

  public final Variant getVariant() {
    return this.variant;
  }

  public final OutputPrefixType getOutputPrefixType() {
    return this.outputPrefixType;
  }

  public final Bounds getParameters() {
    return this.parameters;
  }

  /**
   * Null exactly for RAW keys, as create enforces.
   */
  public final Integer getIdRequirement() {
    return this.idRequirement;
  }

  public final String getTypeUrl() {
    return this.typeUrl;
  }

  @Override
  public final KeyData getKeyData() {
    return this.keyData;
  }
}
