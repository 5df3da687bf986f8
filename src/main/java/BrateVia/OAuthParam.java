/*
 * A name/value pair added to the authorization URL as an extra parameter. Both parts start as
 * empty strings, and the setters replace either part.
 */
package BrateVia;

/** An extra parameter of the authorization URL. */
public class OAuthParam {

    /**
     * Empty rather than null when the no-argument constructor is used.
     */
    private String name = "";
    private String value = "";

    public OAuthParam() {
    }

    public OAuthParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
