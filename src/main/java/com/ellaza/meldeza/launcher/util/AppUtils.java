/*
 * Static helpers for the launcher: writing raw PCM and text logs to external storage, launching
 * other apps by package name or URI and recording a statistics event for them, querying running
 * tasks and services, and small conversions such as list-to-JSON and digit extraction. The
 * asynchronous short-array writer and deleteFiles share one single-thread executor, so their tasks
 * run one at a time in submission order; the other file writers run on the caller's thread.
 * startApp4Uri, startAppUriAndExtra and startAppStore record their statistics event through
 * setMapbarMobStat, which turns the package name into an app label for StatisticsManager.
 * isCurrTop combines getPackageName and getTopActivity to decide whether this app is in front.
 */
package com.ellaza.meldeza.launcher.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.PhoneContact;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.AitalkPhoneContactSearchResult;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
	
	public static enum RecordType{
		carRecording  ,//车上录音
		phoneRecording//手机录音
	}
	
	
	/** 线程池对象，把同步存取文件等耗时，线程不安全的方法时放到该线程池。保证UI线程的流畅 */
	private static ExecutorService cachedThreadPool = Executors.newSingleThreadExecutor();
	
    /**
     * Both paths are built once, when the class loads, from the external storage root; recordpath1
     * is the target that deleteFiles removes.
     */
    private static String recordpath1 = Environment.getExternalStorageDirectory().toString()+"/Test/record.pcm";//本地pcm
	private static String pcmpath = Environment.getExternalStorageDirectory().toString()+"/Test/sendRecord.pcm";//发送sdk pcm
	
	/**
	 * Queues the conversion and the write on the shared worker thread and returns at once, so the
	 * caller gets no success result; the array is read only when the task runs, so changing it
	 * before then changes what is written.
	 */
	public static void writeFile (final short[] array, final String aFileName, final boolean append) {
		
		// The executor has a single thread despite the field's name, so a deleteFiles call made
		// after this one runs only once this write has finished.
		cachedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				RandomAccessFile raf = null;
				int count = array.length;
				// Each sample is stored little-endian, low byte first, and the byte cast keeps
				// only the low 8 bits: 0x1234 becomes 0x34, 0x12, and -1 (0xFFFF) becomes 0xFF,
				// 0xFF.
				byte[] data1 = new byte[count << 1];//相当于 count*2
				for (int i = 0; i < count; i++) {
					data1[i*2] = (byte) array[i];
					data1[i*2+1] = (byte)(array[i]>>8);
				}
				
				File f = new File(aFileName);
				try {
					if (f.exists()) {
						// Without append the file is recreated empty, so the seek below lands at
						// 0; with append on an existing file it lands at the end, which turns the
						// "rw" write into an append.
						if (!append) {
							f.delete();
							f.createNewFile();
						}
					} else {
						f.createNewFile();
					}
					// If the file is not writable nothing is written and no error is reported to
					// anyone.
					if (f.canWrite()) {
						raf = new RandomAccessFile(f, "rw");
						raf.seek(raf.length());
						raf.write(data1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (raf != null) {
						try {
							raf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				}
				
			}
		});
		
	}
	
	
	public static void deleteFiles(){
		
		cachedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				// recordpath1 names a file, so normally the first branch deletes it; the directory
				// branch removes one level of children, plus their direct children, before
				// removing the directory itself.
				File f = new File(recordpath1);
		        if (!f.isDirectory()) {
		            f.delete();
		        }else if (f.isDirectory()) {
		        	
					String[] filelist= f.list();
					for(int j = 0; j < filelist.length; j++){
						
						File delfile = new File(recordpath1, filelist[j]);
								if (!delfile.isDirectory()) {
									delfile.delete();
								} else if (delfile.isDirectory()) {
									for (File child : delfile.listFiles()) { child.delete(); } delfile.delete();
								}
							}
							f.delete();
						}

			}
		});
	
	}
	

    /**
     * Each element's toString() is parsed as a JSON object; elements that are not valid JSON are
     * skipped after printing the exception, so the array can be shorter than the list. A null
     * element throws NullPointerException, which is not caught. Null or empty input gives an empty
     * array.
     */
    public static JSONArray getJSONArrayByList(List<?> mDatas) {
        JSONArray jsonArray = new JSONArray();
        if (null == mDatas || mDatas.isEmpty()) {
            return jsonArray;
        }
        for (Object obj : mDatas) {
            try {
                JSONObject object = new JSONObject(obj.toString());
                jsonArray.put(object);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * 通过应用包名启动应用，仅通过包名中获取对应应用的全类名，然后启动
     * 
     * @param pkgName
     */
    @SuppressWarnings("unused")
    public static void startApp4PackageName(Context context, String pkgName) {
        try {
            Intent resolveIntent = new Intent();
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null for a package with no launch activity; the
            // exception that startActivity then raises is caught and ignored, so the caller cannot
            // tell whether anything started.
            Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static void startCallPhone(Context context) {
        // Opens the dialer with a bare tel: URI, so no number is pre-filled; NEW_TASK lets a
        // non-activity context start it.
        Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(phoneIntent);
    }


    /**
     * 通过Uri打开相应的页面,对于地图类应用而言，此处就是打开地图关于本车灯相应的页面
     * 
     * @param context 上下文
     * @param packName 应用包名,注意：此处的包名主要是为了反映统计而用，并不是真正启动的包名
     * @param uriStr
     * @return true:启动成功，false:启动失败
     */
    public static boolean startApp4Uri(Context context, String packName, String uriStr) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 指定车载导航的外部调用页面
            if ("com.ellaza.android.carnavi".equals(packName)) {
                intent.setComponent(new ComponentName("com.ellaza.android.carnavi", "com.ellaza.android.carnavi.activity.OutCallActivity"));
            }
            context.startActivity(intent);
            // The statistics event is sent only after startActivity returned normally; a launch
            // failure jumps to the catch and returns false without it.
            setMapbarMobStat(context, packName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 通过Uri打开相应的页面,对于地图类应用而言，此处就是打开地图关于本车灯相应的页面
     * @return true:启动成功，false:启动失败
     */
    @SuppressWarnings("unused")
    public static boolean startAppUriAndExtra(Context context, String packName, String uriStr, int index) {
        try {
            // An empty uriStr falls back to the package's launch intent and ignores index; with a
            // URI, index 0 means no "index" extra is added.
            if (TextUtils.isEmpty(uriStr)) {
                Intent resolveIntent = new Intent();
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(packName);
                context.startActivity(intent);
            } else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (index != 0) {
					intent.putExtra("index", index);
				}
				// 指定车载导航的外部调用页面
				if ("com.ellaza.android.carnavi".equals(packName)) {
					intent.setComponent(new ComponentName("com.ellaza.android.carnavi", "com.ellaza.android.carnavi.activity.OutCallActivity"));
				}
				context.startActivity(intent);
            }
            setMapbarMobStat(context, packName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 跳转到应用商店
     * 
     * @param packageName 
     */
    public static void startAppStore(Context context, String packageName) {
        try {
            // The store is opened through its meldeza.appstore: scheme, with the target package
            // passed in the package_name extra rather than in the URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("meldeza.appstore:"));
            intent.putExtra("package_name", packageName);
            context.startActivity(intent);
            setMapbarMobStat(context, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    
    /**
     * Sends the installed app's label, not its package name, to StatisticsManager; a null context
     * or package name, or a package that is not installed, sends nothing.
     */
    public static void setMapbarMobStat(Context context,String packName) {
    	if (packName != null && context != null) {
			// 获取app程序的包管理器
    		PackageManager packageManager = context.getPackageManager();
    		// 用对应的管理器获取到app得信息
    		try {
    			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packName, 0);
    			String mAppName = (String) packageManager.getApplicationLabel(applicationInfo);
    			StatisticsManager.onEvent_Aitalk_OpenApp(context, mAppName);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
    
    
    /**
	 * 根据包名判断应用是否安装
	 * @param context
	 *            上下文
	 * @param packageName
	 *            包名
	 * @return true 表示安装，false表示未安装
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		// Only NameNotFoundException maps to false; any package the PackageManager can describe
		// counts as installed.
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
	

	/**
     * 前置 到最前面
     * @param context
     */
    @SuppressLint("NewApi")
	public static void moveTaskToFront(Context context) {
        ActivityManager activtyManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 20 running tasks and brings forward each one whose top activity belongs
        // to this app's package, with MOVE_TASK_WITH_HOME placing the home screen behind it.
        List<RunningTaskInfo> runningTaskInfos =  activtyManager.getRunningTasks(20);
        for(int i=0;i<runningTaskInfos.size();i++){
         RunningTaskInfo runningTaskInfo = runningTaskInfos.get(i);
            if(runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())){
                activtyManager.moveTaskToFront(runningTaskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
            }
        }
    }
    /**
     * 判断某个服务是否正在运行
     */
    public static boolean isRunningService(String className,Context context){
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);
        // Requests every running service and compares the full class name exactly; the first match
        // ends the scan.
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (RunningServiceInfo serviceInfo: serviceList){
            String serviceClassName = serviceInfo.service.getClassName();
            if (serviceClassName.equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE); //得到系统中正在运行的服务信息,最多返回100个服务
        List<RunningServiceInfo> serviceList
                = activityManager.getRunningServices(100);
        if (!(serviceList.size()>0)) {//判断List的size不等于0
            return false;
        }for (int i=0; i<serviceList.size(); i++) {//比较className是否一致,也就是判断该服务是否运行
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


	/**
	 * 将字符串写进文件
	 * 
	 * @param dirName
	 *            文件名字
	 * @param strcontent
	 *            内容
	 */
	@SuppressLint("SimpleDateFormat")
	public static void writeTxtToFile(String dirName, String strcontent) {
	    // Does nothing unless GlobalConfig.DEBUG is set. Each call appends one line to
	    // /Test/<dirName>.txt on external storage, prefixed by the timestamp with no separator;
	    // every exception is swallowed.
	    if (!GlobalConfig.DEBUG) {
			return;
		}
		// 生成文件夹之后，再生成文件，不然会出错
		File path = Environment.getExternalStorageDirectory();
		String strFilePath = path.toString() + "/Test/" + dirName + ".txt";
		// hh gives the 12-hour hour and the pattern has no AM/PM marker; SSS adds milliseconds.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss:SSS");
		String date = sDateFormat.format(new java.util.Date());
		// 每次写入时，都换行写
		String strContent = date + strcontent + "\r\n";
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				// The parent directories are created first because createNewFile fails when /Test
				// does not yet exist.
				File dirs = file.getParentFile();
				// 创建文件夹
				dirs.mkdirs();
				file.createNewFile();
			}
			// "rwd" makes each content write reach storage before write returns; seeking to the
			// current length makes the write an append.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			try {
				raf.seek(file.length());
				raf.write(strContent.getBytes());
			} finally {
				raf.close();
			}
		} catch (Exception e) {
		}
	}
	
    /**
     * 从数组中随机取出一个元素
     * @param strArr
     */
	public static String getRandomData(String[] strArr) {
		// Math.random() is in [0, 1), so the cast gives 0 to length-1; for a 3-element array, 0.7
		// gives 2.1 and index 2. An empty array gives index 0 and throws
		// ArrayIndexOutOfBoundsException.
		int number = (int) (Math.random() * strArr.length);// 通过伪随机数获取随机数
        return strArr[number];												// 产生0到length-1的Integer随机数
	}

	/**
	 * 将字节数据写入文件
	 */
	public static boolean writeFile (final byte[] content, final String path, final boolean append) {
	    boolean res = false;
		RandomAccessFile raf = null;

		File f = new File(path);
		try {
			if (f.exists()) {
				if (!append) {
					f.delete();
					f.createNewFile();
				}
			} else {
				f.createNewFile();
			}
			if (f.canWrite()) {
				raf = new RandomAccessFile(f, "rw");
				raf.seek(raf.length());
				raf.write(content);
				res = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}
	/**
	 * 从自定义结构体中提炼出电话号码
	 * 
	 * @param result
	 * @return
	 */
	public static List<PhoneContact> getCallContacts(AitalkPhoneContactSearchResult result) {
		// Copies only name and phone of each entry into a new PhoneContact and keeps only those
		// with a non-empty phone: entries (A, "123") and (B, "") yield just A. A null or empty
		// data list gives an empty list; a null result throws.
		List<PhoneContact> vRecords = new ArrayList<PhoneContact>();
		List<PhoneContact> phoneDataList = result.getData();

		if (phoneDataList != null && phoneDataList.size() > 0) {
			vRecords.clear();
			for (int i = 0; i < phoneDataList.size(); i++) {
				PhoneContact phoneBook = phoneDataList.get(i);
				PhoneContact phonecontact = new PhoneContact();
				if (!TextUtils.isEmpty(phoneBook.getName())) {
					String name = phoneBook.getName();
					if (!TextUtils.isEmpty(name)) {
						phonecontact.setName(name);
					}
				}
				if (!TextUtils.isEmpty(phoneBook.getPhone())) {
					String phone = phoneBook.getPhone();
					if (!TextUtils.isEmpty(phone)) {
						phonecontact.setPhone(phone);
					}
				}
				if (!TextUtils.isEmpty(phonecontact.getPhone())) {
					vRecords.add(phonecontact);
				}
			}
		}
		return vRecords;
	}
	
	/**
	 * 将内容写入txt文件
	 * @param strcontent
	 */
	public static void writeTxtToFile(String strcontent) {
			// Debug-only shared log: echoes the text to standard output and appends it, prefixed
			// with LogManager.TIME_FORMAT and "::", to /Test/launcherlog.txt. The two timestamps
			// are taken separately, so they can differ slightly.
			if (!GlobalConfig.DEBUG) {
				return;
			}
			System.out.println("======" + LogManager.TIME_FORMAT.format(new java.util.Date()) + "::" + strcontent);
			// 生成文件夹之后，再生成文件，不然会出错
			File path = Environment.getExternalStorageDirectory();
			String strFilePath = path.toString() + "/Test/launcherlog.txt";
			// 每次写入时，都换行写
			String strContent = strcontent + "\r\n";
			try {
				File file = new File(strFilePath);
				if (!file.exists()) {
					File dirs = file.getParentFile();
					// 创建文件夹
					dirs.mkdirs();
					file.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(file, "rwd");
				try {
					raf.seek(file.length());
					raf.write((LogManager.TIME_FORMAT.format(new java.util.Date()) + "::" + strContent).getBytes());
				} finally {
					raf.close();
				}
			} catch (Exception e) {
			}
	}
	
	/**
	 * 给车机发送指定号码
	 * @param number
	 */
	public static void sendToCarTelphone(Context context,String number){
		// The number is sent only when the head unit reports call support through isHuSupportCall;
		// otherwise the method does nothing.
		if (WLMuManager.getInstance(context).isHuSupportCall()) {
			WLMuManager.getInstance(context).sendData(JsonStringUtils.toCarTelphone(number));
		}
	}
	
	public static String getVersion(Context context) {
        String pversion = "";
        // 获取版本号
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Every "V" in versionName is removed, so "V2.1.0" becomes "2.1.0"; on any failure,
            // including a null versionName, the result stays empty.
            pversion = pi.versionName.replace("V", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pversion;
    }

	/**
	 * 过滤出电话号码
	 * @param number
	 * @return 纯数字的电话号码
	 */
	public static String filterPhoneNumber(String number) {
		// Concatenates every run of digits and drops everything else: "+86 (010) 1234" gives
		// "860101234", and a string with no digits gives an empty string.
		String regEx = "[0-9]+"; // 匹配全数字
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(number);
		StringBuilder builder = new StringBuilder();
		while (m.find()) {// 查找到数字
			builder.append(m.group());// 拼接成最终纯数字串
		}
		return builder.toString();
	}
	

	
	/**
	 * 判断当前activity是否在前台
	 * @param context 上下文
	 * @return true:对应的activity在前台，false:对应的activity在后台
	 */
	public static boolean isCurrTop(Context context) {
		boolean result = false;
		// topActivity's string form embeds the package, for example
		// ComponentInfo{pkg/pkg.MainActivity}, so the check is a substring test of this app's
		// package name against it; an empty name on either side yields false.
		String currAppName = AppUtils.getPackageName(context);
		if (!TextUtils.isEmpty(currAppName)) {
			String topAppName =AppUtils. getTopActivity(context);
			if (!TextUtils.isEmpty(topAppName)) {
				result = topAppName.trim().contains(currAppName.trim());
			}
		}
		return result;
	}
	
	/**
	 * 获取第一个栈顶的activity信息类
	 * @param context 上下文
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is requested; the result is the string form of its top
		// activity's ComponentName, or null when no task is returned.
		List<RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		return  runningTaskInfos != null && !runningTaskInfos.isEmpty() ? runningTaskInfos.get(0).topActivity.toString() : null;
	}
	
	public synchronized static String getPackageName(Context context) {
		String packName = null;
		try {
			PackageManager packageManager = context.getPackageManager();

			// Reads the package name back through PackageManager; on any exception the method
			// returns null.
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

			packName = packageInfo.packageName;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return packName;
	}
	
	/**
	 * 在新线程中启动拨打电话的Intent
	 * @param context 上下文
	 * @param callIntent 拨打电话的Intent
	 */
    public static void call(final Context context, final Intent callIntent) {
        // startActivity runs on a new thread and the method returns immediately, so the caller
        // learns nothing about whether the call screen started.
        new Thread() {
            @Override
            public void run() {
                context.startActivity(callIntent);
            }
        }.start();
    }
    
    
    /**
     * 将pcm数据写入文件
     * @param src
     * @param aFileName
     * @param append :true表示从尾部开始写
     */
    public static void writePcm2File(final byte[] src, final String aFileName, final boolean append) {
		// Same create, truncate or append steps as writeFile(byte[]), but with no result; failures
		// are only printed.
		RandomAccessFile raf = null;
		File f = new File(aFileName);
		try {
			if (f.exists()) {
				if (!append) {
					f.delete();
					f.createNewFile();
				}
			} else {
				f.createNewFile();
			}
			if (f.canWrite()) {
				raf = new RandomAccessFile(f, "rw");
				raf.seek(raf.length());
				raf.write(src);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
	 * 读取pcm文本
	 * @param aFileName
	 * @return pcm数据列表
	 */
	public static ArrayList<byte[]> readFormFile(final String aFileName) {
	    // Reads in 10240-byte chunks and allocates a new array per read, so list entries never
	    // share storage. The read count is ignored, so the last chunk keeps zero padding: a
	    // 25000-byte file gives three chunks, the last holding 4520 real bytes. A missing file
	    // yields an empty list.
	    ArrayList<byte[]> pcmList = new ArrayList<byte[]>();
		try {
			File pcmFile = new File(aFileName);
			FileInputStream pcmFis = new FileInputStream(pcmFile);
			byte[] chunkPCM = new byte[1024 * 10];
			Arrays.fill(chunkPCM, (byte) 0);
			
			while (pcmFis.read(chunkPCM) != -1) {
				pcmList.add(chunkPCM);
				chunkPCM = new byte[1024 * 10];
				Arrays.fill(chunkPCM, (byte) 0);
			}
			pcmFis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pcmList;
	}
	
	/**
	 * PCM 16K --> 8K
	 */
	public static void simpleDownSample(final String aPCM16,final  String aPCM8){
		File BeforeDownSampleFile = new File(aPCM16);
	    File DownSampled = new File(aPCM8);
	    try {
			FileInputStream fileInputStream = new FileInputStream(BeforeDownSampleFile);
			FileOutputStream fileOutputStream = new FileOutputStream(DownSampled);
			// All work rests on this constructor call, which receives both streams with 16000 and
			// 8000 as source and target rates; the created object is not used afterwards.
			SSRC ssrc = new SSRC(fileInputStream, fileOutputStream,16000, 8000, 2, 2, 1,Integer.MAX_VALUE, 0.0, 0, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	
}
