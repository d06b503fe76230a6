/*
 * Asks the update server whether a newer package exists, turns the reply into an UpdateInfo, keeps
 * it in memory and in preferences, and reports the outcome to an UpdateListener. checkUpdate
 * reuses an earlier answer through the state field, while checkUpdateManually always sends a new
 * request; both go through requestUpdate and sendUpdateRequest. An accepted update also starts
 * UpdatePackageDownloader when the network allows. Stored results are Java-serialized strings that
 * loadUpdateInfo and getLastCheckTime read back lazily.
 */
package com.lornera.duilu.update;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.network.ApiUrls;
import com.lornera.duilu.network.HttpRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CodecUtils;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.PrefsUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;

public final class UpdateChecker {

    private static volatile UpdateChecker instance;
    private UpdateInfo updateInfo;
    /**
     * The values are -1 for never checked or last request failed, 0 for a request in flight, and 1
     * for a request answered, with or without an update. The field is volatile so a write from the
     * response callback is seen by later callers.
     */
    private volatile int state = -1;
    protected int getState() {
    	return state;
    }
    protected void setState(int state) {
    	this.state = state;
    }
    public UpdateInfo getUpdateInfo() {
    	return updateInfo;
    }
    private UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UpdateChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker(context);
                }
            }
        }
        return instance;
    }

    private Context context;
    private Context getContext() {
    	return context;
    }
    
    /**
     * 获取本机内部存储剩余空间/总容量<br>
     * 输出结果为转换成16进制并翻转读取
     */
    private String getStorageUsage() {

        // Reports the free and total bytes of the data partition as hex joined by an underscore,
        // then reverses the whole string. For example, 255 free of 4096 gives "ff_1000", which is
        // sent as "0001_ff".
        String path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long freeMem = availableBlocks * blockSize;
        long totalBockCount = stat.getBlockCount();
        long totalMem = totalBockCount * blockSize;
        LogUtils.d(TAG, "getPhoneMemState, mem: " + freeMem + "_" + totalMem);
        
        String sizeStr = Long.toHexString(freeMem) + "_"
                + Long.toHexString(totalMem);
        
        // 将自然顺序翻转
        return new StringBuffer(sizeStr).reverse().toString();
        
    }
    
    private static final String TAG = "UpdateChecker";

    public void checkUpdate(final UpdateListener l) {
        
    	// While a request is in flight, callers get onNoUpdate at once instead of waiting. After
    	// an answered request, the stored updateInfo is replayed without a new request.
    	switch (getState()) {
        case 0://检查中
        	if(l != null) {
        		l.onNoUpdate();
        	}
        	break;
        case 1://已检查过更新
        	if (updateInfo != null) {
				if (l != null) {
					l.onUpdateAvailable(updateInfo);
				}
			} else {
				if (l != null) {
					l.onNoUpdate();
				}
			}
        	break;
        default://尚未检测过更新，或上次检测失败
        	requestUpdate(getContext(), true, l);
        	break;
        }
    }

    /**
     * Bypasses the state check and always sends a request, which also resets state to 0 until it
     * is answered.
     */
    public void checkUpdateManually(final UpdateListener l) {
        requestUpdate(getContext(), false, l);
    }

    private void requestUpdate(final Context context, final boolean isAutoUpdate,
    		final UpdateListener l) {
    	
    	// Marks the check as in flight before sending, so a checkUpdate call in the meantime does
    	// not start a second request.
    	setState(0);
    	
        String url = ApiUrls.checkUpdateUrl;
        RequestParams params = new RequestParams();
        if (isAutoUpdate) {
            params.add("auto", "0");
            // 如果是自动更新,添加需要忽略更新的版本号
            int installVersionCode = AppUtils.getVersionCode(context);
            // This is the skipped version saved by the optional-update dialog, and it is never
            // sent lower than the installed version. For example, installed 12 with 10 saved sends
            // 12, and with 15 saved sends 15.
            long ignoreUpdateVersionCode = PrefsUtils.getLong("ignore",
                    installVersionCode);
            if (ignoreUpdateVersionCode < installVersionCode) {
                ignoreUpdateVersionCode = installVersionCode;
            }
            params.add("ignore", String.valueOf(ignoreUpdateVersionCode));
        } else {
            params.add("auto", "1");
        }
        
        String usm = getStorageUsage();
        params.add("usm", usm);// 本机内部存储剩余空间/总容量

        sendUpdateRequest(context, l, url, params);
    }

    private void sendUpdateRequest(final Context context,
            final UpdateListener l, String url, RequestParams params) {
        HttpRequests.doPost(url, params, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, HttpResponse response) {

                // State becomes 1 on any HTTP success, even when the body holds no usable update,
                // so later automatic checks replay instead of asking again.
                setState(1);
                
                JSONObject data = response.data;
                UpdateInfo result = null;
                org.json.JSONObject object;
                try {
					// The fastjson data is re-parsed as org.json. Any missing or mistyped key
					// throws JSONException, which leaves result null so the listener hears
					// onNoUpdate.
					object = new org.json.JSONObject(data.toJSONString());
					if (object != null) {
						/**
						 * app_size 安装包大小
						 * update_message 升级提示（HTML文本）
						 * mode 升级方式 0提示，1建议，2强制
						 * url 下载安装包url
						 * version_code 目标版本号
						 * url_md5 安装包url的md5值
						 */
						String updateMsg = object.getString("update_message");
						int versionCode = object.getInt("version_code");
						String url = object.getString("url");
						String urlMd5 = object.getString("url_md5");
						int apkSize = object.getInt("app_size");
						int mode = object.getInt("mode");
						
			            // An update is accepted only when the md5 of the url, after
			            // AppUtils.formatMd5, matches url_md5 ignoring case, and the offered
			            // version is above the installed one.
			            String formatMd5 = CodecUtils.md5Hex(url.getBytes(), false);
			            formatMd5 = AppUtils.formatMd5(formatMd5);
			            if (formatMd5 != null && formatMd5.equalsIgnoreCase(urlMd5)
			                    && versionCode > AppUtils.getCurrentVersionCode()) {
			    			result = new UpdateInfo();
			    			result.setVersionCode(versionCode);
			    			result.setUrl(url);
			    			result.setUrlMd5(urlMd5);
			    			result.setApkSize(apkSize);
			    			result.setUpdateMode(mode);
			    			result.setHtmlMessage(updateMsg);
			    		}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

                // A null result leaves any earlier updateInfo in place.
                if (result != null) {
                	updateInfo = result;
                    // Persisting happens before the download starts and before the listener is
                    // told. A serialization failure is only printed, and the flow continues.
                    try {
						cachedUpdateInfo = result;
						lastCheckTime = System.currentTimeMillis();
						PrefsUtils.putString("key_update_info",
								serializeUpdateInfo(cachedUpdateInfo));
						PrefsUtils.putLong("key_update_time",
								lastCheckTime);
					} catch (IOException e) {
						e.printStackTrace();
					}
                    UpdatePackageDownloader.getInstance(context)
                    		.downloadIfNetworkAvailable(result);
                    if (l != null) {
                    	l.onUpdateAvailable(result);
                    }
                } else {
                	if (l != null) {
						l.onNoUpdate();
					}
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error,
                    String content) {
            	// Returns to -1 so the next checkUpdate sends a new request instead of replaying.
            	setState(-1);
                if (l != null) {
                	l.onError();
                }
            }
        });
    }

	public String serializeUpdateInfo(UpdateInfo obj) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		// ISO-8859-1 maps each byte to one char and back, so the binary stream survives as a
		// String. URL-encoding then makes it a plain preferences value. deserializeUpdateInfo
		// undoes these steps in reverse order.
		String serStr = baos.toString("ISO-8859-1");
		serStr = URLEncoder.encode(serStr, "UTF-8");
		oos.close();
		baos.close();
		return serStr;
	}

	public UpdateInfo deserializeUpdateInfo(String str) throws IOException,
			ClassNotFoundException {
		String redStr = URLDecoder.decode(str, "UTF-8");
		ByteArrayInputStream bais = new ByteArrayInputStream(redStr
				.getBytes("ISO-8859-1"));
		ObjectInputStream ois = new ObjectInputStream(bais);
		UpdateInfo result = (UpdateInfo) ois.readObject();
		ois.close();
		bais.close();
		return result;
	}
    
	/**
	 * Filled lazily from preferences by loadUpdateInfo, or set directly by a successful check.
	 */
	private UpdateInfo cachedUpdateInfo = null;
	private long lastCheckTime = 0;
	
    public UpdateInfo loadUpdateInfo() {
    	if (cachedUpdateInfo == null) {
    		String updateInfoStr = PrefsUtils.getString(
    				"key_update_info", "");
        	// An empty string, which is the default and what clearUpdateInfo writes, means nothing
        	// is stored. A value that fails to read back leaves the cache null.
        	if(!TextUtils.isEmpty(updateInfoStr)) {
        		try {
        			cachedUpdateInfo = deserializeUpdateInfo(updateInfoStr);
    			} catch (IOException e) {
    				e.printStackTrace();
    			} catch (ClassNotFoundException e) {
    				e.printStackTrace();
    			}
        	}
    	}
        return cachedUpdateInfo;
    }
    
    public void clearUpdateInfo() {
    	this.updateInfo = null;
    	PrefsUtils.putString("key_update_info", "");
		PrefsUtils.putLong("key_update_time", 0);
    }
    
    public long getLastCheckTime() {
		// A value of 0 doubles as not loaded, so the preference is read again on each call until a
		// nonzero time exists.
		if (lastCheckTime == 0) {
			lastCheckTime = PrefsUtils.getLong("key_update_time",
					0);
		}
		return lastCheckTime;
	}

}
