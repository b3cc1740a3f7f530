/*
 * Builds the application's Elasticsearch RestHighLevelClient bean from three configuration
 * properties and authenticates every request with HTTP basic credentials. Spring injects the
 * username and password first, and highLevelClient then wires them into the underlying Apache HTTP
 * client through a configuration callback.
 */
package com.quavoto.es.config;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EsHighLevelConfig {

    @Value("${elasticsearch.goods.userName}")
    private String userName;
    @Value("${elasticsearch.goods.password}")
    private String password;
    @Value("${elasticsearch.goods.cluster.nodes}")
    private String clusterNodes;

    @Bean
    public RestHighLevelClient highLevelClient() {
        final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));
        // The whole clusterNodes value is used as one host name on port 9200 with the default http
        // scheme, and the callback attaches the credentials provider to the HTTP client that the
        // builder creates.
        RestClientBuilder builder = RestClient.builder(new HttpHost(clusterNodes,9200)).setHttpClientConfigCallback(httpClientBuilder ->
            httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider));
        return new RestHighLevelClient(builder);
    }

}
