/*
 * Builds request URLs by appending a type name and a key query parameter to a fixed base.
 */
package unnamed;

public class UrlBuilder {
  final String baseUrl;
  final Credentials credentials;

  public UrlBuilder(String url, Credentials credentials) {
    this.baseUrl = url;
    this.credentials = credentials;
  }

  final String buildUrl(String typeName, String apiKey) {
    StringBuilder sb = new StringBuilder();
    sb.append(baseUrl).append(typeName);
    // For example base "base/", type "items" and key "k1" give "base/items?key=k1".
    sb.append('?').append("key").append('=').append(apiKey);
    return sb.toString();
  }
}
