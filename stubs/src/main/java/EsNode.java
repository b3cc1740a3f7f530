/*
 * Stand-in host for tests and the example: the real Elasticsearch 6.8.10 from Maven Central, run
 * in-process with its HTTP transport (Netty4) and Painless, on 127.0.0.1:9200.
 */

import java.nio.file.Files;
import java.util.Arrays;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.painless.PainlessPlugin;
import org.elasticsearch.transport.Netty4Plugin;

public class EsNode {

    public static void main(String[] args) throws Exception {
        Settings settings = Settings.builder()
                .put("path.home", Files.createTempDirectory("es-node").toString())
                .put("network.host", "127.0.0.1")
                .put("http.port", 9200)
                .put("discovery.type", "single-node")
                .put("cluster.routing.allocation.disk.threshold_enabled", false)
                .build();
        Node node = new Node(InternalSettingsPreparer.prepareEnvironment(settings, null),
                Arrays.asList(Netty4Plugin.class, PainlessPlugin.class), true) {
            @Override
            protected void registerDerivedNodeNameWithLogger(String nodeName) {
            }
        };
        node.start();
        // The node's threads are daemons: block so that the process stays up.
        Thread.currentThread().join();
    }
}
