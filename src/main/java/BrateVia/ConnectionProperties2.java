/*
 * Supplies a fixed table of connection-property metadata as one flat string array. The array is
 * built on the first call to getProperties and kept for every later call on the same instance.
 * Each property takes nineteen consecutive slots, so a reader walks the array in strides of
 * nineteen and reads fields by offset. Two defaults in the table depend on the host platform,
 * which is probed through StringUtils only while the array is being built. Callers reach the table
 * through the static INSTANCE, and the same array object is returned each time.
 */
package BrateVia;

/**
 * Implements PropertyMetadataProvider with one method and one cached field. There is no explicit
 * constructor, so each instance starts with properties null and fills it on first use.
 * Package-private visibility means only code in the BrateVia package can refer to the class
 * directly.
 */
class ConnectionProperties2 implements PropertyMetadataProvider {

  /**
   * Shared instance created when the class is initialized. The cache lives in an instance field,
   * so callers that go through this one object get a table built once per class load and then
   * reused. A separately constructed instance would build its own copy on its own first call.
   */
  public static ConnectionProperties2 INSTANCE = new ConnectionProperties2();

  /**
   * Lazily built metadata table. It stays null until the first getProperties call finishes its
   * assignment, and after that it is the same array for the life of the instance. Its length is a
   * multiple of nineteen, one record per property. This class never adds, removes or replaces
   * entries after the build.
   */
  private String[] properties;

