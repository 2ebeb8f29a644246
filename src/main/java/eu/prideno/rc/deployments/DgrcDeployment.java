/*
 * Holds the state of deploying one build. It keeps a cache directory at /dgs/deploy/cache/<code
 * name>/<build number>, prepares its contents by unpacking package.zip and checking
 * deploy-file-list.txt, and runs the OS-specific deploy script through DeploymentHelper.
 * prepareFiles and runScripts read cacheDir directly, so makeCacheDirs or getCacheDir must run
 * first.
 */
package eu.prideno.rc.deployments;

import eu.prideno.cd.server.api.dto.BuildInfoDTO;
import eu.prideno.common.utils.IOConsumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DgrcDeployment {
    
    private final BuildInfoDTO buildInfo;
    private final List<File> files = new ArrayList<>();
    /**
     * Null until makeCacheDirs runs; package-private, so it can be set from within the package.
     */
    File cacheDir;
    
    public DgrcDeployment(BuildInfoDTO buildInfo) {
        this.buildInfo = buildInfo;
    }

    public void makeCacheDirs(){
        File cachesDir = new File("/dgs/deploy/cache/");
        cachesDir.mkdirs();
        
        // Example: code name "app" and build 42 give /dgs/deploy/cache/app/42; the mkdirs results
        // are ignored.
        cacheDir = new File(cachesDir.getAbsolutePath() + "/" + buildInfo.getCodeName() + "/" + buildInfo.getBuildNumber());
        cacheDir.mkdirs();
    }
    
    /**
     * Creates the directories lazily on the first call and then returns the same File.
     */
    public File getCacheDir(){
        if ( cacheDir == null ){
            makeCacheDirs();
        }
        return cacheDir;
    }

    public void addFile(File file){
        files.add(file);
    }

    /**
     * Unzips first, because the checklist may itself come from the archive. The archive is deleted
     * afterwards without checking the result, and a failed checklist propagates as a
     * RuntimeException.
     */
    public void prepareFiles(IOConsumer<String> statusUpdate) throws IOException{
        File packageZipFile = new File(cacheDir, "package.zip");
        if (packageZipFile.exists()) {
            statusUpdate.accept("Zipped package file found. Unzipping...");

            DeploymentHelper.unzipPackage(statusUpdate, cacheDir, packageZipFile);

            statusUpdate.accept("Package file unzipped. Deleting the archive file.");
            packageZipFile.delete();
        }
        
        File fileListFile = new File(cacheDir, "deploy-file-list.txt");
        
        if (fileListFile.exists()) {
            statusUpdate.accept("Checking if the file checklist is satisfied");
            DeploymentHelper.checkFileList(statusUpdate, cacheDir, fileListFile);
        }
    }

    public void runScripts(IOConsumer<String> statusUpdate) throws IOException, InterruptedException{
        DeploymentHelper.executeShellIfExists(statusUpdate, cacheDir, buildInfo.getCodeName(), "" + buildInfo.getBuildNumber());
    }
}
