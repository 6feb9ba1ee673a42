/*
 * Static helpers used by the scanners and screens. listMatchingFiles walks a directory tree
 * breadth-first and passes each matching file to collectFile. collectFile records a FileItem, adds
 * its size to the running total of StorageState.wxScanner or StorageState.qqScanner, and sometimes
 * posts a progress message. The other methods format byte counts for display, read device identity
 * and memory figures, and read package data from APK archives or the installed app list through
 * PackageManager.
 */
package com.norvilio.qllibcsj.scan;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.norvilio.qllibcsj.model.AppInfo;
import com.norvilio.qllibcsj.model.FileItem;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class FileUtils {
    /**
     * Formats a byte count and shows it with the unit at half size. Units step by 1024, so 1536
     * gives 1.5 KB. 157286400 gives 150 MB, because MB and KB values above 100 drop the decimal.
     * GB always keeps one decimal, and a count below 1024 is shown as a whole number of B.
     */
    public static void showSize(long size, TextView t) {
        boolean gb = false;
        boolean mb = false;
        boolean kb = false;
        boolean bb = false;
        String str = null;
        float f;
        if (size >= 1024 * 1024 * 1024) {
            gb = true;
            f = size / (float) (1024 * 1024 * 1024);
            str = String.format("%.1f GB", f);
        } else if (size >= 1024 * 1024) {
        	float v = size / (float) (1024 * 1024);
            mb = true;
            if (v > 100) {
            	str = String.format("%.0f MB", v);
            } else {
            	str = String.format("%.1f MB", v);
            }
        } else if (size >= 1024) {
        	float v = size / (float) 1024;
            kb = true;
            if (v > 100) {
            	str = String.format("%.0f KB", v);
            } else {
            	str = String.format("%.1f KB", v);
            }
        } else {
            str = String.format("%d B", size);
            bb = true;
        }

 
        SpannableString ss = new SpannableString(str);
        RelativeSizeSpan r = new RelativeSizeSpan(0.5f);

        // shrink the unit suffix
        if (gb) {
        	// The last two characters are the unit (GB, MB or KB); in the byte case only the final
        	// B is shrunk.
        	ss.setSpan(r, str.length() - 2, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (mb) {
        	ss.setSpan(r, str.length() - 2, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (kb) {
        	ss.setSpan(r, str.length() - 2, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (bb) {
        	ss.setSpan(r, str.length() - 1, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        t.setText(ss);
    }
    
    /**
     * Adds the file to the list and its size to a global running total. fileType 0 uses
     * StorageState.wxScanner and any other value uses StorageState.qqScanner; the chosen one must not
     * be null.
     */
    public static void collectFile(File fd, List<FileItem> files, 
								   int fileType,Handler handler) {
		FileItem fi = new FileItem();
		fi.size = fd.length();
		fi.path = fd.getAbsolutePath();
		fi.name = fd.getName();
		files.add(fi);
		
		if (fileType == 0) {
			StorageState.wxScanner.total += fi.size;
		} else {
			StorageState.qqScanner.total += fi.size;
		}
		
		// Progress is posted only when the wall-clock millisecond value is a multiple of 500 at
		// this moment, so most files send nothing. fileType 0 posts code 110 and any other value
		// posts 111, with a fixed text followed by the file name.
		if (handler != null && System.currentTimeMillis() % 500 == 0) { 
			Message m=handler.obtainMessage(); 
			if (fileType == 0) {
				m.what = 110;
			} else {
				m.what = 111;
			}
			
			m.obj = "正在检测文件/sdcard/tencent/……/"+fd.getName();
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Returns every file under dir whose lowercase name ends with one of exts, or every file when
	 * exts is null. Suffixes are compared without a dot, so "png" matches "a.PNG". A missing path
	 * or a plain file yields an empty list, and directories whose listFiles returns null are
	 * skipped.
	 */
	public static List<FileItem> listMatchingFiles(File dir, String[] exts,Handler handler,int fileType) {  
		boolean bLoop = true;
		List<File> dirs = new ArrayList<File>();
		ArrayList<FileItem> files = new ArrayList<FileItem>();
	
		if (!dir.exists() || !dir.isDirectory()){
			return files;
		}
		
		// breadth-first walk: subdirectories are queued and visited in turn
		while (bLoop) {
			File[] listFile = dir.listFiles();
			
			if (listFile != null) {
				for (int j = 0; j < listFile.length; j++) {
					if (listFile[j].isDirectory()) {
						dirs.add(listFile[j]);
					} else {
						if (exts == null) {
							collectFile(listFile[j], files,fileType,handler);
						} else {
							for (String ext : exts) {
								if (listFile[j].getName().toLowerCase().endsWith(ext)) {
									collectFile(listFile[j], files,fileType,handler);
								}
							}
						}
					}
				}
			}
			
			if (dirs.size() > 0) {
				// Taking from the front makes dirs a FIFO queue, and the walk ends when it is
				// empty.
				dir = dirs.remove(0);
			} else {
				bLoop = false;
			}
		}
		
		return files;
	}
	
	/**
	 * Returns the hardware address of the interface named wlan0 as colon-separated uppercase hex
	 * pairs, so six bytes give 17 characters. It returns an empty string when that interface has
	 * no address. It returns a fixed fallback string when no such interface exists or any
	 * exception occurs.
	 */
	public static String getMacAddress() {
        try {  
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();  
            NetworkInterface iF = null;  
            while (interfaces.hasMoreElements()) {  
                iF = interfaces.nextElement();  

                if (iF.getName().equalsIgnoreCase("wlan0")) { 
	                byte[] addr = iF.getHardwareAddress();  
	                if (addr == null) {
	                	return "";
	                }
	                
					StringBuilder buf = new StringBuilder();  
					
					for (byte b : addr) {  
					    buf.append(String.format("%02X:", b));  
					}   
					
					if (buf.length() > 0) {  
					    buf.deleteCharAt(buf.length() - 1);  
					}  
					
					return buf.toString();
                } 
            }   
        } catch (Exception e) {   
        }  
      
        return "02:00:00:00:00:00";  
    } 

	/**
	 * Uses the telephony id only when READ_PHONE_STATE is granted and the SDK level is below Q;
	 * from O onward it calls getImei, and before O it calls getDeviceId.
	 */
	public static String getDeviceId(Context ctx) {
		String deviceId = "";
		
		if (com.hongbo.mylibrary.PermissionUtils.hasPermission(ctx, Manifest.permission.READ_PHONE_STATE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				deviceId = tm.getImei();
			} else {
				deviceId = tm.getDeviceId();
			}
		}

		// fall back to a hash of the MAC address and build properties
		if (TextUtils.isEmpty(deviceId)) { 
			String mac = getMacAddress();
			// The MAC string is joined with the build fields before hashing, so the result depends
			// on both the interface and the build.
			mac = mac + Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.HOST + Build.ID
					+ Build.MANUFACTURER + Build.MODEL + Build.PRODUCT; 
			deviceId = com.hongbo.mylibrary.HashUtil.hash(mac); 
		 
		}
		 
		return deviceId;  
	}
	
	/**
	 * Fills f's label, icon, version and installed flag from the APK at f.path and clears its
	 * checked flag. Setting sourceDir and publicSourceDir to the archive path lets loadLabel and
	 * loadIcon read resources from the uninstalled file. Any exception, such as one from an
	 * archive that cannot be parsed, is printed, and f keeps the fields already set.
	 */
	public static void loadApkInfo(Context ctx,FileItem f) {
		File file = new File(f.path);
		
		try {
			PackageManager pm = ctx.getPackageManager();

			PackageInfo pinfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
			ApplicationInfo ai = pinfo.applicationInfo;
			ai.sourceDir = file.getAbsolutePath();
			ai.publicSourceDir = file.getAbsolutePath();
			String apkName = (String) pinfo.applicationInfo.loadLabel(pm);
			f.icon = pinfo.applicationInfo.loadIcon(pm);
			f.checked = false;

			if (apkName == null) {
				apkName = file.getName();
			}

			f.label = apkName;
			// A null versionName is replaced with a fixed placeholder text.
			f.version = pinfo.versionName == null ? "破损包" : pinfo.versionName;
			f.installed = isPackageInstalled(pinfo.packageName, ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
       
	}
    
    /**
     * Both memory readers return bytes from ActivityManager.MemoryInfo: totalMem here and availMem
     * in getAvailableMemory.
     */
    public static long getTotalMemory(Context context) {  
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();  
        manager.getMemoryInfo(memoryInfo);  
        return memoryInfo.totalMem;  
    }
    
    public static long getAvailableMemory(Context context) {  
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();  
        manager.getMemoryInfo(memoryInfo);  
        return memoryInfo.availMem; 
    }

    /**
     * Returns true when PackageManager resolves the name and false on NameNotFoundException.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_CONFIGURATIONS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Collects name, package name and icon for each installed package whose FLAG_SYSTEM bit is
     * clear. An exception stops the loop and is printed, and the apps gathered so far are
     * returned.
     */
    public static List<AppInfo> getInstalledApps(Context context){
		PackageManager pm = context.getApplicationContext().getPackageManager();
		List<AppInfo> list = new ArrayList<>();
	        List<PackageInfo> packs = new ArrayList<PackageInfo>();
			try{
				packs = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
				for (int i = 0; i < packs.size(); i++) {
					if((packs.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
						PackageInfo p = packs.get(i);
						String packageName = p.packageName;
						AppInfo info = new AppInfo();
						info.name = (String) p.applicationInfo.loadLabel(pm);
						info.packageName = packageName;
						info.icon = p.applicationInfo.loadIcon(pm);

						list.add(info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
	 }



}
