/*
 * Sends a POST to a remote JSON endpoint and parses the reply into aggregates for the job context.
 * executeRequest adds the access token to the URL. It also adds an appsecret_proof when a secret
 * is present and the setting allows it. The protected fields decide the content type and body, and
 * rawBody takes precedence over the requestBody text. Rate-limit failures are rethrown with a
 * detailed error type. When parseResponse is true, the response is fed to a JsonAggregator rooted
 * at rootPath.
 */
package BrateVia;

import java.util.Hashtable;

public abstract class RemoteJsonRequest extends BaseGraphApiSource {
  // Instance Variables

  // The XPath root for the aggregate column paths.
  private String rootPath = "/json";
  
  // Request information.
  private String requestBody = "";
  
  /**
   * When non-null, these bytes are sent as the body and requestBody is ignored.
   */
  protected byte[] rawBody = null;
  protected final String multipartBoundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
  /**
   * Empty means the request is sent as application/x-www-form-urlencoded.
   */
  protected String contentType = "";
  
  /**
   * Needed whenever contentType contains multipart/form-data, because apply is called on it then.
   */
  protected MultipartEncoder multipartEncoder;

  /**
   * When false, the response is read but not parsed.
   */
  protected boolean parseResponse = true;

  // Methods

  public void setRequestBody(String rawBody){
    // This sets the text body, not the byte field rawBody, despite the parameter's name.
    requestBody = rawBody;
  }
  
  public void executeRequest(RequestContext context, String url)
    throws AdsConfigException {

    // Store the request context for the JSON document.
    this.context = (JobContext) context;
    
    String accessToken = context.getProperty("AccessToken");
    String appSecret = context.getProperty("client_secret");
    
    // The token is joined with '&', so the URL is expected to already carry a query string. The
    // step is skipped when the URL already contains access_token=.
    if (url.indexOf("access_token=") < 0 && StringUtils.isNullOrEmpty(accessToken) == false ) {
        url += "&access_token=" + StringUtils.urlEncode(accessToken);
    }
    
    // UseAppsecretProof defaults to true, so the proof is added whenever both the token and the
    // secret are non-empty.
    if (StringUtils.isNullOrEmpty(accessToken) == false && 
        StringUtils.isNullOrEmpty(appSecret) == false && 
        StringUtils.toBoolean(context.getProperty("UseAppsecretProof"), true)) {
        
        try {
            // The proof is derived from the token and the secret, hex-encoded, then URL-encoded
            // before it is appended.
            byte[] hmacKey = KeyDerivation.derive(StringUtils.toBytes(accessToken), StringUtils.toBytes(appSecret));
            byte[] appsecretProof = ByteEncoder.encode(hmacKey, ByteEncoder.HEX);
            String proof = StringUtils.bytesToString(appsecretProof);
            url += "&appsecret_proof=" + StringUtils.urlEncode(proof);
        } catch (Exception e) {
            // Any failure while deriving the proof surfaces as a data source error.
            throw ExceptionFactory.wrap(e, ErrorCategory.DATA_SOURCE);
        }
    }
    
    // Create the HTTP request.
    HttpRequest postRequest = new HttpRequest(context.getSettings(), ConfigReader.read(context));
    postRequest.setPostMethod(true);
    postRequest.setUrl(url);
    if(StringUtils.isNullOrEmpty(contentType) == false){
      postRequest.setContentType(contentType);
      if(StringUtils.contains(contentType,"multipart/form-data",false)){
        multipartEncoder.apply(postRequest);
      }
    }else{
      postRequest.setContentType("application/x-www-form-urlencoded");
    }
    
    HttpCall postBody = new HttpCall(postRequest);
    if(rawBody != null){
      postBody.setBody(rawBody);
    }else{
      // Every occurrence of "objectid" in the text body is rewritten as "object_id".
      postBody.setBodyText(requestBody.replace("objectid","object_id"));
    }
    
    String rawJsonResponse = "";
    JsonClient jsonClient = new JsonClient();

    try {
      rawJsonResponse = jsonClient.send(postBody);
    } catch (AdsConfigException ex) {
      String errMsg = jsonClient.getLastError();
      // A non-empty rate-limit type, found from the last error and the response, is attached as
      // detail. Otherwise the original exception is rethrown unchanged.
      String errorType = RateLimitHandler.classifyRateLimitType(
          errMsg, postBody.getResponse());
      if (StringUtils.isNullOrEmpty(errorType) == false) {
        throw ExceptionFactory.wrapWithDetail(ex, new ErrorDetail(
            ErrorCategory.DATA_SOURCE, errorType));
      } else {
        throw ex;
      }
    }
    finally {
      // The call is closed on both success and failure.
      postBody.close();
    }
    if (parseResponse == true) {
      // Parse the response.
      JsonAggregator jsonAggregator = new JsonAggregator(context);
      Hashtable paths = new Hashtable();
      paths.put("/json/error/message", "errormessage");
      jsonAggregator.setInputFormat(JsonAggregator.JSON);
      if (!StringUtils.isNullOrEmpty(context.getProperty("AggregateFormat"))) {
        jsonAggregator.setAggregateFormat(context.getProperty("AggregateFormat"));
      }
      // Add the retrieved columns to their aggregates.
      Hashtable aggColumns;
      aggColumns = new Hashtable();
      for (int index = 0; index < context.getPropertyCount("RelativeAggregateXPaths"); index++) {
        // Each RelativeAggregateXPaths entry pairs with the RelativeAggregateXPathName entry at
        // the same index. For example, "data/id" becomes "/json/data/id".
        aggColumns.put(rootPath + "/" + context.getIndexedProperty("RelativeAggregateXPaths", index), context.getIndexedProperty("RelativeAggregateXPathName", index));
      }
      jsonAggregator.setAggregateColumns(aggColumns);
      jsonAggregator.setStrict(false);
      jsonAggregator.parse(rawJsonResponse, paths, rootPath, true);
    }
  }
}
