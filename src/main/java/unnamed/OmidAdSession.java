/*
 * Holds the values for one session in public final fields; build passes all nine, in constructor
 * order, to OmidSessionFactory.createSession.
 */
package unnamed;

import android.webkit.WebView;

public final class OmidAdSession implements OmidSessionSource {
  public OmidAdSession(String partnerName, String partnerVersion, String scriptLanguage, SessionContext sessionContext, String customReferenceData, WebView webView, String contentUrl, String authorizationToken, OwnerType ownerType) {
    this.partnerName = PARTNER_NAME;
    this.partnerVersion = partnerVersion;
    this.scriptLanguage = SCRIPT_LANGUAGE;
    this.sessionContext = sessionContext;
    this.customReferenceData = customReferenceData;
    this.webView = webView;
    this.contentUrl = contentUrl;
    this.authorizationToken = authorizationToken;
    this.owner = ownerType;
  }

  /**
   * Nothing is cached here, so every build call goes to OmidSessionFactory.createSession again
   * with the same stored values.
   */
  @Override public final Object build() {
    return OmidSessionFactory.createSession(partnerName, partnerVersion, scriptLanguage, sessionContext, customReferenceData, webView, contentUrl, authorizationToken, owner);
  }

  /**
   * These static constants are set when the class loads, so the constructor above can read them
   * although they are declared after it.
   */
  private static final String PARTNER_NAME = "Google";
  private static final String SCRIPT_LANGUAGE = "javascript";
  public final String partnerName;
  public final String partnerVersion;
  public final String scriptLanguage;
  public final SessionContext sessionContext;
  public final String customReferenceData;
  public final WebView webView;
  public final String contentUrl;
  public final String authorizationToken;
  public final OwnerType owner;
}
