/*
 * Writes an ehcache.xml from three settings. A non-empty rmiAddress turns on RMI replication:
 * manual peer discovery, an optional rmiUrls list, a listener on rmiAddress and rmiPort (40001
 * unless set), and a replicator on the default cache. Without it, only a plain default cache is
 * written.
 */
package quararix.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.log4j.Logger;

/**
 * The ehcache settings of the framework config; generateConfigFile writes the ehcache.xml they give.
 */
public class EhCacheConfig {

    private static final Logger logger = Logger.getLogger(EhCacheConfig.class);
    private String rmiAddress;
    private int rmiPort = 40001;
    private String rmiUrls;

    public void generateConfigFile(File file) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ehcache updateCheck=\"false\">\n");
        // An empty address counts as unset, so rmiUrls and rmiPort are then ignored.
        boolean rmi = rmiAddress != null && rmiAddress.length() > 0;
        if (rmi) {
            // With rmiAddress host1 and empty rmiUrls, the provider gets peerDiscovery=manual and
            // the listener gets hostName=host1, port=40001.
            xml.append("  <cacheManagerPeerProviderFactory class=\"net.sf.ehcache.distribution.RMICacheManagerPeerProviderFactory\"\n")
                    .append("      properties=\"peerDiscovery=manual").append(rmiUrls == null || rmiUrls.length() == 0 ? "" : ", rmiUrls=" + rmiUrls)
                    .append("\"/>\n  <cacheManagerPeerListenerFactory class=\"net.sf.ehcache.distribution.RMICacheManagerPeerListenerFactory\"\n")
                    .append("      properties=\"hostName=").append(rmiAddress).append(", port=").append(rmiPort).append("\"/>\n");
        }
        xml.append("  <defaultCache maxElementsInMemory=\"10000\" eternal=\"false\" timeToIdleSeconds=\"120\" timeToLiveSeconds=\"120\" overflowToDisk=\"false\"");
        // With RMI the defaultCache element stays open to hold the replicator; otherwise it is
        // closed on the same line.
        if (rmi)
            xml.append(">\n    <cacheEventListenerFactory class=\"net.sf.ehcache.distribution.RMICacheReplicatorFactory\"/>\n  </defaultCache>\n");
        else
            xml.append("/>\n");
        xml.append("</ehcache>\n");
        // The file is overwritten in UTF-8, matching the declared encoding, and close runs in
        // finally even if write fails.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(xml.toString());
        } finally {
            writer.close();
        }
        logger.info("Generated ehcache config file: " + file.getAbsolutePath());
    }

    public String getRmiAddress() {
        return rmiAddress;
    }

    public void setRmiAddress(String rmiAddress) {
        this.rmiAddress = rmiAddress;
    }

    public int getRmiPort() {
        return rmiPort;
    }

    public void setRmiPort(int rmiPort) {
        this.rmiPort = rmiPort;
    }

    public String getRmiUrls() {
        return rmiUrls;
    }

    public void setRmiUrls(String rmiUrls) {
        this.rmiUrls = rmiUrls;
    }
}
