/*
 * Driver configuration for connection strings accepted by isCdsUrl; after the base post-connect
 * work it installs a fresh, enabled options set.
 */
package BrateVia;

public class CdsDriverConfig extends DriverConfig {
	
    public CdsDriverConfig(ConnectionConfig con) {
        super(con);       
    }
	
    @Override
    public String getDriverName() {
        return "CDS";
    }

    @Override
    protected void afterConnect(boolean isInstall) throws Exception {
      // The base steps run first, so the options built afterwards are the ones left in place.
      super.afterConnect(isInstall);
      configureCdsDriver();
    }
	
    public static boolean isCdsUrl(String connectionString) {
        // Null or empty input gives false; prefixes match in any case.
        return (!StringUtils.isNullOrEmpty(connectionString)) 
            && (StringUtils.startsWithIgnoreCase(connectionString, "CDS") 
              || (StringUtils.startsWithIgnoreCase(connectionString, "cdata.jdbc.cds.CDSDriver")));
    }
    
    private void configureCdsDriver() {
      this.options = createOptions();
      this.options.enabled = true;
    }
}
