/*
 * Lists the contents of a WebDAV collection. The constructor builds one HttpClient over a
 * multithreaded connection pool capped at 20 connections for the configured host, and registers
 * the user name and password for any authentication scope. Every later listar call reuses that
 * client, so host and credentials stay fixed for the object's life. listar sends a PROPFIND and
 * returns the href of each response.
 */
package ixneren.qbio.fachadas;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.DavMethod;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;

public class FachadaWebdav {
    private HttpClient client;
    private String host;

    public FachadaWebdav(Context context,String host,String usuario,String pass) {
        this.host = host;
        HostConfiguration hostConfig = new HostConfiguration();
        hostConfig.setHost(host);
        HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        int maxHostConnections = 20;
		params.setMaxConnectionsPerHost(hostConfig,maxHostConnections);
        connectionManager.setParams(params);
        client = new HttpClient(connectionManager);
        
        Credentials creds = new UsernamePasswordCredentials(usuario, pass);
        client.getState().setCredentials(AuthScope.ANY, creds);
        client.setHostConfiguration(hostConfig);
    }

    @SuppressWarnings("unchecked")
    public List listar(String recurso) throws Exception {
        recurso = "/" + recurso;
        String dirURL = host + recurso;
        // All properties, of the resource and its direct children.
        DavMethod pFind = new PropFindMethod(dirURL, DavConstants.PROPFIND_ALL_PROP, DavConstants.DEPTH_1);
        // The connection goes back to the pooled manager however the listing ends.
        try {
            client.executeMethod(pFind);
            MultiStatus multiStatus = pFind.getResponseBodyAsMultiStatus();
            // With depth 1 the responses include the requested resource itself, so its href
            // appears alongside those of its children.
            MultiStatusResponse[] responses = multiStatus.getResponses();
            List files = new ArrayList();
            // This header is printed to standard output on each call; the hrefs themselves are
            // only returned.
            System.out.println("Folders and files in " + recurso + ":");
            for (int i = 0; i < responses.length; i++) {
                MultiStatusResponse response = responses[i];
                files.add(response.getHref());
            }
            return files;
        } finally {
            pFind.releaseConnection();
        }
    }

}
