/*
 * Creates a download task for a storage Uri and a local target file.
 */
package cn.belrimex.app4parents.repository.oss;

import android.net.Uri;

import java.io.File;

public interface OSSTaskManager {

    OSSDownloadTask newTask(Uri uri, File targetLocation);

}
