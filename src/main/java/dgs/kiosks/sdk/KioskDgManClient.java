/*
 * Wraps calls to the device-initialisation API on the DGMan server: listing deployment targets,
 * assigning this device to one, starting a build installation and downloading build files. The
 * constructor builds one client from the provision pack values, so every request from an instance
 * carries the same Device-Access-Token header.
 */
package dgs.kiosks.sdk;

import eu.prideno.api.ApiClient;
import eu.prideno.cd.server.api.dto.DeploymentTargetAccessDTO;
import eu.prideno.cd.server.api.dto.InstallationStartDTO;
import eu.prideno.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class KioskDgManClient
{

    ApiClient apiClient;

    /**
     * Config values are read only here, so a later KioskCommonConfig.reset affects clients
     * constructed afterwards but not this one.
     */
    public KioskDgManClient() throws Exception
    {
        apiClient = createClient();
    }

    public DeploymentTargetAccessDTO[] listDeploymentTargets() throws IOException
    {
        return apiClient.processApiRequest("/api/devinit/target/list", null, DeploymentTargetAccessDTO[].class);
    }

    public void assignToTarget(String targetId) throws IOException
    {
        apiClient.processApiRequest("/api/devinit/target/" + targetId + "/assign");
    }

    public InstallationStartDTO installBuild(String buildId) throws IOException
    {
        return apiClient.processApiRequest("/api/devinit/build/" + buildId + "/install", null, InstallationStartDTO.class);
    }

    /**
     * The file name is URL-encoded into the query string, while the build id goes into the path as
     * given.
     */
    public void downloadFile(File file, String buildId, String fileName) throws IOException
    {
        apiClient
                .receiveFile("/api/devinit/build/" + buildId + "/file?name=" + StringUtils.encodeUrl(fileName))
                .toFile(file);
    }

    private static ApiClient createClient() throws Exception
    {
        String dpDgmanAddr = KioskCommonConfig.getDgmanAddr();
        String dpToken = KioskCommonConfig.getToken();
        String dpIdentityString = KioskCommonConfig.getIdentityString();

        // Device access token is "<identity string>:<token>"
        String token = dpIdentityString + ":" + dpToken;

        ApiClient apiClient = new ApiClient(dpDgmanAddr);
        apiClient.setCustomProperty("Device-Access-Token", token);
        return apiClient;
    }

}
