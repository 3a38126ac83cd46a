/*
 * Finds writable storage mount points and picks the one that holds the MPAY_SSD.SYS marker file.
 * listStorageMounts first collects candidates from the vold.fstab mount table. If reading that
 * table throws, it uses environment variables instead. When neither source yields anything, it
 * falls back to primary external storage and its sibling directories. findMpayPath walks the
 * candidates in order, then tries SmartSDLib.sdRootPath, and returns an empty string when neither
 * holds the marker.
 */
package Utils;

import com.symetor.pboc.SmartSDLib;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StorageLocator {
    public static String findMpayPath(){

        List<String> paths = listStorageMounts();
        if(paths != null && paths.size() > 0){
            for(int i=0; i<paths.size();i++){
                // The first candidate that holds the marker wins, so the order from
                // listStorageMounts decides between several cards.
                File file = new File(paths.get(i) + File.separator + "MPAY_SSD.SYS");
                if(file.exists()){
                    return paths.get(i);
                }
            }
        }
        File file = new File(SmartSDLib.sdRootPath + File.separator + "MPAY_SSD.SYS");
        if(file.exists()){
            return SmartSDLib.sdRootPath;
        }
        return "";
    }

    public static List<String> listStorageMounts() {
        List<String> list = new ArrayList<String>();
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader("/system/etc/vold.fstab");

            br = new BufferedReader(fr);

            while (br.ready()) {

                String line = br.readLine().trim();

                // Only dev_mount lines whose label starts with sdcard are used, and the third
                // field is the mount point: 'dev_mount sdcard /mnt/sdcard auto /devices/x' yields
                // /mnt/sdcard.
                if (line.startsWith("dev_mount")) {

                    String[] lines = line.split(" ");

                    if (lines.length >= 5

                            && lines[0].equals("dev_mount")

                            && lines[1].startsWith("sdcard")) {

                        String path = lines[2];

                        if (pathExists(path) && new File(path).canWrite() && !list.contains(path)) {
                            list.add(path);
                        }

                    }

                }

            }



            br.close();

        } catch (Exception e) {

            // Any failure while reading the table lands here, and paths added before the failure
            // are kept; SECONDARY_STORAGE is a colon-separated list, and only its first entry is
            // tried.
            Map<String, String> evmMap = System.getenv();

            String path = "";



            if (evmMap.containsKey("SECONDARY_STORAGE")) {

                String list2 = evmMap.get("SECONDARY_STORAGE");

                String[] pathArray = list2.split(":");

                path = pathArray[0];

            } else if (evmMap.containsKey("EXTERNAL_STORAGE")) {

                path = evmMap.get("EXTERNAL_STORAGE");

            }



            if (pathExists(path) && new File(path).canWrite() && !list.contains(path)) {
                list.add(path);
            }

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Results from the table or the environment take priority, and the directory fallback
        // below runs only when they produced nothing.
        if(list.size() > 0){
            return list;
        }
        String path = Environment.getExternalStorageDirectory().getPath();
        if (pathExists(path) && new File(path).canWrite() && !list.contains(path)) {
            list.add(path);
        }
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null) {
            // Siblings of primary storage under the same parent directory are added when they
            // exist and are writable.
            File parentFile = externalStorageDirectory.getParentFile();
            File[] files = parentFile.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (pathExists(files[i].getPath()) && files[i].canWrite() && !list.contains(files[i].getPath())) {
                    list.add(files[i].getPath());
                }
            }
            return list;
        }
        return list;
    }

    private static boolean pathExists(String mypath) {
        File file = new File(mypath);
        return file.exists();
    }
}
