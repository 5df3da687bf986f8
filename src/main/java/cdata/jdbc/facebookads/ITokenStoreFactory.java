/*
 * Contract that returns an ITokenStore for a given profile name.
 */
package cdata.jdbc.facebookads;

public interface ITokenStoreFactory
{
    ITokenStore getStore(String profile) throws Exception;
}
