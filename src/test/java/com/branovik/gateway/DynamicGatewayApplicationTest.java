/*
 * Checks at startup which database apps became gateway routes.
 */
package com.branovik.gateway;

import org.junit.jupiter.api.Test;

class DynamicGatewayApplicationTest extends GatewayTestSupport {

    @Test
    void appWithStatusOneInTheDatabaseBecomesARouteAtStart() {
        // A filter expression yields an array, so an empty result for boot-off means no route has
        // that id; _genkey_0 is the generated key of the path predicate's first argument.
        client.get().uri("/gateway/route/query").exchange()
                .expectStatus().isOk()
                .expectBody()
                .jsonPath("$[?(@.id == 'boot-on')].predicates[0].args._genkey_0").isEqualTo("/booton/**")
                .jsonPath("$[?(@.id == 'boot-on')].filters[0].name").isEqualTo("StripPrefix")
                .jsonPath("$[?(@.id == 'boot-off')]").isEmpty();
    }
}
