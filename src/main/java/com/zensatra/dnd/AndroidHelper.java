/*
 * Carries out integer commands that the native game layer sends through callFun: it shows or
 * cancels the exit dialog, quits the process, deletes old resource folders, logs text, sets the
 * error collection URL and sets a static flag. setContext must run first, because the dialog and
 * exit handlers use the stored activity. The isOpenExitDialog flag links the show and cancel
 * commands. The static removeVideoView flag is read by the activity's onResume.
 */
package com.zensatra.dnd;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.zensatra.dnd.error.ErrorHelper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AndroidHelper {
    
    /**
     * Command codes that callFun switches on; they run in sequence from 10000 to 10006.
     */
    public final static int EXITGAME_DIALOG_SHOW = 10000;   // 显示退出游戏提示框的消息
    public final static int EXITGAME = 10001;   // 退出游戏的消息
    public final static int EXITGAME_DIALOG_CANCEL = 10002;   // 退出游戏的消息(取消)
    
    public final static int DELETE_OLD_RESOURCE = 10003;  // 删除旧的游戏目录
    public final static int SHOW_LOG = 10004;  
    public final static int SET_ERROR_COLLECT_URL = 10005;
    public final static int SET_REMOVE_VIDEO_ON_RESUME = 10006;
    /**
     * Set when the dialog is requested and cleared only by the cancel command, so a second back
     * press before cancel asks for no second dialog.
     */
    private boolean isOpenExitDialog = false;
  
    /**
     * Static so the activity can read it without an instance. It starts true, only a NOT_REMOVE
     * command clears it, and nothing sets it back.
     */
    private static boolean removeVideoView = true;

    private Context context;
    
    private Activity activity;
    
    public void setContext(Context ctx) {
        this.context = ctx;
        // The context must be an Activity, or the cast throws.
        activity = (Activity)context;                                                
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                                                                   
    }
 
    // 显示游戏中的提示框
    public void showExitGameDialog() {
        // The stored activity must also be the dnd subclass, or this cast throws.
        dnd ppyz  = (dnd) activity;
        boolean isWebViewOpen = ppyz.webViewIsVisable();     
        // No dialog is requested while a web view is shown or while one is already pending.
        if (!isWebViewOpen && !isOpenExitDialog) {
        	isOpenExitDialog = true;
        	
            Log.d("SDKTEST", "showExitGameDialog");
            Cocos2dxHelper.nativeCallCFunc("showExitGameDialog");
        }
    }
    
    
    // 退出游戏
    public void exitGame () {
        activity.finish();
        // Killing the process right after finish ends it at once, without waiting for the activity
        // to be torn down.
        android.os.Process.killProcess(android.os.Process.myPid());   // 直接结束进程
    }
    
    // 取消退出游戏的提示框
    public void exitGameDialogCancel() {
    	Log.d("SDKTEST", "exitGameDialogCancel");
		// Lets the next showExitGameDialog call request a dialog again.
		isOpenExitDialog = false;
    }
    
    /** 打印日志信息 */
    public static void showLog(String text) {
        Log.d("SHOW_LOG", text);
    }
    
    /** 删除旧的资源 */
    // 删除传入的路径
    public void deleteOldResource(String path) {   	
    	Log.d("SHOW_LOG", "deleteOldResource path : " + path);
    	File file = new File(path);
    	if(file.exists()) {
    		Log.d("SHOW_LOG", "deleteOldResource file Exist ! ");
    		// The outcome is only logged; callers get no result.
    		boolean result = delete(file);
    		if(result) {
    			Log.d("SHOW_LOG", "deleteOldResource file delete success  ! ");
    		} else {
    			Log.d("SHOW_LOG", "deleteOldResource file delete fail  ! ");
    		}
    	} else {
    		Log.d("SHOW_LOG", "deleteOldResource file not Exist ! ");
    	}
    	
    	
    	
    	/* 删除外部存储中的旧资源目录 */
    	String resourceDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    	resourceDir = resourceDir + "/.ppyz2_1_0/" ;
    	File externalResourceDir = new File(resourceDir);    	
    	if(externalResourceDir.exists()) {
    		delete(externalResourceDir);
    	}
    	/* 删除完毕 */
    }
    
    
    // 删除函数
    private boolean delete (File file) {
        // False for null or a missing file. Otherwise the result is that of the top-level delete
        // alone, because failures on children are not checked.
        boolean ret = false;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                // listFiles returns null if the directory cannot be read; nothing is deleted then.
                File[] childs = file.listFiles();
                if (childs != null) {
                    for (File child : childs) {
                        // Plain files are deleted directly, and subdirectories are emptied
                        // recursively depth-first before their own delete.
                        if (child.isFile()) child.delete();
                        else if (child.isDirectory()) delete(child);
                    }
                }
            }
            // A directory is removed only if it is empty by now, so any child left behind makes
            // this return false.
            ret = file.delete();
        }    
        return ret;
    }
    
    /**
     * 供原生层调用当前JAVA中方法的统一入口
     * 
     * @param type
     * @param fPramas
     */
    public void callFun(int type, String fPramas) {

        // Codes that match no case are only logged.
        Log.d("SDKTEST", "AndroidHelper type = " + type);

        switch (type) {
        case EXITGAME_DIALOG_SHOW:
            showExitGameDialog();
            break;
        case EXITGAME:
            exitGame();
            break;
        case EXITGAME_DIALOG_CANCEL:
            exitGameDialogCancel();
            break;
        case DELETE_OLD_RESOURCE:
            deleteOldResource(fPramas);
            break;
        case SHOW_LOG:
            showLog(fPramas);
            break;
        case SET_ERROR_COLLECT_URL:
            ErrorHelper.setErrorCollectUrl(fPramas);
            break;
        case SET_REMOVE_VIDEO_ON_RESUME:
        	// Only NOT_REMOVE after trimming clears the flag. For example, " NOT_REMOVE " gives
        	// false, and any other text leaves the flag as it was.
        	if (fPramas.trim().equals("NOT_REMOVE"))	{
        		removeVideoView = false;
        	}
        	break;
        }
    }


	public static boolean isRemoveVideoView() {
		return removeVideoView;
	}
    
    
}
