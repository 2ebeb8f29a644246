/*
 * Holds the API URL and deployment target key of one management console, filled from the first and
 * second lines of a console config file.
 */
package dgs.kiosks.sdk;

public class ManagementConsoleClientConfig
{

    private String apiUrl;
    private String deploymentTargetKey;

    public String getApiUrl()
    {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl)
    {
        this.apiUrl = apiUrl;
    }

    public String getDeploymentTargetKey()
    {
        return deploymentTargetKey;
    }

    public void setDeploymentTargetKey(String deploymentTargetKey)
    {
        this.deploymentTargetKey = deploymentTargetKey;
    }

}
