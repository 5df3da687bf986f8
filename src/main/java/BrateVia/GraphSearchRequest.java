/*
 * Runs a Graph search request and loads the paged JSON response. prepare chooses the path to
 * repeat over and a method, depending on whether an ID parameter is set. sendRequest then builds
 * the URL and loads the data. With an ID, the URL targets that object, or for a comma-separated
 * list the base URL with an ids parameter. Without an ID it targets the me/ path, and an explicit
 * URL parameter overrides both.
 */
package BrateVia;

public class GraphSearchRequest extends JsonPagedDataHandler implements Executable {

    public GraphSearchRequest() {
    }

    @Override
    public void prepare(RequestContext context) throws AdsConfigException {
        // The cast requires a JobContext.
        this.context = (JobContext) context;

        if (!StringUtils.isBlank(context.getParam("ID"))) {
            setRepeatPath("/json");
            sendRequest(context, "GET");
        } else {

            setRepeatPath("/json/data");
            sendRequest(context, "");
        }
    }

    @Override
    public String configureSensitiveAttributes() {
        // Adds no sensitive attributes beyond the defaults.
        return "";
    }

    public String buildUrl(RequestContext context, String id) throws ApiException {
        UrlBuilder builder;
        // a comma separated list of ids is sent as the "ids" parameter
        if (id.indexOf(",") == -1) {
            // no comma in id name, just a normal case
            builder =
                    new UrlBuilder(normalizeFieldName(context.getBaseUrl()) + id);
        } else {
            // For id "1,2" the URL is the base URL with ids=1,2, and the repeat path switches to
            // /json.
            builder = new UrlBuilder(normalizeFieldName(context.getBaseUrl()));
            builder.addParam("ids", id);
            setRepeatPath("/json");
        }
        // The optional Fields parameter is passed through unchanged as "fields".
        String fld = context.getParam("Fields");
        if (!(StringUtils.isBlank(fld))) {
            builder.addParam("fields", fld);
        }
        return builder.toString();
    }

    public String buildMeUrl(RequestContext context) throws ApiException {

        String baseUrl = context.getBaseUrl();
        baseUrl = normalizeFieldName(baseUrl);

        String url = baseUrl;
        url += "me/";
        return url;
    }

    public void sendRequest(RequestContext context, String method) throws AdsConfigException {
        RequestParams requestParams = context.getParams();

        requestParams.get(context.getBaseUrl());

        // An explicit URL wins. Otherwise "GET" builds an ID URL, and any other method uses the
        // me/ URL.
        String requestUrl = context.getParam("URL");
        if (StringUtils.isBlank(requestUrl)) {
            if (method.equals("GET")) {
                requestUrl = buildUrl(context, requireParam("ID", requestParams, "SELECT"));
            } else {
                requestUrl = buildMeUrl(context);
            }
        }

        // The operation name is set before the parameters are used to load data.
        requestParams.put("opname", "Search");
        loadData(context, addAuthParams(requestParams, requestUrl));

    }
}