  /**
   * Returns the whole metadata table as one flat array, with record r starting at index 19*r. Slot
   * 0 is the key, 1 a spaced display name, 2 the type ("String", "boolean" or "int"), 3 the
   * default as text and 4 a comma-separated list of allowed values or empty. Slot 5 is the
   * description, 6 a "true"/"false" flag, 7 a category such as "Caching" or "Proxy" or empty, 8
   * another flag and 9 a marker such as "PASSWORD" or "SENSITIVE". Slots 10 and 11 are numeric
   * strings, 12 a condition, 13 a flag, 14 space-separated tags and 15 the key again.
   */
  @Override
  public String[] getProperties() {
    // Early return once the table is built. The array is created only on the first call, so the
    // platform probe below runs only then, and the two platform-dependent defaults reflect the
    // platform seen on that call. Later calls cost one null check and return the identical array
    // object. A caller that writes into the returned array therefore changes what every later
    // caller reads.
    if (this.properties != null)
      return this.properties;

    // Platform probes that feed two defaults. Each flag is the result of StringUtils.matches with
    // a fixed pattern against the string StringUtils.getPlatform returns, and getPlatform is
    // called once per flag. The flags are used only inside the array initializer below, in the
    // OAuthSettingsLocation and ProxyAutoDetect records.
    boolean isUnix = StringUtils.matches("Unix", StringUtils.getPlatform());
    boolean isMac = StringUtils.matches("Mac", StringUtils.getPlatform());
    // Worked example of the stride: AutoCache is the fifth record, so it spans indices 76 to 94.
    // Index 76 holds "AutoCache", 78 "boolean", 79 its default "false", 83 the category "Caching",
    // 87 "40" and 91 the key again. Each added record must supply exactly nineteen strings, or
    // every record after it shifts and is read at the wrong offsets. The first run of records
    // carries descriptions and "true" at slot 8. The run starting at AllowNormalizeBitAsBool has
    // empty descriptions and "false" there. OAuthAccessToken, for example, has "true" at slot 6
    // where most records have "false".
    this.properties = new String[] { "AccountId", "Account Id", "String", "", "",
        "The ID of your ad account. If none is specified, we use the first ad account id returned from Facebook Ads.", "false", "Authentication", "true", "", "1", "1", "", "", "", "AccountId", "UnrequiredBasic", "", "",

        "AggregateFormat", "Aggregate Format", "String", "JSON", "JSON,XML",
        "The format aggregate or collection columns should return in.", "false", "", "true", "", "", "99", "", "", "", "AggregateFormat", "", "", "",

        "AsyncTimeout", "Async Timeout", "String", "300", "",
        "When sending insights requests to Facebook Ads Async API, the value in seconds until a timeout error is thrown.", "false", "", "true", "", "", "99", "", "", "", "AsyncTimeout", "", "", "",

        "AuthenticateAsPage", "Authenticate As Page", "String", "", "",
        "The name or Id of a page to authenticate as when making requests to Facebook.", "false", "Authentication", "true", "", "3", "1", "", "", "", "AuthenticateAsPage", "", "", "",

        "AutoCache", "Auto Cache", "boolean", "false", "", "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.", "false", "Caching", "true", "", "1", "40", "", "", "", "AutoCache", "", "", "",

        "AutoDetectPageTokens", "Auto Detect Page Tokens", "boolean", "True", "", "Controls whether the driver attempts to automatically detect the page token to use for a query targeting a page.", "false", "", "true", "", "", "99", "", "", "", "AutoDetectPageTokens", "", "", "",

        "BatchSize", "Batch Size", "int", "0", "", "Specifies the maximum number of rows included in each batch submitted during batch operations. To submit the entire batch as a single request, set BatchSize to 0 .", "false", "", "true", "", "", "99", "", "", "", "BatchSize", "", "", "",

        "BrowsableSchemas", "Browsable Schemas", "String", "", "", "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .", "false", "Schema", "true", "", "2", "35", "", "", "", "BrowsableSchemas", "", "", "",

        "CacheConnection", "Cache Connection", "String", "", "", "Specifies the connection string for the specified cache database.", "false", "Caching", "true", "", "5", "40", "", "", "", "CacheConnection", "", "", "",

        "CacheDriver", "Cache Driver", "String", "", "", "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.", "false", "Caching", "true", "", "3", "40", "", "", "", "CacheDriver", "", "", "",

        "CacheLocation", "Cache Location", "String", "%APPDATA%\\CData\\FacebookAds Data Provider", "", "Specifies the path to the cache when caching to a file.", "false", "Caching", "true", "", "10", "40", "", "", "FOLDERSELECTOR", "CacheLocation", "", "", "",

        "CacheMetadata", "Cache Metadata", "boolean", "false", "", "Determines whether the provider caches table metadata to a file-based cache database.", "false", "Caching", "true", "", "20", "40", "", "", "", "CacheMetadata", "", "", "",

        "CacheProvider", "Cache Provider", "String", "", "", "The namespace of an ADO.NET provider. The specified provider is used as the target database for all caching operations.", "false", "Caching", "true", "", "2", "40", "", "", "", "CacheProvider", "", "", "",

        "CacheTolerance", "Cache Tolerance", "int", "600", "", "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.", "false", "Caching", "true", "", "15", "40", "", "", "", "CacheTolerance", "", "", "",

        "CallbackURL", "Callback URL", "String", "", "",
        "Identifies the URL users return to after authenticating to Facebook Ads via OAuth (Custom OAuth applications only).", "false", "OAuth", "true", "", "15", "10", "AuthScheme=OAuth,OAuth2,AzureAD", "", "CATORDINAL=1", "CallbackURL", "", "", "",

        "ConnectOnOpen", "Connect On Open", "boolean", "false", "",
        "Specifies whether the provider establishes a connection to Facebook Ads immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.", "false", "", "true", "", "", "99", "", "", "", "ConnectOnOpen", "", "", "",

        "DefaultDomain", "Default Domain", "String", "", "",
        "This property is used for the Oracle Database Gateway for ODBC.", "false", "", "true", "", "", "", "", "", "", "DefaultDomain", "", "", "",

        "EnableForeignKeyDetection", "Enable Foreign Key Detection", "boolean", "false", "", "Whether to detect the foreign keys in ODBC.", "false", "", "true", "", "", "", "", "", "", "EnableForeignKeyDetection", "", "", "",

        "FirewallPassword", "Firewall Password", "String", "", "", "Specifies the password of the user account authenticating to a proxy-based firewall.", "false", "Firewall", "true", "PASSWORD", "5", "25", "", "", "", "FirewallPassword", "", "", "",

        "FirewallPort", "Firewall Port", "int", "0", "", "Specifies the TCP port to be used for a proxy-based firewall.", "false", "Firewall", "true", "", "3", "25", "", "", "", "FirewallPort", "", "", "",

        "FirewallServer", "Firewall Server", "String", "", "",
        "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.", "false", "Firewall", "true", "", "2", "25", "", "", "", "FirewallServer", "", "", "",

        "FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5",
        "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.", "false", "Firewall", "true", "", "1", "25", "", "", "", "FirewallType", "", "", "",

        "FirewallUser", "Firewall User", "String", "", "",
        "Identifies the user ID of the account authenticating to a proxy-based firewall.", "false", "Firewall", "true", "", "4", "25", "", "", "", "FirewallUser", "", "", "",

        "IgnoreValidationException", "Ignore Validation Exception", "boolean", "False", "",
        "Ignore internal validation exception when breakdown combination is not valid.", "false", "", "true", "", "", "99", "", "", "", "IgnoreValidationException", "", "", "",

        "IncludeDualTable", "Include Dual Table", "boolean", "false", "",
        "Set this property to mock the Oracle DUAL table for better compatibility with Oracle database.", "false", "", "true", "", "", "99", "", "", "", "IncludeDualTable", "", "", "",

        "InitiateOAuth", "Initiate OAuth", "String", "GETANDREFRESH", "OFF,REFRESH,GETANDREFRESH",
        "Specifies the process for obtaining or refreshing the OAuth access token, which maintains user access while an authenticated, authorized user is working.", "false", "OAuth", "true", "", "1", "10", "", "", "CATORDINAL=1 ASTERIABASIC", "InitiateOAuth", "", "", "",

        "LimitKeySize", "Limit Key Size", "int", "255", "", "The maximum length of a primary key column.", "false", "", "true", "", "", "99", "", "", "", "LimitKeySize", "", "", "",

        "Location", "Location", "String", "%APPDATA%\\CData\\FacebookAds Data Provider\\Schema", "",
        "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.", "false", "Schema", "true", "", "1", "35", "", "", "DEFAULT FOLDERSELECTOR", "Location", "", "", "",

        "Logfile", "Logfile", "String", "", "",
        "Specifes the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.", "false", "Logging", "true", "", "1", "30", "", "", "FILESELECTOR", "Logfile", "", "", "",

        "LogModules", "Log Modules", "String", "", "", "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.", "false", "Logging", "true", "", "6", "30", "", "", "", "LogModules", "", "", "",

        "MapBigintToVarchar", "Map Bigint To Varchar", "boolean", "false", "", "This property controls whether or not the bigint type maps to SQL_VARCHAR instead of SQL_BIGINT. This property is false by default.", "false", "", "true", "", "", "99", "", "", "", "MapBigintToVarchar", "", "", "",

        "MapToInt", "Map To Int", "boolean", "false", "", "This property controls whether or not the long type maps to SQL_INTEGER instead of SQL_BIGINT. This property is false by default.", "false", "", "true", "", "", "99", "", "", "", "MapToInt", "", "", "",

        "MapToLongVarchar", "Map To Long Varchar", "String", "-1", "", "This property controls whether or not a column is returned as SQL_LONGVARCHAR.", "false", "", "true", "", "", "99", "", "", "", "MapToLongVarchar", "", "", "",

        "MapToWVarchar", "Map To WVarchar", "boolean", "true", "", "This property controls whether or not string types map to SQL_WVARCHAR instead of SQL_VARCHAR. This property is set by default.", "false", "", "true", "", "", "99", "", "", "", "MapToWVarchar", "", "", "",

        "MaximumColumnSize", "Maximum Column Size", "int", "16000", "", "The maximum column size.", "false", "", "true", "", "", "99", "", "", "", "MaximumColumnSize", "", "", "",

        "MaxLogFileCount", "Max Log File Count", "int", "-1", "", "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.", "false", "Logging", "true", "", "11", "30", "", "", "", "MaxLogFileCount", "", "", "",

        "MaxLogFileSize", "Max Log File Size", "String", "100MB", "", "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.", "false", "Logging", "true", "", "10", "30", "", "", "", "MaxLogFileSize", "", "", "",

        "MaxRows", "Max Rows", "int", "-1", "", "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.", "false", "", "true", "", "", "99", "", "", "", "MaxRows", "", "", "",

        "OAuthAccessToken", "OAuth Access Token", "String", "", "", "Specifies the OAuth access token used to authenticate requests to the data source. This token is issued by the authorization server after a successful OAuth exchange.", "true", "OAuth", "true", "SENSITIVE", "5", "10", "InitiateOAuth=REFRESH,OFF", "true", "OAUTHREQ UNREQUIREDJITTERBIT CATORDINAL=1", "OAuthAccessToken", "", "", "false",

        "OAuthClientId", "OAuth Client Id", "String", "", "", "Specifies the client ID (also known as the consumer key) assigned to your custom OAuth application. This ID is required to identify the application to the OAuth authorization server during authentication.", "false", "OAuth", "true", "", "3", "10", "", "", "OAUTHFIELD CATORDINAL=1 ASTERIABASIC UNREQUIREDJITTERBIT", "OAuthClientId", "", "", "false",

        "OAuthClientSecret", "OAuth Client Secret", "String", "", "", "Specifies the client secret assigned to your custom OAuth application. This confidential value is used to authenticate the application to the OAuth authorization server. (Custom OAuth applications only.).", "false", "OAuth", "true", "SENSITIVE", "4", "10", "", "", "OAUTHFIELD CATORDINAL=1 ASTERIABASIC UNREQUIREDJITTERBIT", "OAuthClientSecret", "", "", "false",

        "OAuthExpiresIn", "OAuth Expires In", "String", "", "", "Specifies the duration in seconds, of an OAuth Access Token's lifetime. The token can be reissued to keep access alive as long as the user keeps working.", "false", "OAuth", "true", "", "37", "10", "", "true", "CATORDINAL=1 UNREQUIREDJITTERBIT", "OAuthExpiresIn", "", "", "false",

        "OAuthRefreshToken", "OAuth Refresh Token", "String", "", "", "Specifies the OAuth refresh token used to request a new access token after the original has expired.", "false", "OAuth", "true", "SENSITIVE", "36", "10", "", "true", "CATORDINAL=1 UNREQUIREDJITTERBIT", "OAuthRefreshToken", "", "", "false",

        "OAuthSettingsLocation", "OAuth Settings Location", "String", isUnix ? "%APPDATA%/CData/FacebookAds Data Provider/OAuthSettings.txt" : isMac ? "%APPDATA%/CData/FacebookAds Data Provider/OAuthSettings.txt" : "registry://%DSN%", "", "Specifies the location of the settings file where OAuth values are saved.", "false", "OAuth", "true", "", "10", "10", "", "", "CATORDINAL=1 ASTERIABASIC FILESELECTOR", "OAuthSettingsLocation", "", "", "",

        "OAuthTokenTimestamp", "OAuth Token Timestamp", "String", "", "", "Displays a Unix epoch timestamp in milliseconds that shows how long ago the current access token was created.", "false", "OAuth", "true", "", "40", "10", "", "true", "CATORDINAL=1 UNREQUIREDJITTERBIT", "OAuthTokenTimestamp", "", "", "",

        "OAuthVerifier", "OAuth Verifier", "String", "", "", "Specifies a verifier code returned from the OAuthAuthorizationURL . Used when authenticating to OAuth on a headless server, where a browser can't be launched. Requires both OAuthSettingsLocation and OAuthVerifier to be set.", "false", "OAuth", "true", "SENSITIVE", "30", "10", "", "", "CATORDINAL=1", "OAuthVerifier", "", "", "false",

        "Offline", "Offline", "boolean", "false", "", "Gets the data from the specified cache database instead of live Facebook Ads data.", "false", "Caching", "true", "", "16", "40", "", "", "", "Offline", "", "", "",

        "Other", "Other", "String", "", "", "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.", "false", "", "true", "", "", "99", "", "", "", "Other", "", "", "",

        "Pagesize", "Pagesize", "String", "", "", "The maximum number of results to return per page from Facebook Ads.", "false", "", "true", "", "", "99", "", "", "", "Pagesize", "", "", "",

        "ProxyAuthScheme", "Proxy Auth Scheme", "String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM",
        "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.", "false", "Proxy", "true", "", "4", "26", "", "", "", "ProxyAuthScheme", "", "", "",

        "ProxyAutoDetect", "Proxy Auto Detect", "boolean", isUnix ? "False" : isMac ? "True" : "True", "",
        "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.", "false", "Proxy", "true", "", "1", "26", "", "", "", "ProxyAutoDetect", "", "", "",

        "ProxyExceptions", "Proxy Exceptions", "String", "", "",
        "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.", "false", "Proxy", "true", "", "10", "26", "", "", "", "ProxyExceptions", "", "", "",

        "ProxyPassword", "Proxy Password", "String", "", "", "Specifies the password of the user specified in the ProxyUser connection property.", "false", "Proxy", "true", "PASSWORD", "6", "26", "", "", "", "ProxyPassword", "", "", "",

        "ProxyPort", "Proxy Port", "int", "80", "", "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.", "false", "Proxy", "true", "", "3", "26", "", "", "", "ProxyPort", "", "", "",

        "ProxyServer", "Proxy Server", "String", "", "", "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.", "false", "Proxy", "true", "", "2", "26", "", "", "", "ProxyServer", "", "", "",

        "ProxySSLType", "Proxy SSL Type", "String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL", "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.", "false", "Proxy", "true", "", "7", "26", "", "", "", "ProxySSLType", "", "", "",

        "ProxyUser", "Proxy User", "String", "", "", "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.", "false", "Proxy", "true", "", "5", "26", "", "", "", "ProxyUser", "", "", "",

        "PseudoColumns", "Pseudo Columns", "String", "", "", "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.", "false", "", "true", "", "", "99", "", "", "", "PseudoColumns", "", "", "",

        "RetryLevel", "Retry Level", "String", "ACCOUNT", "ACCOUNT,CAMPAIGN,ADSET,AD", "The most granular ad object level at which the driver will try to retrieve results on retry.", "false", "", "true", "", "", "99", "", "", "", "RetryLevel", "", "", "",

        "RTK", "RTK", "String", "", "",
        "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.", "false", "", "true", "", "", "99", "", "", "", "RTK", "", "", "",

        "Scope", "Scope", "String", "", "", "The scope to use when authenticating to Facebook.", "false", "OAuth", "true", "", "16", "10", "", "", "", "Scope", "", "", "",

        "SSLServerCert", "SSL Server Cert", "String", "", "", "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.", "false", "SSL", "true", "SENSITIVE", "11", "20", "", "", "MULTILINE", "SSLServerCert", "", "", "",

        "Tables", "Tables", "String", "", "", "Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .", "false", "Schema", "true", "", "3", "35", "", "", "", "Tables", "", "", "",

        "Target", "Target", "String", "", "", "A default target if none is specified. Used for some tables, such as Comments, where a target may be specified.", "false", "", "true", "", "", "99", "", "", "", "Target", "", "", "",

        "TimeIncrement", "Time Increment", "String", "monthly", "", "The time increment used for ad and other ad object insights reporting.", "false", "", "true", "", "", "99", "", "", "", "TimeIncrement", "", "", "",

        "Timeout", "Timeout", "int", "60", "", "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.", "false", "", "true", "", "", "99", "", "", "ASTERIABASIC", "Timeout", "", "", "",

        "UploadLinkedMedia", "Upload Linked Media", "boolean", "False", "", "Upload linked photos or videos before inserting a new Post.", "false", "", "true", "", "", "99", "", "", "", "UploadLinkedMedia", "", "", "",

        "UpperCaseIdentifiers", "Upper Case Identifiers", "boolean", "false", "", "This property reports all identifiers in uppercase. This is the default for Oracle databases and thus allows better integration with Oracle tools such as the Oracle Database Gateway.", "false", "", "true", "", "", "99", "", "", "", "UpperCaseIdentifiers", "", "", "",

        "UserDefinedViews", "User Defined Views", "String", "", "",
        "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.", "false", "", "true", "", "", "", "", "", "", "UserDefinedViews", "", "", "",

        "Verbosity", "Verbosity", "String", "1", "",
        "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.", "false", "Logging", "true", "", "5", "30", "", "", "", "Verbosity", "", "", "",

        "Views", "Views", "String", "", "",
        "Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .", "false", "Schema", "true", "", "4", "35", "", "", "", "Views", "", "", "",

        "AllowNormalizeBitAsBool", "Allow Normalize Bit As Bool", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "AllowNormalizeBitAsBool", "", "", "",

        "AllowReadOnlyColumnsInUpdate", "Allow Read Only Columns In Update", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "AllowReadOnlyColumnsInUpdate", "", "", "",

        "AppendZeroSuffixToDecimal", "Append Zero Suffix To Decimal", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "AppendZeroSuffixToDecimal", "", "", "",

        "BooleanAsBit", "Boolean As Bit", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "BooleanAsBit", "", "", "",

        "BooleanColumnSize", "Boolean Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "BooleanColumnSize", "", "", "",

        "CacheCommandTimeout", "Cache Command Timeout", "String", "300", "", "", "false", "Caching", "false", "", "50", "40", "", "", "", "CacheCommandTimeout", "", "", "",

        "CacheDbHasPoolingEnabled", "Cache Db Has Pooling Enabled", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "CacheDbHasPoolingEnabled", "", "", "",

        "CacheOptions", "Cache Options", "String", "", "", "", "false", "Caching", "false", "", "53", "40", "", "", "", "CacheOptions", "", "", "",

        "CacheSchema", "Cache Schema", "String", "", "", "", "false", "Caching", "false", "", "25", "40", "", "", "", "CacheSchema", "", "", "",

        "CacheStatusConnection", "Cache Status Connection", "String", "", "", "", "false", "Caching", "false", "", "54", "40", "", "", "", "CacheStatusConnection", "", "", "",

        "CacheStatusProvider", "Cache Status Provider", "String", "", "", "", "false", "Caching", "false", "", "55", "40", "", "", "", "CacheStatusProvider", "", "", "",

        "CacheTransactionSize", "Cache Transaction Size", "String", "", "", "", "false", "Caching", "false", "", "56", "40", "", "", "", "CacheTransactionSize", "", "", "",

        "Charset", "Charset", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Charset", "", "", "",

        "CheckPromptMode", "Check Prompt Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "CheckPromptMode", "", "", "",

        "Class", "Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Class", "", "", "",

        "ClientCulture", "Client Culture", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "ClientCulture", "", "", "",

        "ConnectTimeout", "Connect Timeout", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "ConnectTimeout", "", "", "",

        "ContentBidiFormatStr", "Content Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "ContentBidiFormatStr", "", "", "",

        "ConvertDatetimeToGMT", "Convert Datetime To GMT", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "ConvertDatetimeToGMT", "", "", "",

        "Culture", "Culture", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Culture", "", "", "",

        "CustomizedDefaultCatalogName", "Customized Default Catalog Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "CustomizedDefaultCatalogName", "", "", "",

        "CustomizedDefaultSchemaName", "Customized Default Schema Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "CustomizedDefaultSchemaName", "", "", "",

        "CustomizedLog", "Customized Log", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "CustomizedLog", "", "", "",

        "Database", "Database", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Database", "", "", "",

        "DateStringFormat", "Date String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DateStringFormat", "", "", "",

        "DateTimeStringFormat", "Date Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DateTimeStringFormat", "", "", "",

        "DbTable", "Db Table", "String", "", "", "", "false", "Spark", "false", "", "1", "51", "", "", "", "DbTable", "", "", "",

        "DecimalRoundingMode", "Decimal Rounding Mode", "String", "HalfEven", "HalfEven,HalfUp", "", "false", "", "false", "", "", "", "", "", "", "DecimalRoundingMode", "", "", "",

        "DefaultBinarySize", "Default Binary Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultBinarySize", "", "", "",

        "DefaultColumnSize", "Default Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultColumnSize", "", "", "",

        "DefaultDecimalPrecision", "Default Decimal Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultDecimalPrecision", "", "", "",

        "DefaultDecimalScale", "Default Decimal Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultDecimalScale", "", "", "",

        "DefaultLongVarcharColumnSize", "Default Long Varchar Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultLongVarcharColumnSize", "", "", "",

        "DefaultTimestampScale", "Default Timestamp Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DefaultTimestampScale", "", "", "",

        "DisableTelemetry", "Disable Telemetry", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DisableTelemetry", "", "", "",

        "Driver", "Driver", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Driver", "", "", "",

        "DriverConfigOnly", "Driver Config Only", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "DriverConfigOnly", "", "", "",

        "EmptyDateValue", "Empty Date Value", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EmptyDateValue", "", "", "",

        "EnabledScriptTypes", "Enabled Script Types", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "EnabledScriptTypes", "", "", "",

        "EnableExecSpSchemaOnlyQuery", "Enable Exec Sp Schema Only Query", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "EnableExecSpSchemaOnlyQuery", "", "", "",

        "EnableLooseCriteriaEvaluation", "Enable Loose Criteria Evaluation", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "EnableLooseCriteriaEvaluation", "", "", "",

        "EnableMultipeSyncs", "Enable Multipe Syncs", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "EnableMultipeSyncs", "", "", "",

        "EnablePowerBICriteriaModifier", "Enable Power BI Criteria Modifier", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "EnablePowerBICriteriaModifier", "", "", "",

        "EncAlgo", "Enc Algo", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EncAlgo", "", "", "",

        "EncIV", "Enc IV", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EncIV", "", "", "",

        "EncKey", "Enc Key", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EncKey", "", "", "",

        "EncKeyLen", "Enc Key Len", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "EncKeyLen", "", "", "",

        "ExcludeEmbeddedSchemas", "Exclude Embedded Schemas", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "ExcludeEmbeddedSchemas", "", "", "",

        "ExecuteStoredProcForSchema", "Execute Stored Proc For Schema", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "ExecuteStoredProcForSchema", "", "", "",

        "FetchSize", "Fetch Size", "int", "", "", "", "false", "Spark", "false", "", "3", "51", "", "", "", "FetchSize", "", "", "",

        "GraphAPIVersion", "Graph API Version", "String", "23.0", "", "", "false", "", "false", "", "", "99", "", "", "", "GraphAPIVersion", "", "", "",

        "HideConnectionStringInLog", "Hide Connection String In Log", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "HideConnectionStringInLog", "", "", "",

        "HideCustomerDataInExceptions", "Hide Customer Data In Exceptions", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "HideCustomerDataInExceptions", "", "", "",

        "HideProperties", "Hide Properties", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "HideProperties", "", "", "",

        "IdentifierQuoteString", "Identifier Quote String", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "IdentifierQuoteString", "", "", "",

        "IgnoreTypeErrors", "Ignore Type Errors", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "IgnoreTypeErrors", "", "", "",

        "IgnoreTypes", "Ignore Types", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "IgnoreTypes", "", "", "",

        "IncludeSpResultColumns", "Include Sp Result Columns", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "IncludeSpResultColumns", "", "", "",

        "IncludeSynonyms", "Include Synonyms", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "IncludeSynonyms", "", "", "",

        "InvariantDecimalString", "Invariant Decimal String", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "InvariantDecimalString", "", "", "",

        "Jar", "Jar", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Jar", "", "", "",

        "JavaTrustStorePassword", "Java Trust Store Password", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JavaTrustStorePassword", "", "", "",

        "JavaTrustStorePath", "Java Trust Store Path", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JavaTrustStorePath", "", "", "",

        "JavaTrustStoreProvider", "Java Trust Store Provider", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JavaTrustStoreProvider", "", "", "",

        "JavaTrustStoreType", "Java Trust Store Type", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JavaTrustStoreType", "", "", "",

        "JdbcDriverClassName", "Jdbc Driver Class Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JdbcDriverClassName", "", "", "",

        "JdbcURL", "Jdbc URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "JdbcURL", "", "", "",

        "LogPrefix", "Log Prefix", "String", "", "", "", "false", "Logging", "false", "", "20", "30", "", "", "", "LogPrefix", "", "", "",

        "MarketingAPIVersion", "Marketing API Version", "String", "23.0", "", "", "false", "", "false", "", "", "99", "", "", "", "MarketingAPIVersion", "", "", "",

        "MaskAccessToken", "Mask Access Token", "String", "True", "", "", "false", "", "false", "", "", "99", "", "", "", "MaskAccessToken", "", "", "",

        "MaxBinarySize", "Max Binary Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "MaxBinarySize", "", "", "",

        "MaxKeyColumnSize", "Max Key Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "MaxKeyColumnSize", "", "", "",

        "MaxPrecision", "Max Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "MaxPrecision", "", "", "",

        "MaxThreads", "Max Threads", "String", "5", "", "", "false", "", "false", "", "", "", "", "", "", "MaxThreads", "", "", "",

        "MetadataBidiFormatStr", "Metadata Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "MetadataBidiFormatStr", "", "", "",

        "MetadataSources", "Metadata Sources", "String", "ALL", "ALL,User", "", "false", "", "false", "", "", "", "", "", "", "MetadataSources", "", "", "",

        "MinimumDateTime", "Minimum Date Time", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "MinimumDateTime", "", "", "",

        "OAuthEncryptKey", "OAuth Encrypt Key", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "60", "10", "", "", "", "OAuthEncryptKey", "", "", "",

        "OAuthGrantType", "OAuth Grant Type", "String", "CODE", "CODE,CLIENT,PASSWORD,IMPLICIT,SAML_1", "", "false", "OAuth", "false", "", "20", "10", "", "", "CATORDINAL=1", "OAuthGrantType", "", "", "",

        "OAuthLaunchBrowserCmd", "OAuth Launch Browser Cmd", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "OAuthLaunchBrowserCmd", "", "", "",

        "OAuthRefreshContext", "OAuth Refresh Context", "String", "", "", "", "false", "OAuth", "false", "", "", "", "", "true", "", "OAuthRefreshContext", "", "", "",

        "OdaDriverClass", "Oda Driver Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaDriverClass", "", "", "",

        "OdaJndiName", "Oda Jndi Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaJndiName", "", "", "",

        "OdaPassword", "Oda Password", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "", "OdaPassword", "", "", "",

        "OdaPropertyConfigId", "Oda Property Config Id", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaPropertyConfigId", "", "", "",

        "OdaURL", "Oda URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaURL", "", "", "",

        "OdaUser", "Oda User", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "OdaUser", "", "", "",

        "OEMKey", "OEM Key", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "", "OEMKey", "", "", "",

        "Password", "Password", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "", "Password", "", "", "",

        "PLI", "PLI", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "", "PLI", "", "", "",

        "PreferredDateFormats", "Preferred Date Formats", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "PreferredDateFormats", "", "", "",

        "PreferredTimeFormats", "Preferred Time Formats", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "PreferredTimeFormats", "", "", "",

        "PreloadDataLocation", "Preload Data Location", "String", "", "", "", "false", "", "false", "", "", "", "", "", "FILESELECTOR", "PreloadDataLocation", "", "", "",

        "Prompt", "Prompt", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Prompt", "", "", "",

        "ProviderPermissions", "Provider Permissions", "String", "All", "", "", "false", "", "false", "", "", "", "", "", "", "ProviderPermissions", "", "", "",

        "PWD", "PWD", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "", "PWD", "", "", "",

        "Query", "Query", "String", "", "", "", "false", "Spark", "false", "", "2", "51", "", "", "", "Query", "", "", "",

        "QueryCache", "Query Cache", "String", "", "", "", "false", "Caching", "false", "", "57", "40", "", "", "", "QueryCache", "", "", "",

        "QueryEngineMode", "Query Engine Mode", "String", "CaseInsensitive", "CaseInsensitive,CaseSensitive", "", "false", "", "false", "", "", "", "", "", "", "QueryEngineMode", "", "", "",

        "Readonly", "Readonly", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "", "Readonly", "", "", "",

        "RefreshMetadataOnSchemaDiscovery", "Refresh Metadata On Schema Discovery", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "RefreshMetadataOnSchemaDiscovery", "", "", "",

        "RemarksReporting", "Remarks Reporting", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "RemarksReporting", "", "", "",

        "ReplaceInvalidDatesWithNull", "Replace Invalid Dates With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "ReplaceInvalidDatesWithNull", "", "", "",

        "ReplaceInvalidTypesWithNull", "Replace Invalid Types With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "ReplaceInvalidTypesWithNull", "", "", "",

        "ReplaceInvalidValuesWithNull", "Replace Invalid Values With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "ReplaceInvalidValuesWithNull", "", "", "",

        "ReplicateIgnoreDeletedErrors", "Replicate Ignore Deleted Errors", "boolean", "false", "", "", "false", "Caching", "false", "", "58", "40", "", "", "", "ReplicateIgnoreDeletedErrors", "", "", "",

        "ReplicateInterval", "Replicate Interval", "String", "", "", "", "false", "Caching", "false", "", "59", "40", "", "", "", "ReplicateInterval", "", "", "",

        "ReplicateStartDate", "Replicate Start Date", "String", "", "", "", "false", "Caching", "false", "", "60", "40", "", "", "", "ReplicateStartDate", "", "", "",

        "ReportMetadataExceptions", "Report Metadata Exceptions", "String", "None", "None,Fatal,All", "", "false", "", "false", "", "", "", "", "", "", "ReportMetadataExceptions", "", "", "",

        "ReturnCatalog", "Return Catalog", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "ReturnCatalog", "", "", "",

        "ReturnSchema", "Return Schema", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "ReturnSchema", "", "", "",

        "ReturnViewsAsTables", "Return Views As Tables", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "ReturnViewsAsTables", "", "", "",

        "SchemaCacheDuration", "Schema Cache Duration", "String", "3600", "", "", "false", "", "false", "", "", "", "", "", "", "SchemaCacheDuration", "", "", "",

        "SearchTerms", "Search Terms", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "SearchTerms", "", "", "",

        "SelectMethod", "Select Method", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "SelectMethod", "", "", "",

        "Serialization.Format", "Serialization.Format", "String", "", "", "", "false", "Spark", "false", "", "4", "51", "", "", "", "Serialization.Format", "", "", "",

        "SetBigStringTryClob", "Set Big String Try Clob", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "SetBigStringTryClob", "", "", "",

        "SQLDBMSName", "SQLDBMS Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "SQLDBMSName", "", "", "",

        "SSLCert", "SSL Cert", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "MULTILINE", "SSLCert", "", "", "",

        "SupportAccessLinkedMode", "Support Access Linked Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "SupportAccessLinkedMode", "", "", "",

        "SupportEnhancedSQL", "Support Enhanced SQL", "boolean", "true", "", "", "false", "", "false", "", "", "99", "", "", "", "SupportEnhancedSQL", "", "", "",

        "SupportNativeDataType", "Support Native Data Type", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "SupportNativeDataType", "", "", "",

        "SupportsCatalogsInTableDefinitions", "Supports Catalogs In Table Definitions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "SupportsCatalogsInTableDefinitions", "", "", "",

        "SupportsSchemasInTableDefinitions", "Supports Schemas In Table Definitions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", "SupportsSchemasInTableDefinitions", "", "", "",

        "TestPooledConnection", "Test Pooled Connection", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "", "TestPooledConnection", "", "", "",

        "ThrottleMaxPercent", "Throttle Max Percent", "String", "95", "", "", "false", "", "false", "", "", "99", "", "", "", "ThrottleMaxPercent", "", "", "",

        "ThrottleSeconds", "Throttle Seconds", "String", "10", "", "", "false", "", "false", "", "", "99", "", "", "", "ThrottleSeconds", "", "", "",

        "ThrowsKeyNotFound", "Throws Key Not Found", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "ThrowsKeyNotFound", "", "", "",

        "TimeStringFormat", "Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "TimeStringFormat", "", "", "",

        "TokenStoreContext", "Token Store Context", "String", "", "", "", "false", "OAuth", "false", "", "", "", "", "", "", "TokenStoreContext", "", "", "",

        "TransactionAsBatch", "Transaction As Batch", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "TransactionAsBatch", "", "", "",

        "UID", "UID", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "UID", "", "", "",

        "URL", "URL", "String", "", "", "", "false", "Authentication", "false", "", "1", "1", "", "", "", "URL", "", "", "",

        "UseAppSecretProof", "Use App Secret Proof", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "", "UseAppSecretProof", "", "", "",

        "UseCacheInAccessLinkedMode", "Use Cache In Access Linked Mode", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "UseCacheInAccessLinkedMode", "", "", "",

        "UseColumnLabelAsColumnName", "Use Column Label As Column Name", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", "UseColumnLabelAsColumnName", "", "", "",

        "UseInternalSecurityAPI", "Use Internal Security API", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "UseInternalSecurityAPI", "", "", "",

        "UseManagedSecurityAPI", "Use Managed Security API", "boolean", "True", "", "", "false", "", "false", "", "", "99", "", "", "", "UseManagedSecurityAPI", "", "", "",

        "UsePlatformSSLValidator", "Use Platform SSL Validator", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", "UsePlatformSSLValidator", "", "", "",

        "User", "User", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "User", "", "", "",

        "UserAgent", "User Agent", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "UserAgent", "", "", "",

        "Username", "Username", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "Username", "", "", "",

        "UserViewsSchemaName", "User Views Schema Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", "UserViewsSchemaName", "", "", "",

        "ValidateStoredProcedureParameters", "Validate Stored Procedure Parameters", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", "ValidateStoredProcedureParameters", "", "", "",

        "WebServerTimeout", "Web Server Timeout", "int", "120", "", "", "false", "OAuth", "false", "", "", "", "", "", "", "WebServerTimeout", "", "", "" };

    // Returns the array just built on the first call. The field is assigned before this return, so
    // the next call takes the early exit at the top. If StringUtils or the initializer throws, the
    // field stays null and the next call starts over from the platform probe. Slots 16 to 18 are
    // mostly empty, but AccountId carries "UnrequiredBasic" at slot 16 and several OAuth records
    // carry "false" at slot 18, so readers must not assume those slots are blank.
    return this.properties;
  }
}
