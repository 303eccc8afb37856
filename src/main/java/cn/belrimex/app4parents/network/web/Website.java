/*
 * Declares the web pages the app opens: privacy and terms pages at absolute addresses, and a help
 * page with source and version query values.
 */
package cn.belrimex.app4parents.network.web;

import me.galrara.website.Query;
import me.galrara.website.ResourceRequest;
import me.galrara.website.URLResource;

public interface Website {
    @URLResource("http://www.company.example/privacy.html")
    ResourceRequest privacy();

    @URLResource("http://www.company.example/tos.html")
    ResourceRequest tos();

    /**
     * The path has no leading slash, so it can follow a base URL that ends in "/", which is the
     * form compileBaseUrl produces.
     */
    @URLResource("v1/web/help")
    ResourceRequest help(@Query("source") String source,
                         @Query("version") String version);
}
